/*
 * Wraps the Play Billing client for an EventHandler: init builds and connects a BillingClient, and
 * once setup succeeds it fetches listings for the configured SKU lists, replays owned in-app and
 * subscription purchases, then reports initDone. Purchases started with startPurchase come back
 * through onPurchasesUpdated, where each is signature-checked against licenseKey, handed to the
 * handler and acknowledged if needed. The billingClient field is shared by every operation and
 * stays null until init, so init must run before startPurchase, consumePurchase or the history
 * query. Most results reach the caller asynchronously through EventHandler methods rather than
 * return values.
 */
package com.brivitor.unity;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

class StoreHelper implements PurchasesUpdatedListener, SkuDetailsResponseListener {

    private static final String TAG = "LCU:StoreHelper";

    private static final String ITEM_TYPE_SUBSCRIPTION = "subs";
    /**
     * Used by checkSignature to verify each purchase's JSON against its signature with licenseKey.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    /**
     * This prefix has 13 characters, which is why checkSignature tests the first 13 characters of
     * a SKU.
     */
    private static final String SKU_TESTING_PREFIX = "android.test.";
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Largest number of SKUs sent in one details query; requestSkuListDetails splits longer lists
     * into slices of this size.
     */
    private static final int BUNDLE_SIZE = 10;

    private int purchaseRequestCode;

    /**
     * Null until init runs newBillingClientConnection; checkIfAlreadyInit treats a non-null value
     * as already initialized, and each reconnect replaces it.
     */
    private BillingClient billingClient;

    private PublicKey licenseKey;

    /**
     * Held by reference from the constructor, so later changes to the caller's list are seen by
     * requestSkuDetails.
     */
    private ArrayList<String> inappSkuList;

    private ArrayList<String> subsSkuList;


    private LemonChiliActivity activity;

    private EventHandler eventHandler;

    private void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Receives purchase results from the billing library, since the client is built with this as
     * its listener, and is also called directly from onBillingSetupFinished to replay already
     * owned purchases. A null result returns without telling the handler anything.
     */
    public void onPurchasesUpdated(BillingResult billingresult, List<Purchase> purchases) {
        log(">>>>>> StoreHelper: onPurchasesUpdated started!");

        if (billingresult == null) return;

        int responseCode = billingresult.getResponseCode();
        switch (responseCode) {
            // A cancelled flow reports purchaseDone(false) and never touches the purchase list.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                log(">>>>>> StoreHelper: onPurchasesUpdated ITEM CANCELLED!");
                eventHandler.purchaseDone(false);
                log(">>>>>> StoreHelper: onPurchasesUpdated finished OK!");
                return;
            case BillingClient.BillingResponseCode.OK:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                //QUIZAS ESTO DE "ALREADY OWNED" NO DEBERIA QUERER DECIR QUE ESTA VALIDADO YA
                break;
            // Any other response code, such as an error, also reports purchaseDone(false) and
            // skips the list.
            default:
                eventHandler.purchaseDone(false);
                log(">>>>>> StoreHelper: onPurchasesUpdated NOT VALID RESPONSE CODE " + responseCode);
                log(">>>>>> StoreHelper: onPurchasesUpdated finished OK!");
                return;
        }

        if (purchases != null) {
            // Each purchase is handled on its own: a failed signature check throws into the catch
            // below, so that purchase is logged and skipped, gets no purchaseDone call, and the
            // loop moves on to the next one.
            for (Purchase purchase : purchases) {
                log(">>>>>> StoreHelper: onPurchasesUpdated ITEM OK OR ALREADY OWNED! " + purchase.getOriginalJson());
                try {
                    checkSignature(purchase);
                    // The type is read from the SKU text: a SKU such as "com.game.subs.month"
                    // contains ".subs." and is tagged "subs", anything else is tagged "inapp".
                    LemonPurchase myPurchase = new LemonPurchase(
                            purchase.getOriginalJson(),
                            purchase.getSignature(),
                            purchase.getSku().contains(".subs.") ? ITEM_TYPE_SUBSCRIPTION : ITEM_TYPE_INAPP);
                    eventHandler.processPurchase(myPurchase);
                    // purchaseDone(true) is sent once per valid purchase, so a list of three valid
                    // purchases gives three calls, including during the replay at setup.
                    eventHandler.purchaseDone(true);

                    // Acknowledging only happens after the handler has processed the purchase; the
                    // result is only logged, and a failed acknowledgement is not reported to the
                    // handler.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            public void onAcknowledgePurchaseResponse(BillingResult billingresult) {
                                if (billingresult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    log(">>>>>> StoreHelper: onPurchasesUpdated onAcknowledgePurchaseResponse callback Acknowledged ok! ");
                                } else {
                                    log(">>>>>> StoreHelper: onPurchasesUpdated onAcknowledgePurchaseResponse callback not Acknowledged! ");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    log(">>>>>> StoreHelper: onPurchasesUpdated ITEM ERROR! " + purchase.getSku());
                    e.printStackTrace();
                }
            }
        }
        log(">>>>>> StoreHelper: onPurchasesUpdated finished OK!");
    }

    /**
     * Forwards every listed detail to processListing without looking at the result code.
     */
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
        log(">>>>>> StoreHelper: onSkuDetailsResponse started!");
        for (SkuDetails skuDetails : skuDetailsList) {
            eventHandler.processListing(skuDetails);
        }
        log(">>>>>> " + "StoreHelper: onSkuDetailsResponse finished OK!");

    }

