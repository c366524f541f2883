// Stand-in for Google Analytics v4's ecommerce Product: holds the product's fields, which a hit
// builder adds to the hit under a numbered prefix ("&pr1id", "&pr1nm", ...).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> fields = new HashMap<>();

    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("nm", name);
        return this;
    }

    public Product setCategory(String category) {
        fields.put("ca", category);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("pr", String.valueOf(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        fields.put("qt", String.valueOf(quantity));
        return this;
    }

    // The hit parameters for this product, e.g. prefix "&pr1" gives "&pr1id".
    public Map<String, String> toHitParams(String prefix) {
        Map<String, String> params = new HashMap<>();
        fields.forEach((key, value) -> params.put(prefix + key, value));
        return params;
    }
}
