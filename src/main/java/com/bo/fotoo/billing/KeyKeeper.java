package com.bo.fotoo.billing;

/**
 * Holds the store's public key for the purchase signature check. The key is not part of this
 * source, and none is made here, so no purchase verifies.
 */
public final class KeyKeeper {
    private KeyKeeper() {
    }

    public static String getPurchaseBase64PublicKey() {
        return "";
    }
}