    public StoreHelper(Activity activity, PublicKey licenseKey, ArrayList<String> inappSkuList, ArrayList<String> subsSkuList) {

        // The cast throws ClassCastException if the given activity is not a LemonChiliActivity,
        // because the billing client and billing flow both use this field.
        this.activity = (LemonChiliActivity) activity;

        this.licenseKey = licenseKey;
        this.inappSkuList = inappSkuList;
        this.subsSkuList = subsSkuList;

        log(">>>>>> StoreHelper: CONSTRUCTOR finished OK!");
    }

    public void init(EventHandler eventHandler) {
        log(">>>>>> StoreHelper: init started!");
        // The handler is stored before the check so that a repeated init reports initDone(false)
        // to the newest handler.
        this.eventHandler = eventHandler;
        if (checkIfAlreadyInit()) {
            return;
        } else {
            newBillingClientConnection();
        }
        // Only reached on first init; the already-initialized path returns before this.
        log(">>>>>> StoreHelper: init OK!");
    }

    /**
     * Only notifies the handler when a client has been built; billingClient itself is left as it
     * is, so a later init still sees it as initialized.
     */
    public void dispose() {
        log(">>>>>> StoreHelper: Dispose started!");
        if (billingClient != null) {
            log("unbindService");
            if (eventHandler != null)
                eventHandler.disconnect();
        }
        log(">>>>>> StoreHelper: Dispose finished OK!");
    }

