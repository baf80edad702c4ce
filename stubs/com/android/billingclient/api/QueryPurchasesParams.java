// Stand-in for Play Billing's purchase query parameters (not served here).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static ProductTypeBuilder<QueryPurchasesParams> newBuilder() {
        return new ProductTypeBuilder<>(QueryPurchasesParams::new);
    }
}
