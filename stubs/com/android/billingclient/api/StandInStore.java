// Stand-in for Google Play's store behind Play Billing (not served here): a catalogue of products
// and the purchases made. It answers unpaid: a billing flow ends canceled unless code among the
// tests sets paid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInStore {
    static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    static final List<Purchase> purchases = new ArrayList<>();
    static boolean paid;

    private StandInStore() {
    }

    public static synchronized void addProduct(String productId, long priceMicros, String currencyCode) {
        products.put(productId, new ProductDetails(productId, priceMicros, currencyCode));
    }

    public static synchronized void setPaid(boolean value) {
        paid = value;
    }

    public static synchronized void reset() {
        products.clear();
        purchases.clear();
        paid = false;
    }
}
