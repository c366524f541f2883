/*
 * Turns a fired alarm broadcast into a status-bar notification whose title and text come from the
 * intent's "title" and "text" extras. Tapping it reopens LemonChiliActivity through a pending
 * intent, and the custom sound is addressed as a raw resource URI built from the package name. Any
 * failure while building or posting is passed to PlatformAndroid's exception logging instead of
 * escaping onReceive.
 */
package com.brivitor.unity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brivitor.towerpowers.resources.R;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "LCU:AlarmReceiver";
	private static void log(String msg) {
		Log.i(TAG, msg);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		log("onReceive()");
		try {
			Intent appIntent = new Intent(context, LemonChiliActivity.class);
			appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes it
			// each time, and FLAG_IMMUTABLE stops it from being altered when sent.
			PendingIntent pendingAppIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound);

			// With no extras this is null, the getString calls below throw, the catch logs it and
			// no notification is shown.
			Bundle extras = intent.getExtras();

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSound(notificationSound, AudioManager.STREAM_NOTIFICATION)
					.setSmallIcon(R.drawable.icon_notification)
					.setContentTitle(extras.getString("title"))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("text")))
					.setContentText(extras.getString("text")).setContentIntent(pendingAppIntent);

			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id means each alarm replaces the previous notification rather than
			// adding another.
			notificationManager.notify(PlatformAndroid.NOTIFICATION_ID, builder.build());
		}
		catch (Exception e) {
			PlatformAndroid.getInstance().logException(e);
		}
	}

}
