/*
 * Small device queries and actions, each made through the activity UnityPlayer currently holds:
 * memory totals, power-saver and metered-network checks, hiding the task, and toggling the exit
 * dialog.
 */
package com.brivitor.unity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Debug;
import android.os.PowerManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class LemonChiliHardware 
{	
	private static final String TAG = "LCU:Hardware";	
	/**
	 * Reused on every GetMemoryInfo call; Debug.getMemoryInfo refills this one object in place.
	 */
	private Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
	private static void log(String msg) { Log.i(TAG, msg); } 
	
	// returns a string summarizing the memory usage
	public String GetMemoryInfo()
	{	
		Debug.getMemoryInfo(memInfo);

		// The totals are in kilobytes and %,d groups digits by the default locale, e.g. 52340,
		// 8120 and 61002 give "prv 52,340k shr 8,120k pss 61,002k".
		return String.format(
				"prv %,dk shr %,dk pss %,dk",
				memInfo.getTotalPrivateDirty(),
				memInfo.getTotalSharedDirty(),
				memInfo.getTotalPss());
	}

	public void EnableExitSystemDialog(boolean enable)
	{
		// Throws ClassCastException if the current activity is not a LemonChiliActivity.
		LemonChiliActivity activity = (LemonChiliActivity) UnityPlayer.currentActivity;
		activity.EnableExitSystemDialog(enable);
	}
	
	public void MoveTaskToBack()
	{
		// instead of quitting completely, just hide the game
		UnityPlayer.currentActivity.moveTaskToBack(true);
	}

	public boolean IsOnLowBatteryMode() {
		PowerManager powerManager = (PowerManager) UnityPlayer.currentActivity.getSystemService(Context.POWER_SERVICE);
		return powerManager.isPowerSaveMode();
	}

	public boolean IsOnLowDataMode() {
		ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A metered active network, such as mobile data, counts as low-data mode.
		if (cm.isActiveNetworkMetered()) {
			return true;
		}
		else {
			return false;
		}
	}

}
