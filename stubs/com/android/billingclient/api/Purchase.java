// Stand-in for Play Billing's Purchase: a snapshot of one owned product's purchase JSON.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String purchaseToken;
    private final boolean acknowledged;

    Purchase(JSONObject json, String signature) {
        // The JSON is re-serialized here by JSONObject.toString(), which can change key order and
        // spacing, whereas the library's getOriginalJson returns the purchase text as received,
        // the text its signature covers.
        this.originalJson = json.toString();
        this.signature = signature;
        this.sku = json.optString("productId");
        this.purchaseToken = json.optString("purchaseToken");
        this.acknowledged = json.optBoolean("acknowledged");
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

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
