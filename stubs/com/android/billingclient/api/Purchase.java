// Stand-in for Play Billing's Purchase (not served here). The stand-in holds no store key, so
// it signs nothing: the signature is empty.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    private final String productId;
    private final String purchaseToken = UUID.randomUUID().toString();
    private final long purchaseTime = System.currentTimeMillis();
    boolean acknowledged;

    Purchase(String productId) {
        this.productId = productId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getSignature() {
        return "";
    }

    /**
     * Holds only these four fields, whereas Play Billing's JSON also carries the order id, package
     * and purchase state.
     */
    public String getOriginalJson() {
        try {
            return new JSONObject().put("productId", productId).put("purchaseToken", purchaseToken)
                    .put("purchaseTime", purchaseTime).put("acknowledged", acknowledged).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
