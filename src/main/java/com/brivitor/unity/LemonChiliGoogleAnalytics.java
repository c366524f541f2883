/*
 * Sends Google Analytics hits through the tracker fetched from the shared application object on
 * each call. Values set on the tracker itself (currency, screen name, custom dimensions, sample
 * rate) stay on it and apply to later hits. Builder values apply only to the hit being sent.
 */
package com.brivitor.unity;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public class LemonChiliGoogleAnalytics {
	private static final String TAG = "LCU:GoogleAnalytics";
	private static void log(String msg) {
		Log.i(TAG,msg);
	}

	public void SendEvent(String category, String action, String label, long value) {
		log("Sending event " + category + " " + action + " " + label + " " + value);
		Tracker t = LemonChiliApplication.current.getGoogleTracker();
		t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(
				value).build());
	}

	public void SendException(String description, boolean fatal) {
		log("Sending exception (" + fatal + ") " + description );
		Tracker t = LemonChiliApplication.current.getGoogleTracker();
		t.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(fatal).build());
	}

	public void SendPurchase(String productId, double price, String currency, String category, String transactionId, String affiliation, String categoryName) {
		log("Sending purchase " + productId + " " + price + " " + currency +" " + transactionId + " " + affiliation + " " + categoryName + " " + category);
		Tracker t = LemonChiliApplication.current.getGoogleTracker();
		// Setting currency on the tracker means later hits carry it too.
		t.set("&cu",currency);
		// transactionId must not be null, since equals is called on it; an empty one is replaced
		// by a fixed placeholder id.
		if(transactionId.equals("")) transactionId = "TEST-PURCHASE";
		Product product = new Product().setId(productId).setName(productId).setCategory(category).setPrice(price).setQuantity(1);
		// Revenue equals the unit price because the product quantity is fixed at 1.
		ProductAction prodAction = new ProductAction(ProductAction.ACTION_PURCHASE).setTransactionId(transactionId).setTransactionAffiliation(affiliation).setTransactionRevenue(price);
		// categoryName goes into custom dimension 1 of this hit only.
		t.send(new HitBuilders.EventBuilder().addProduct(product).setProductAction(prodAction).setCategory("Store").setAction("Purchase").setLabel(productId).setCustomDimension(1, categoryName).build());
		log("Purchase sent OK");
	}

	public void SendScreen(String name) {
		log("Sending screenView " + name);
		Tracker t = LemonChiliApplication.current.getGoogleTracker();
		// The screen name stays on the tracker, so later event hits are also attributed to this
		// screen.
		t.setScreenName(name);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void SetCustomDimension(int i, String value) {
		Tracker t = LemonChiliApplication.current.getGoogleTracker();
		// The parameter name is built from the index, so i = 3 sets "&cd3".
		t.set("&cd"+i,value);
	}

	public void SetSampleRate(int sampleRate) {
		Tracker t = LemonChiliApplication.current.getGoogleTracker();
		t.setSampleRate(sampleRate);
	}
}
