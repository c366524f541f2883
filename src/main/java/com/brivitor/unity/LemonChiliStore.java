/*
 * Bridges Google Play Billing to the Unity script, sending results as JSON through
 * UnitySendMessage to the PlatformServices object. SKUs are registered first and sorted into
 * one-time products or subscriptions. Init then decodes the license key and starts a StoreHelper
 * that lists each product and handles owned purchases. RestorePurchases and StartPurchase each
 * build their own short-lived StoreHelper, run one operation from its initDone callback, and
 * dispose it when that operation finishes.
 */
package com.brivitor.unity;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONStringer;

public class LemonChiliStore 
{	
	private static final String TAG = "LCU:Store";	
	private static void log(String msg) { Log.i(TAG, msg); } 
	
	/**
	 * Set by the constructor, so it refers to the most recently created store.
	 */
	public static LemonChiliStore instance;
	
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final int RC_START_PURCHASE = 1001;	
	private static final String SUBSCRIPTION_SKU_PATTERN = ".*\\.subs\\..*";
	
	/**
	 * Maps each one-time product's SKU to its consumable flag; subscriptions are kept in their own
	 * map with the flag always false.
	 */
	private Map<String, Boolean> productTypes = new HashMap<String, Boolean>();
	private Map<String, Boolean> subscriptionTypes = new HashMap<String, Boolean>();
	private PublicKey licenseKey;
	/**
	 * Becomes true only from Init's handler, in its failed-init branch or its disconnect callback;
	 * StartPurchase does nothing until then.
	 */
	private boolean initDone = false;
	
	public LemonChiliStore()
	{
		instance = this;
	}

	public void RegisterProduct(String sku, boolean consumable) {
		// For example, "coins.subs.monthly" matches and is stored as a non-consumable subscription
		// whatever consumable says, while "coins.pack100" goes to productTypes. Registering a SKU
		// again overwrites its flag. Call this before Init, which copies the key sets.
		if (sku.matches(SUBSCRIPTION_SKU_PATTERN)) 
		{
			subscriptionTypes.put(sku, false);
		}
		else 
		{
			productTypes.put(sku, consumable);
		}
	}
	
	public void RestorePurchases()
	{
		// No SKU lists are passed, so no listings arrive, and licenseKey is used as Init left it.
		final StoreHelper store = new StoreHelper(UnityPlayer.currentActivity, licenseKey, null, null);
			
        store.init(new StoreHelper.EventHandler() 
		{
			// This field of the anonymous handler is set in processPurchase and read later in
			// pendingOrdersDone.
			boolean didPurchase = false;
			
        	public void initDone(boolean success) {
        		log(">>>>>> LemonChiliStore: initDone started!");
        		if (success)
        		{
        			log(">>>>>> LemonChiliStore: checking all orders!");
                	store.processPurchasedOrders(); 
        		}
        		log(">>>>>> LemonChiliStore: initDone OK!");
        	}
       	
        	public void processPurchase(LemonPurchase purchase)
        	{
        		didPurchase = true;
        		handlePurchase(store, purchase, true);
        	}
        	
	    	public void pendingOrdersDone()
	    	{
	    		store.dispose();  

	    		// only refresh the shop UI if there were any orders to restore
	    		if (didPurchase)
	    		{
		    		// notify the Script that there was a purchase update
					UnityPlayer.UnitySendMessage("PlatformServices", "SendPurchaseUpdate", "");
	    		}
	    	}      		
        	
        	// ignored
        	public void processListing(SkuDetails productDetails) {}
	    	public void disconnect() {}
	    	public void purchaseDone(boolean success) {}
    	});
		
	}	
	