    /**
     * Queries details for the single productId, then launches a billing flow for each detail
     * returned; the purchase outcome arrives later in onPurchasesUpdated, not here.
     */
    public void startPurchase(final String productId, int requestCode, String ownerId, final String itemType) {
        try {
            log(">>>>>> StoreHelper: startPurchase started!");

            purchaseRequestCode = requestCode;
            PlatformAndroid.getInstance().setStoreHelper(this);

            List<String> itemSkuList = new ArrayList<>();

            itemSkuList.add(productId);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // Only an itemType equal to "subs" selects the subscription query; any other value,
            // including null, queries in-app products.
            params.setSkusList(itemSkuList).setType(ITEM_TYPE_SUBSCRIPTION.equals(itemType) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // A non-OK result or null list is only logged, so the handler gets no
                            // purchaseDone call in that case.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                log(">>>>>> StoreHelper: startPurchase onSkuDetailsResponse callback started!");
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                                    billingClient.launchBillingFlow(activity, billingFlowParams);
                                }
                                log(">>>>>> StoreHelper: startPurchase onSkuDetailsResponse callback finished OK!");
                            } else {
                                log(">>>>>> StoreHelper: startPurchase onSkuDetailsResponse error billing response NOT OK!");
                            }
                        }
                    });
            log(">>>>>> StoreHelper: startPurchase finished ok!");

        } catch (Exception e) {
            PlatformAndroid.getInstance().logException(e);
            eventHandler.purchaseDone(false);
            log(">>>>>> StoreHelper: startPurchase ERROR!");
            e.printStackTrace();
        }
    }

    private void checkSignature(Purchase purchase) throws Exception {
        checkSignature(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Throws on a missing or non-matching signature and returns normally otherwise, so callers
     * treat "no exception" as verified.
     */
    private void checkSignature(String sku, String signedData, String signature) throws Exception {
        log(">>>>>> StoreHelper: checkSignature started!");

        // test SKUs are not verified
        if (sku.length() < 13 || !sku.substring(0, 13).equals(SKU_TESTING_PREFIX)) {

            if (signature == null || signature.isEmpty()) {
                log(">>>>>> StoreHelper: checkSignature NO SIGNATURE!");
                throw new Exception("No signature in purchase!");
            }

            Signature signatureCalculator = Signature.getInstance(SIGNATURE_ALGORITHM);

            signatureCalculator.initVerify(this.licenseKey);
            signatureCalculator.update(signedData.getBytes());
            // The signature string is decoded with Base64.decode and checked against the raw bytes
            // of the purchase JSON.
            boolean correctSignature = signatureCalculator.verify(Base64.decode(signature));

            if (!correctSignature) {
                log(">>>>>> StoreHelper: checkSignature BAD SIGNATURE!");
                throw new Exception("Bad signature in purchase!");
            }
        }
        log(">>>>>> StoreHelper: checkSignature finished OK!");
    }


    /**
     * Returns true as soon as the consume request is sent, not when consumption succeeds; the
     * callback only logs the response code. False means building or sending the request threw.
     */
    public boolean consumePurchase(LemonPurchase purchase) {
        log(">>>>>> StoreHelper: consumePurchase start!");
        try {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String token) {
                    Log.i("TAG", String.valueOf(billingResult.getResponseCode()));
                    log(">>>>>> StoreHelper: consumePurchase onConsumeResponse callback OK!");
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
            log(">>>>>> StoreHelper: consumePurchase finished OK!");
            return true;
        } catch (Exception e) {
            log("Error consuming purchase!");
            PlatformAndroid.getInstance().logException(e);
            log(">>>>>> StoreHelper: consumePurchase finished ERROR!");
            return false;
        }
    }

    /**
     * Reports initDone(false) to the handler when a client already exists, so a second init gets
     * an answer without opening another connection.
     */
    private boolean checkIfAlreadyInit() {
        if (billingClient != null) {
            log(">>>>>> StoreHelper: checkIfAlreadyInit store service already open!");
            eventHandler.initDone(false);
            return true;
        } else {
            log(">>>>>> StoreHelper: checkIfAlreadyInit not already!");
            return false;
        }
    }

    private void newBillingClientConnection() {
        log(">>>>>> StoreHelper: newBillingClientConnection start!");

        // Registering this as the listener routes every purchase result from the flow into
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult) {
                log(">>>>>> StoreHelper: onBillingSetupFinished callback started!");
                // On success the order matters: listings are requested, owned in-app then
                // subscription purchases are replayed through onPurchasesUpdated, and only then
                // initDone(true) is sent, so the handler has seen owned purchases before init
                // completes.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Listing requests are skipped when no in-app list was given, even if a
                    // subscription list exists.
                    if (inappSkuList != null)
                        requestSkuDetails();
                    Purchase.PurchasesResult inappresult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (inappresult != null && inappresult.getPurchasesList() != null) {
                        onPurchasesUpdated(inappresult.getBillingResult(), inappresult.getPurchasesList());
                    }
                    Purchase.PurchasesResult subsresult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (subsresult != null && subsresult.getPurchasesList() != null) {
                        onPurchasesUpdated(subsresult.getBillingResult(), subsresult.getPurchasesList());
                    }
                    eventHandler.initDone(true);

                    log(">>>>>> StoreHelper: onBillingSetupFinished callback finished ok!");
                } else {
                    log(">>>>>> StoreHelper: onBillingSetupFinished retrying because response code is " + billingResult.getResponseCode());
                    // A failed setup immediately builds a new client and tries again, with no
                    // delay or retry limit, and initDone is not called until a setup succeeds.
                    newBillingClientConnection();
                }
            }

            public void onBillingServiceDisconnected() {
                log(">>>>>> StoreHelper: onBillingServiceDisconnected reconnecting...");
                // A lost connection is handled the same way, by building a fresh client rather
                // than reconnecting the old one.
                newBillingClientConnection();
            }
        });
        log(">>>>>> StoreHelper: newBillingClientConnection finished!");
    }


    /**
     * Both lists are queried in one try block, so an exception from the in-app list, such as a
     * null list, skips the subscription list too; errors are logged, not rethrown.
     */
    protected void requestSkuDetails() {
        log(">>>>>> StoreHelper: requestSkuDetails started!");
        try {
            requestSkuListDetails(inappSkuList, ITEM_TYPE_INAPP);
            requestSkuListDetails(subsSkuList, ITEM_TYPE_SUBSCRIPTION);

            log(">>>>>> StoreHelper: requestSkuDetails finished OK!");
        } catch (Exception e) {
            log(">>>>>> StoreHelper: requestSkuDetails ERROR!");
            PlatformAndroid.getInstance().logException(e);
        }
    }


    protected void requestSkuListDetails(ArrayList<String> productSkuList, String itemType) throws Exception {
        log(">>>>>> StoreHelper: requestSkuListDetails started!");

        // Walks the list in slices of BUNDLE_SIZE: with 23 SKUs, i is 0, 10 and 20, giving slices
        // [0,10), [10,20) and [20,23), so three queries. An empty list sends no query, and a null
        // list throws on size().
        for (int i = 0; i < productSkuList.size(); i = i + BUNDLE_SIZE) {
            final int j = i + BUNDLE_SIZE;
            // The slice is copied into a new list because subList is only a view of the original
            // list.
            ArrayList<String> productSublist = new ArrayList<String>(productSkuList.subList(i, Math.min(j, productSkuList.size())));

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(productSublist).setType(itemType == ITEM_TYPE_INAPP ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS);

            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            log(">>>>>> StoreHelper: requestSkuListDetails " + "onSkuDetailsResponse started!");
                            // Each returned detail goes to processListing; the result code is not
                            // checked.
                            for (SkuDetails skuDetails : skuDetailsList) {
                                eventHandler.processListing(skuDetails);
                                log(">>>>>> StoreHelper: requestSkuListDetails " + "onSkuDetailsResponse finished OK!");
                            }

                        }
                    });
        }

        log(">>>>>> StoreHelper: requestSkuListDetails finished OK!");
    }

    /**
     * Only signals pendingOrdersDone; it does not query purchases itself.
     */
    public void processPurchasedOrders() {
        log(">>>>>> StoreHelper: processPurchasedOrders started!");

        log(">>>>>> StoreHelper: processPurchasedOrders finished OK!");
        eventHandler.pendingOrdersDone();
    }

