/*
 * Loads a Google Tag Manager container and keeps the latest holder. It tells Unity through
 * UnitySendMessage whenever a container is ready or refreshed, so the game can read values with
 * GetString. PushVariable writes key-value pairs into the Tag Manager data layer. Until Init's
 * load succeeds, GetString returns only empty strings.
 */
package com.brivitor.unity;

import android.util.Log;

import com.brivitor.towerpowers.resources.R;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

public class LemonChiliGoogleTagManager {
	private static final String TAG = "LCU:GoogleTagManager";

	/**
	 * Written from the load and refresh callbacks; null until the first successful load.
	 */
	private ContainerHolder currentContainerHolder;
	private static void log(String msg) {
		Log.i(TAG,msg);
	}

	private void processNewContainer() {
		log("Processing new GTM container.");
		UnityPlayer.UnitySendMessage("PlatformServices", "SendGoogleTagManagerUpdate", "");
	}

	public String GetString(String key) {
		if(currentContainerHolder == null) return "";
		Container container = currentContainerHolder.getContainer();
		if(container == null) return "";
		return container.getString(key);
	}

	public void Init(String containerId) {
		TagManager tagManager = TagManager.getInstance(UnityPlayer.currentActivity);
		// The bundled default container resource is the fallback when no other version is loaded,
		// and the callback waits at most 2 seconds.
		PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(containerId, R.raw.gtm_default_container);
		// Register the container loading callback.
		pending.setResultCallback(new ResultCallback<ContainerHolder>() {
			@Override
			public void onResult(ContainerHolder containerHolder) {
				// On failure the holder is not stored, so GetString keeps returning an empty
				// string.
				if (!containerHolder.getStatus().isSuccess()) {
					log("Failed to load GTM container!");
					return;
				}
				currentContainerHolder = containerHolder;
				containerHolder.getContainer();
				// Each later refreshed container replaces the stored holder and triggers another
				// update message to Unity.
				containerHolder.setContainerAvailableListener(new ContainerHolder.ContainerAvailableListener(){

					@Override
					public void onContainerAvailable(ContainerHolder containerHolder, String s) {
						currentContainerHolder = containerHolder;
						containerHolder.getContainer();
						processNewContainer();
					}
				});
				processNewContainer();
			}
		}, 2, TimeUnit.SECONDS); // timeout: 2 seconds
	}

	/**
	 * Each overload fetches the TagManager singleton and its data layer afresh and pushes one key;
	 * the three differ only in value type.
	 */
	public void PushVariable(String key, float value) {
		TagManager tagManager =	TagManager.getInstance(UnityPlayer.currentActivity);
		DataLayer dataLayer    = tagManager.getDataLayer();
		dataLayer.push(key,value);
	}

	public void PushVariable(String key, int value) {
		TagManager tagManager =	TagManager.getInstance(UnityPlayer.currentActivity);
		DataLayer dataLayer    = tagManager.getDataLayer();
		dataLayer.push(key,value);
	}

	public void PushVariable(String key, String value) {
		TagManager tagManager =	TagManager.getInstance(UnityPlayer.currentActivity);
		DataLayer dataLayer    = tagManager.getDataLayer();
		dataLayer.push(key,value);
	}


}