    public void Init(String licenseKeyStr)
    {
		// Must run first, because the helper below takes the key it sets.
		decodeLicenseKey(licenseKeyStr); 
		
		// The helper gets snapshots of the registered SKUs, so SKUs registered after this call are
		// not listed.
		final StoreHelper store = new StoreHelper(UnityPlayer.currentActivity, licenseKey, new ArrayList<String>(productTypes.keySet()), new ArrayList<String>(subscriptionTypes.keySet()));
			
        store.init(new StoreHelper.EventHandler() 
		{
        	public void initDone(boolean success) 
        	{
        		log(">>>>>> LemonChiliStore: Store init done (" + success + ")");
        		if (success)
        		{
        			log(">>>>>> LemonChiliStore: Checking all orders.");
       			 	store.processPurchasedOrders();         			
        		}
        		else
        		{
        			initDone = true;
        		}
        	}
           	
        	public void processListing(SkuDetails productDetails)
        	{
        		try
        		{
					// Sent once per listed SKU; price converts micros to units, so 1990000 becomes
					// 1.99, while displayPrice keeps the store's formatted string.
					UnityPlayer.UnitySendMessage("PlatformServices", "SendProductListing", new JSONStringer()
				        .object()
				        	.key("sku").value(productDetails.getSku())
				        	.key("displayPrice").value(productDetails.getPrice())
				        	.key("price").value(productDetails.getPriceAmountMicros()/1000000d) // micros = real price * 1000000
				        	.key("currency").value(productDetails.getPriceCurrencyCode())
				        .endObject()
				        .toString());		        	
        		}
        		catch (Exception ex)
        		{
        			PlatformAndroid.getInstance().logException(ex);
        		}
        	}
        	
        	public void processPurchase(LemonPurchase purchase)
        	{
        		handlePurchase(store, purchase, true);
        	}

	    	public void pendingOrdersDone()
	    	{
	    		// Unlike RestorePurchases, this sends the update message even when no order was
	    		// handled.
	    		store.dispose();  
	    		// notify the Script that there was a purchase update
				UnityPlayer.UnitySendMessage("PlatformServices", "SendPurchaseUpdate", "");
	    	}  
	    	
	    	public void disconnect() { initDone = true; }	    	
	    	public void purchaseDone(boolean success) {}
    	});		
    }

    public boolean IsReady() 
    {
    	return initDone;
    }

    public void StartPurchase(final String f_sku) 
    {
    	if (!checkInit()) 
		{
			return;
		}
		
        final StoreHelper store = new StoreHelper(UnityPlayer.currentActivity, licenseKey, null, null);
			
        // Both values come from the same pattern test RegisterProduct uses: a SKU containing
        // ".subs." is a subscription, and anything else is in-app.
        final String f_extraData = f_sku.matches(SUBSCRIPTION_SKU_PATTERN)
                ? BillingClient.SkuType.SUBS
                : BillingClient.SkuType.INAPP; // Using hint about which type it is

        final String f_type = f_sku.matches(SUBSCRIPTION_SKU_PATTERN)
                ? BillingClient.SkuType.SUBS
                : BillingClient.SkuType.INAPP;

        store.init(new StoreHelper.EventHandler() 
		{
        	public void initDone(boolean success) {
        		log(">>>>>> LemonChiliStore: Store init done (" + success + ")");
        		if (success)
        		{
        			log(">>>>>> LemonChiliStore: Trying to purchase sku " + f_sku);
        			store.startPurchase(f_sku, RC_START_PURCHASE, f_extraData, f_type);
        		}
        	}
        	
        	public void processPurchase(LemonPurchase purchase)
        	{
        		handlePurchase(store, purchase, false);
        	}
               	
	    	public void processListing(SkuDetails productDetails) {}
	
	    	public void pendingOrdersDone() {}
	    	
	    	public void disconnect() {}
	    	
	    	public void purchaseDone(boolean success)
	    	{
	    		// The helper is disposed before messaging. SendPurchaseUpdate then goes out with
	    		// the SKU on success or an empty string on failure, followed by
	    		// SendPurchaseSuccess or SendPurchaseFailed carrying the SKU.
	    		store.dispose();  
	        	
	    		// notify the Script about the purchase result
				UnityPlayer.UnitySendMessage("PlatformServices", "SendPurchaseUpdate", success ? f_sku : "");
				UnityPlayer.UnitySendMessage("PlatformServices", success ? "SendPurchaseSuccess" : "SendPurchaseFailed", f_sku);
	    	}    		
    	});		
    }
    
    private boolean checkInit() 
    {
    	if (!initDone)
    	{
    		log(">>>>>> LemonChiliStore: Store has not finished init!");
    	}
    	
    	return initDone;
    }
    
