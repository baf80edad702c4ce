// Stand-in for Play Billing's purchase query parameters (not served here).
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public static ProductTypeBuilder<QueryPurchaseHistoryParams> newBuilder() {
        return new ProductTypeBuilder<>(QueryPurchaseHistoryParams::new);
    }
}
