/*
 * Process-wide holder for shared services, created on the first getInstance call, plus request and
 * notification codes used by other classes.
 */
package com.brivitor.unity;

import android.util.Log;

// singleton helper class
public class PlatformAndroid
{
	private static final String TAG = "LCU:PlatformAndroid";
	private static void log(String msg) { Log.i(TAG, msg); }

	// instance
	private static PlatformAndroid instance;
	
	// services
	private GameServicesHelper gameServices = new GameServicesHelper();
	private StoreHelper store;

	public static final int NOTIFICATION_ID = 1;
	/**
	 * MailIssue uses this as the request code when it starts its share chooser for a result.
	 */
	public static final int NOTIFICATION_RC = 100;

	
	public static PlatformAndroid getInstance()
	{
		if (instance == null)
		{
			instance = new PlatformAndroid();
		}
		return instance;
	}
	
	// constructor
	private PlatformAndroid()
	{		
	}		
	
	public GameServicesHelper getGameServices()
	{
		return gameServices;
	}
	
	void setStoreHelper(StoreHelper newStoreHelper)
	{
		this.store = newStoreHelper;
	}

	void onDestroy()
	{
	}

    public void logException(Exception e)
	{
    	// Logs only the exception's toString, at info level, without its stack trace.
    	log("Exception: " + e);
	}

}
