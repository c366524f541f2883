/*
 * Exercises LemonChiliStore against the BillingClient's in-memory catalogue and account, reading
 * Unity's messages through UnityHost.received() and the store's logs through UnityHost.logs. A
 * product is added with BillingClient.addProduct, registered with RegisterProduct, and then Init
 * connects, lists the products and restores owned ones. The billing callbacks are posted to the
 * main looper, so their results appear only once received() idles it. Purchases stay owned for as
 * long as the process keeps the BillingClient class state, so a second store instance sees them.
 */
package com.brivitor.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private static final String INAPP = BillingClient.SkuType.INAPP;
    /**
     * This is the exact log line for a license key that cannot be decoded; tests check that it is
     * present or absent.
     */
    private static final String KEY_ERROR = ">>>>>> LemonChiliStore: Error decoding license key!";

    /**
     * Matches messages by prefix, which requires "sku" to be the first JSON key. The closing quote
     * stops sku "a" from also matching "ab".
     */
    private static List<String> of(List<String> received, String method, String sku) {
        return received.stream().filter(m -> m.startsWith(method + "({\"sku\":\"" + sku + "\"")).collect(Collectors.toList());
    }

    private static JSONObject json(String message) throws Exception {
        // Takes the text between the first '(' and the final character, for example M({"x":1})
        // gives {"x":1}, so the method name must contain no '('.
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    }

    /**
     * The price of 990000 micros is 0.99. The undecodable key still lets the store get ready, and
     * received() drains the startup messages.
     */
    private static LemonChiliStore readyStore(String sku, boolean consumable) {
        BillingClient.addProduct(sku, INAPP, 990000, "USD", "$0.99");
        LemonChiliStore store = new LemonChiliStore();
        store.RegisterProduct(sku, consumable);
        store.Init("not base64!");
        UnityHost.received();
        return store;
    }

    /**
     * Expects exactly one activation, sent before the last SendPurchaseUpdate for the sku, and
     * SendPurchaseSuccess as the very last message.
     */
    private static JSONObject buy(LemonChiliStore store, String sku) throws Exception {
        BillingClient.payNextPurchase();
        store.StartPurchase(sku);
        List<String> received = UnityHost.received();
        List<String> activations = of(received, "SendProductActivation", sku);
        assertEquals(1, activations.size());
        assertTrue(received.indexOf(activations.get(0)) < received.lastIndexOf("SendPurchaseUpdate(" + sku + ")"));
        assertEquals("SendPurchaseSuccess(" + sku + ")", received.get(received.size() - 1));
        return json(activations.get(0));
    }

    @Test
    public void initListsKnownProductsAndGetsReady() throws Exception {
        UnityHost.start();
        LemonChiliStore store = new LemonChiliStore();
        List<String> expected = new ArrayList<>();
        for (String sku : List.of("android.test.listing.gems", "android.test.listing.noads", "android.test.listing.subs.vip")) {
            // SKUs containing ".subs." are subscriptions and only the gems SKU is consumable;
            // 1990000 micros appears as price 1.99 in the expected listing.
            BillingClient.addProduct(sku, sku.contains(".subs.") ? "subs" : INAPP, 1990000, "USD", "$1.99");
            store.RegisterProduct(sku, sku.endsWith("gems"));
            expected.add("SendProductListing({\"sku\":\"" + sku + "\",\"displayPrice\":\"$1.99\",\"price\":1.99,\"currency\":\"USD\"})");
        }
        // This SKU is registered but has no catalogue entry, so it gets no listing, which is why
        // exactly three are expected.
        store.RegisterProduct("android.test.listing.unknown", false);
        byte[] key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
        for (int i = 0; i < key.length; i++) {
            // Each byte of the encoded RSA public key is XORed with 0x4C before Base64 encoding;
            // the store must accept this key without logging KEY_ERROR, as checked at 311.
            key[i] ^= 0x4C;
        }
        store.Init(java.util.Base64.getEncoder().encodeToString(key));
        // Not ready yet, because the connection and query callbacks only run once received() idles
        // the main looper.
        assertFalse(store.IsReady());
        List<String> received = UnityHost.received();
        List<String> listings = received.stream().filter(m -> m.startsWith("SendProductListing(")).collect(Collectors.toList());
        assertEquals(3, listings.size());
        assertTrue(listings.containsAll(expected));
        assertTrue(received.contains("SendPurchaseUpdate()"));
        assertTrue(store.IsReady());
        assertFalse(UnityHost.logs("LCU:Store").contains(KEY_ERROR));
    }

    @Test
    public void undecodableKeyIsLoggedAndInitGoesOn() {
        UnityHost.start();
        LemonChiliStore store = new LemonChiliStore();
        store.Init("not base64!");
        assertTrue(UnityHost.logs("LCU:Store").contains(KEY_ERROR));
        assertTrue(UnityHost.received().contains("SendPurchaseUpdate()"));
        assertTrue(store.IsReady());
    }

    @Test
    public void purchaseIsRefusedBeforeReadyFailsUnpaidAndActivatesPaid() throws Exception {
        UnityHost.start();
        String sku = "android.test.buy.noads";
        LemonChiliStore early = new LemonChiliStore();
        int billing = UnityHost.logs("Billing").size();
        early.StartPurchase(sku);
        UnityHost.received();
        // An unchanged "Billing" log count shows that a store that is not ready never reaches
        // launchBillingFlow.
        assertEquals(billing, UnityHost.logs("Billing").size());

        LemonChiliStore store = readyStore(sku, false);
        // Without payNextPurchase the flow ends as cancelled: the store sends an update and a
        // failure, but no activation.
        store.StartPurchase(sku);
        List<String> received = UnityHost.received();
        assertTrue(received.contains("SendPurchaseUpdate()"));
        assertTrue(received.contains("SendPurchaseFailed(" + sku + ")"));
        assertTrue(of(received, "SendProductActivation", sku).isEmpty());

        JSONObject activation = buy(store, sku);
        assertTrue(activation.getBoolean("active"));
        assertFalse(activation.getBoolean("restoring"));
        JSONObject receipt = new JSONObject(activation.getString("receipt"));
        assertEquals(sku, receipt.getString("productId"));
        // The android.test. SKUs are activated even though their purchases carry an empty
        // signature, whereas game.buy.unsigned at 365 is not.
        assertEquals("", activation.getString("signature"));
    }

    @Test
    public void paidConsumableIsConsumedBeforeActivation() throws Exception {
        LemonChiliActivity activity = UnityHost.start();
        String sku = "android.test.buy.gems";
        String token = new JSONObject(buy(readyStore(sku, true), sku).getString("receipt")).getString("purchaseToken");
        List<String> all = ShadowLog.getLogs().stream().map(item -> item.msg).collect(Collectors.toList());
        // ShadowLog holds every tag, including Unity's messages, so the indexes give a single
        // ordering: consumeAsync for the token must come before the activation that names it.
        int consume = all.indexOf("consumeAsync " + token);
        assertTrue(consume >= 0);
        assertTrue(all.subList(consume, all.size()).stream().anyMatch(m -> m.contains("SendProductActivation") && m.contains(token)));
        // Consuming removes the purchase, so the account no longer lists its token.
        assertTrue(BillingClient.newBuilder(activity).build().queryPurchases(INAPP).getPurchasesList().stream()
                .noneMatch(owned -> owned.getPurchaseToken().equals(token)));
    }

    @Test
    public void paidPurchaseWithoutValidSignatureIsNotActivated() {
        UnityHost.start();
        String sku = "game.buy.unsigned";
        LemonChiliStore store = readyStore(sku, false);
        BillingClient.payNextPurchase();
        store.StartPurchase(sku);
        List<String> received = UnityHost.received();
        // The flow did run as paid, yet no activation was sent.
        assertTrue(UnityHost.logs("Billing").contains("launchBillingFlow " + sku + " paid"));
        assertTrue(of(received, "SendProductActivation", sku).isEmpty());
    }

    @Test
    public void ownedProductsAreRestoredAndUnregisteredOnesDropped() throws Exception {
        UnityHost.start();
        String sku = "android.test.restore.noads";
        LemonChiliStore store = readyStore(sku, false);
        buy(store, sku);

        store.RestorePurchases();
        List<String> received = UnityHost.received();
        List<String> restored = of(received, "SendProductActivation", sku);
        assertEquals(1, restored.size());
        // A restore sends the activation, flagged restoring, before the closing
        // SendPurchaseUpdate().
        assertTrue(received.indexOf(restored.get(0)) < received.indexOf("SendPurchaseUpdate()"));
        assertTrue(json(restored.get(0)).getBoolean("restoring"));
        assertTrue(json(restored.get(0)).getBoolean("active"));

        // A fresh store instance sees the purchase that is still owned, and its Init restores it
        // without a RestorePurchases call.
        LemonChiliStore relaunched = new LemonChiliStore();
        relaunched.RegisterProduct(sku, false);
        relaunched.Init("not base64!");
        received = UnityHost.received();
        restored = of(received, "SendProductActivation", sku);
        assertEquals(1, restored.size());
        assertTrue(received.indexOf(restored.get(0)) < received.indexOf("SendPurchaseUpdate()"));
        JSONObject activation = json(restored.get(0));
        assertTrue(activation.getBoolean("restoring"));

        new LemonChiliStore().RestorePurchases();
        assertTrue(of(UnityHost.received(), "SendProductActivation", sku).isEmpty());
        List<String> lines = UnityHost.logs("LCU:Store");
        // lastIndexOf gives -1 if the line is missing, and get(0) would then make the check fail
        // on the wrong line.
        int at = lines.lastIndexOf(">>>>>> LemonChiliStore: Store purchase LemonPurchase(type:inapp): " + activation.getString("receipt"));
        // A store that never registered the SKU logs it as unknown right after logging the
        // purchase, and it sends no activation.
        assertEquals(">>>>>> LemonChiliStore: Unknown SKU while processing order!", lines.get(at + 1));
    }
}
