// Stand-in for Play Billing's PurchaseHistoryRecord: a snapshot of one purchase's JSON in the history.
package com.android.billingclient.api;

import org.json.JSONObject;

public class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;
    private final String sku;

    PurchaseHistoryRecord(JSONObject json, String signature) {
        this.originalJson = json.toString();
        this.signature = signature;
        this.sku = json.optString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
