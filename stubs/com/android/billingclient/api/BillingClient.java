// Stand-in for Play Billing's BillingClient (not served here). It answers from StandInStore on
// the main thread, as the real client does: products from the catalogue, purchases made, and a
// billing flow that ends canceled while the store is unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, whereas Play Billing binds its service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        // Always reports OK on the next main-loop turn, and onBillingServiceDisconnected is never
        // called. Play Billing's connection to the Play Store can fail or drop.
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * The activity is ignored and no purchase screen appears. The outcome comes straight from
     * StandInStore's catalogue, its purchases and its paid flag.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        synchronized (StandInStore.class) {
            if (!StandInStore.products.containsKey(details.getProductId())) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE);
            }
            for (Purchase p : StandInStore.purchases) {
                if (p.getProducts().contains(details.getProductId())) {
                    handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null));
                    return result(BillingResponseCode.OK);
                }
            }
            if (!StandInStore.paid) {
                handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
                return result(BillingResponseCode.OK);
            }
            Purchase purchase = new Purchase(details.getProductId());
            StandInStore.purchases.add(purchase);
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), list));
            return result(BillingResponseCode.OK);
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (StandInStore.class) {
            for (Purchase p : StandInStore.purchases) {
                if (p.getPurchaseToken().equals(params.purchaseToken)) {
                    p.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult r = result(connected ? code : BillingResponseCode.SERVICE_DISCONNECTED);
        handler.post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (StandInStore.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = StandInStore.products.get(product.productId);
                if (details != null && ProductType.INAPP.equals(product.productType)) found.add(details);
            }
        }
        BillingResult r = result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        handler.post(() -> l.onProductDetailsResponse(r, found));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        List<Purchase> owned = owned(params.productType);
        BillingResult r = result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        handler.post(() -> l.onPurchaseHistoryResponse(r, owned));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> owned = owned(params.productType);
        BillingResult r = result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        handler.post(() -> l.onQueryPurchasesResponse(r, owned));
    }

    private static List<Purchase> owned(String productType) {
        synchronized (StandInStore.class) {
            return ProductType.INAPP.equals(productType) ? new ArrayList<>(StandInStore.purchases) : new ArrayList<>();
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in store: code " + code);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Accepts a null listener and no enablePendingPurchases call, whereas Play Billing's
         * build() throws IllegalArgumentException in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /**
     * Only the one-time type exists here, while Play Billing also has SUBS. Any other type gets
     * empty lists from these queries.
     */
    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult billingResult);
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list);
    }

    public interface PurchaseHistoryResponseListener {
        void onPurchaseHistoryResponse(BillingResult billingResult, List<Purchase> records);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
    }
}