//PROCESA TODAS LAS COMPRAS DE UN TIPO
    public void processPurchasedTypedOrders(String itemType) throws Exception {
        log(">>>>>> StoreHelper: processPurchasedTypedOrders started!");
        // Queries purchase history for one type and returns before the callback runs, so the
        // finished log below comes before any record is processed.
        billingClient.queryPurchaseHistoryAsync(ITEM_TYPE_SUBSCRIPTION.equals(itemType) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                // A non-OK result is dropped with no handler call.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    log(">>>>>> StoreHelper: processPurchasedTypedOrders onPurchaseHistoryResponse callback started!");
                    for (PurchaseHistoryRecord purchase : list) {
                        log(">>>>>> StoreHelper: processPurchasedTypedOrders onPurchaseHistoryResponse callback processing " + purchase.getOriginalJson());
                        try {
                            // Each history record is verified and passed to processPurchase like a
                            // live purchase, but without purchaseDone or acknowledgement; a record
                            // failing verification is skipped.
                            checkSignature(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
                            LemonPurchase myPurchase = new LemonPurchase(
                                    purchase.getOriginalJson(),
                                    purchase.getSignature(),
                                    purchase.getSku().contains(".subs.") ? ITEM_TYPE_SUBSCRIPTION : ITEM_TYPE_INAPP);
                            eventHandler.processPurchase(myPurchase);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    log(">>>>>> StoreHelper: processPurchasedTypedOrders onPurchaseHistoryResponse callback finished OK!");
                }
            }
        });

        log(">>>>>> StoreHelper: processPurchasedTypedOrders finished OK!");
    }

    /**
     * Callbacks through which StoreHelper reports results; init, purchases, listings and history
     * all answer through these methods rather than through return values.
     */
    public interface EventHandler {
        /**
         * Called with true after a successful setup and replay, or with false when init finds a
         * client already built.
         */
        void initDone(boolean success);

        void pendingOrdersDone();

        void disconnect();

        /**
         * Called with false on cancel, error or a failed launch attempt, and with true once for
         * each verified purchase in onPurchasesUpdated.
         */
        void purchaseDone(boolean success);

        void processListing(SkuDetails skuDetails);

        void processPurchase(LemonPurchase purchase);
    }
}
