/*
 * Parses one purchase's JSON once, in the constructor, into final fields that the getters only
 * read back. The item type and signature are kept as given and are not checked against the JSON.
 * Play's purchaseState is translated into the Billing library's numbering, so callers never see
 * the raw JSON values.
 */
package com.brivitor.unity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Play purchase as the store bridge reads it from its original JSON. getPurchaseState uses
 * the Billing library's terms: 1 purchased, 2 pending, 0 unspecified.
 */
public class LemonPurchase {

    private static final int STATE_UNSPECIFIED = 0;
    private static final int STATE_PURCHASED = 1;
    private static final int STATE_PENDING = 2;
    // purchaseState values in Play's purchase JSON
    private static final int JSON_PURCHASED = 0;
    private static final int JSON_PENDING = 4;

    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String orderId;
    private final String token;
    private final boolean autoRenewing;
    private final int purchaseState;

    /**
     * Throws JSONException when originalJson is not a JSON object. A missing productId, orderId or
     * purchaseToken reads as an empty string, and a missing autoRenewing reads as false. For
     * example, a purchaseState of 4 gives STATE_PENDING (2), 0 gives STATE_PURCHASED (1), and any
     * other value, say 1, gives 0.
     */
    public LemonPurchase(String originalJson, String signature, String itemType) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        this.sku = json.optString("productId");
        this.orderId = json.optString("orderId");
        this.token = json.optString("purchaseToken");
        this.autoRenewing = json.optBoolean("autoRenewing");

        // a missing purchaseState reads as unspecified
        switch (json.optInt("purchaseState", -1)) {
            case JSON_PURCHASED:
                this.purchaseState = STATE_PURCHASED;
                break;
            case JSON_PENDING:
                this.purchaseState = STATE_PENDING;
                break;
            default:
                this.purchaseState = STATE_UNSPECIFIED;
        }
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public boolean getAutoRenewing() {
        return autoRenewing;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    @Override
    public String toString() {
        // Prints the whole original JSON, including the purchase token if it is present.
        return "LemonPurchase(type:" + itemType + "): " + originalJson;
    }
}
