// Stand-in for Play Billing (not served here): the builder both purchase query parameters share.
package com.android.billingclient.api;

import java.util.function.Function;

public final class ProductTypeBuilder<P> {
    private final Function<String, P> make;
    private String productType;

    ProductTypeBuilder(Function<String, P> make) {
        this.make = make;
    }

    public ProductTypeBuilder<P> setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public P build() {
        return make.apply(productType);
    }
}
