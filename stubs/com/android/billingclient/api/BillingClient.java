// Stand-in for Play Billing's BillingClient (v3 API): one in-memory Play account shared by every
// client in the process; it sells only the products a test put in its catalogue, and unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    private static final String TAG = "Billing";

    private static final List<SkuDetails> catalogue = new ArrayList<>();
    // sku type -> purchase token -> purchase JSON
    private static final Map<String, Map<String, JSONObject>> owned = new LinkedHashMap<>();
    private static boolean payNext;
    private static int orderCount;

    private final String packageName;
    private final PurchasesUpdatedListener listener;

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing here; Play Billing v3's build() throws unless this was called, but this
         * stub never checks it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context.getPackageName(), listener);
        }
    }

    private BillingClient(String packageName, PurchasesUpdatedListener listener) {
        this.packageName = packageName;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    // test hook: puts a product in the catalogue that querySkuDetailsAsync answers from
    public static void addProduct(String sku, String skuType, long priceAmountMicros, String currencyCode, String formattedPrice) {
        Log.i(TAG, "addProduct " + sku + " " + skuType + " " + formattedPrice);
        catalogue.add(new SkuDetails(sku, skuType, formattedPrice, priceAmountMicros, currencyCode));
    }

    // test hook: the next launchBillingFlow is paid (one purchase only)
    public static void payNextPurchase() {
        Log.i(TAG, "payNextPurchase");
        payNext = true;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection " + packageName);
        // Setup always succeeds here with no service behind it, unlike Play Billing, which
        // connects to the Play Store and can report failure.
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        Log.i(TAG, "querySkuDetailsAsync " + params.getType() + " " + params.getSkusList());
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : catalogue) {
            if (details.getType().equals(params.getType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * No purchase screen is shown and the returned result is always OK. The outcome depends only
     * on payNextPurchase, and an unpaid flow reaches the listener as USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.getSkuDetails();
        Log.i(TAG, "launchBillingFlow " + details.getSku() + (payNext ? " paid" : " unpaid"));
        if (payNext) {
            payNext = false;
            JSONObject json = purchaseJson(details);
            owned.computeIfAbsent(details.getType(), type -> new LinkedHashMap<>()).put(json.optString("purchaseToken"), json);
            // Purchases here carry an empty signature, while Play signs purchase data.
            List<Purchase> purchases = Collections.singletonList(new Purchase(json, ""));
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases));
        } else {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Log.i(TAG, "acknowledgePurchase " + params.getPurchaseToken());
        JSONObject json = find(params.getPurchaseToken());
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (json != null) {
            try {
                json.put("acknowledged", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            code = BillingResponseCode.OK;
        }
        BillingResult result = new BillingResult(code);
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        Log.i(TAG, "consumeAsync " + token);
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Map<String, JSONObject> ofType : owned.values()) {
            if (ofType.remove(token) != null) {
                code = BillingResponseCode.OK;
            }
        }
        BillingResult result = new BillingResult(code);
        post(() -> responseListener.onConsumeResponse(result, token));
    }

    /**
     * The answer comes from the process-wide in-memory map, and queryPurchases is synchronous, as
     * in the v3 API.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Log.i(TAG, "queryPurchases " + skuType);
        List<Purchase> purchases = new ArrayList<>();
        for (JSONObject json : ownedOfType(skuType)) {
            purchases.add(new Purchase(json, ""));
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        Log.i(TAG, "queryPurchaseHistoryAsync " + skuType);
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (JSONObject json : ownedOfType(skuType)) {
            records.add(new PurchaseHistoryRecord(json, ""));
        }
        post(() -> responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records));
    }

    private JSONObject purchaseJson(SkuDetails details) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + (++orderCount))
                    .put("packageName", packageName)
                    .put("productId", details.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false);
            if (SkuType.SUBS.equals(details.getType())) {
                json.put("autoRenewing", true);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject find(String token) {
        for (Map<String, JSONObject> ofType : owned.values()) {
            if (ofType.containsKey(token)) {
                return ofType.get(token);
            }
        }
        return null;
    }

    private static List<JSONObject> ownedOfType(String skuType) {
        return new ArrayList<>(owned.getOrDefault(skuType, Collections.emptyMap()).values());
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