    /**
     * Decodes the text with Base64.decode, XORs every byte with a fixed value, and parses the
     * result as an X.509-encoded RSA public key. On any failure the error is logged and licenseKey
     * keeps its old value, which is null before the first success.
     */
    private void decodeLicenseKey(String code)
    {
    	try 
    	{
			// the key is passed in base64 and XOR-obfuscated
			byte[] decoded = Base64.decode(code);
			for (int i = 0; i < decoded.length; i++) 
			{
				decoded[i] ^= 0x4C;
			}        
			licenseKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decoded));
		}
		catch (Exception ex) 
    	{
    		log(">>>>>> LemonChiliStore: Error decoding license key!");
    		PlatformAndroid.getInstance().logException(ex);
		}        	    	
    }

    /**
     * A SKU sits in at most one map, because RegisterProduct picks the map by pattern; an
     * unregistered SKU is only logged, and the script hears nothing about it.
     */
    private void handlePurchase(StoreHelper store, LemonPurchase purchase, boolean isRestore)
    {
    	log(">>>>>> LemonChiliStore: Store purchase " + purchase);
		if (productTypes.containsKey(purchase.getSku()))
		{
	    	handlePurchaseOfType(store, purchase, isRestore, productTypes);
		}
		else if (subscriptionTypes.containsKey(purchase.getSku()))
		{
	    	handlePurchaseOfType(store, purchase, isRestore, subscriptionTypes);
		}
		else
		{
			log(">>>>>> LemonChiliStore: Unknown SKU while processing order!");
		}
    }
            
    /**
     * A purchase counts as active when its purchase state is 1, or when it is a subs item that is
     * auto-renewing. A consumable is reported only if consumePurchase returns true, and always
     * with restoring false; other items are reported at once with the caller's restore flag.
     */
    private void handlePurchaseOfType(StoreHelper store, LemonPurchase purchase, boolean fromRestore, Map<String, Boolean> skuTypeMap)
    {
    	// purchased, or an auto-renewing subscription
    	boolean purchasedState = (purchase.getPurchaseState() == 1 || ("subs".equals(purchase.getItemType()) && purchase.getAutoRenewing()));
    	// Unboxing cannot meet null here, because handlePurchase has just found the SKU as a key
    	// of this map.
    	boolean isConsumable = skuTypeMap.get(purchase.getSku());
    	log(">>>>>> LemonChiliStore: Purchase is " + purchase.getSku() + " consumable=" + isConsumable + " active=" + purchasedState);
    	// for consumables, make sure purchase is consumed before applying
    	if (isConsumable)
    	{
    		// only upgrade the state if the item was actually consumed
        	if (store.consumePurchase(purchase))    		
        	{
        		//last param must be false!
        		sendProductActivation(purchase, purchasedState, false);
        	}
    	}
    	else
    	{	
    		// non consumables are marked as purchased immediately
    		// last param is true only for restore purchases!
    		sendProductActivation(purchase, purchasedState, fromRestore); 
    	}    	
    }

    /**
     * Receipt and signature are passed on as received, along with the order id and the fixed store
     * and cart labels; if building the JSON fails, the error is logged and nothing is sent.
     */
    private void sendProductActivation(LemonPurchase purchase, boolean purchasedState, boolean fromRestore)
    {
		log(">>>>>> LemonChiliStore: sendProductActivation for " + purchase.getSku());
    	try 
    	{
			UnityPlayer.UnitySendMessage("PlatformServices", "SendProductActivation", new JSONStringer()
				.object()
				.key("sku").value(purchase.getSku())
				.key("active").value(purchasedState)
				.key("restoring").value(fromRestore)
				.key("orderId").value(purchase.getOrderId())
				.key("storeName").value("google_play")
				.key("cartType").value("ingame_store")
				.key("receipt").value(purchase.getOriginalJson())
				.key("signature").value(purchase.getSignature())
				.endObject()
				.toString());
		} 
    	catch (Exception ex) 
    	{
    		log(">>>>>> LemonChiliStore: sendProductActivation ERROR for " + purchase.getSku());
    		PlatformAndroid.getInstance().logException(ex);
		}			
		log(">>>>>> LemonChiliStore: sendProductActivation finished ok for " + purchase.getSku());
    }
    
}
