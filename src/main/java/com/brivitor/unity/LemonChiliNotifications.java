/*
 * Schedules local notifications as alarms that fire a broadcast carrying a title and text, and
 * clears them again. Each alarm's PendingIntent comes from buildBroadcastIntent, built from a
 * fixed action plus a request code. Reusing a code replaces an earlier alarm, and the same code is
 * what lets clearAllNotifications cancel it. The class also reports whether notifications are
 * allowed and can show a dialog that leads to the app's system settings.
 */
package com.brivitor.unity;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LemonChiliNotifications 
{	
	private static final String TAG = "LCU:Notifications";	
	private static void log(String msg) { Log.i(TAG, msg); } 

	public void ScheduleLocalNotification(int secondsFromNow, String title, String message, int requestCode) 
	{
		log("scheduling notif in " + secondsFromNow + ", title: " + title);

		// intent that will display notifications when the alarm triggers
		AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // This is a wall-clock trigger: secondsFromNow=3600 called at 10:00 fires near 11:00, and
        // RTC_WAKEUP wakes the device for it.
        Calendar triggerDate = Calendar.getInstance();
		triggerDate.add(Calendar.SECOND, secondsFromNow);

		// From KitKat, set is one-shot but inexact; the older branch uses setRepeating with a
		// Long.MAX_VALUE interval, so in practice the repeat never comes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerDate.getTimeInMillis(),
				buildBroadcastIntent(makeExtras(title, message), requestCode));
		else
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerDate.getTimeInMillis(), Long.MAX_VALUE,
				buildBroadcastIntent(makeExtras(title, message), requestCode));
	}
	
	public void CleanScheduledNotifications()
	{
		clearAllNotifications();
	}

	public boolean IsNotificationsEnabled () {
		return NotificationManagerCompat.from(UnityPlayer.currentActivity).areNotificationsEnabled();
	}
	
	public static void clearAllNotifications() 
	{
		NotificationManager nManager = ((NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE));
		AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		nManager.cancelAll();		
		// Alarms match on action, category and request code but not extras, so this loop cancels
		// only alarms scheduled with request codes 0 through 9.
		for ( int i=0; i<10; i++ )
		{
			alarmManager.cancel(buildBroadcastIntent(i));			
		}
	}

	public static PendingIntent buildBroadcastIntent(int requestCode)
	{
		return buildBroadcastIntent(null, requestCode);
	}
		
	public static PendingIntent buildBroadcastIntent(Bundle extras, int requestCode)
	{
		Intent intent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (extras != null)
		{
			intent.putExtras(extras);
		}
		// FLAG_UPDATE_CURRENT makes a second call with the same request code reuse the existing
		// PendingIntent and overwrite its extras, so rescheduling code 3 leaves one alarm carrying
		// the newest title and text.
		log("Building intent with requestCode = " + requestCode);
		//use requestcode to identify specific intents throughout the app
		return PendingIntent.getBroadcast(UnityPlayer.currentActivity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	public static Bundle makeExtras(String title, String message)
	{
		Bundle bundle = new Bundle();
		// The message is stored under the key "text", not "message".
		bundle.putString("title", title);
		bundle.putString("text", message);
		return bundle;
	}

	public void OpenApplicationSettings(String title, String message, String positiveButton, String negativeButton) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent appSettingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// NEW_TASK makes the settings screen open in its own task.
				appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appSettingsIntent.setData(Uri.fromParts("package",
						UnityPlayer.currentActivity.getApplicationContext().getPackageName(), null));
				UnityPlayer.currentActivity.startActivity(appSettingsIntent);			
			}
		});
		builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// The dialog is not cancelable, so the user must pick a button; the negative one only
		// dismisses it.
		builder.setCancelable(false);
		builder.show();
	}

}
