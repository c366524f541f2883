/*
 * Robolectric tests for the device bridges: local notifications, the app settings dialog, sharing,
 * issue mail, hardware queries and the storage permission. Each test starts a LemonChiliActivity
 * through UnityHost.start and calls a bridge. It then checks the shadows of the system services
 * involved: scheduled alarms, posted notifications, started intents, dialogs and permission
 * requests. Work the bridges post to the main looper runs only when a test idles it. In these
 * tests, failures inside a bridge show up only as log lines under LCU:PlatformAndroid.
 */
package com.brivitor.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.brivitor.towerpowers.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Test
    public void scheduledNotificationShowsThroughAlarmReceiver() {
        LemonChiliActivity activity = UnityHost.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        LemonChiliNotifications bridge = new LemonChiliNotifications();

        // The clock is read before scheduling, so the 5 s tolerance covers the time the call
        // takes. A 60 s delay gives a trigger time near now plus 60000 ms.
        long now = System.currentTimeMillis();
        bridge.ScheduleLocalNotification(60, "Come back", "Your towers wait", 3);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);
        alarms.fireAlarm(alarm);
        // Firing the alarm delivers its broadcast, and idling the main looper lets the receiver
        // post the notification.
        shadowOf(Looper.getMainLooper()).idle();
        // Shown under id 1 although the last argument was 3, with the app's notification icon and
        // its raw sound addressed by package and resource id.
        Notification shown = notifications.getNotification(1);
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your towers wait", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_notification, shown.getSmallIcon().getResId());
        assertEquals(Uri.parse("android.resource://com.brivitor.towerpowers/" + R.raw.notification_sound), shown.sound);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LemonChiliActivity.class.getName(), open.getComponent().getClassName());
        // A tap opens the game's activity with SINGLE_TOP, so an instance already on top is reused
        // rather than stacked.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        bridge.ScheduleLocalNotification(0, "Second", "Replaces the first", 4);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // The second alarm, with delay 0 and last argument 4, also posts under id 1, so it
        // replaces the first and only one notification remains.
        assertEquals(1, notifications.size());
        assertEquals("Second", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));

        // no extras: nothing shown, only logged
        bridge.CleanScheduledNotifications();
        // Sent by action and category alone, this broadcast reaches the same receiver the alarms
        // use.
        activity.sendBroadcast(new Intent("android.media.action.DISPLAY_NOTIFICATION").addCategory(Intent.CATEGORY_DEFAULT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
        assertTrue(logged("LCU:PlatformAndroid", "Exception: java.lang.NullPointerException"));
    }

    @Test
    public void cleanCancelsAlarmsZeroToNineAndNotificationsFollowTheSystem() {
        LemonChiliActivity activity = UnityHost.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        LemonChiliNotifications bridge = new LemonChiliNotifications();
        bridge.ScheduleLocalNotification(60, "a", "a", 0);
        bridge.ScheduleLocalNotification(60, "b", "b", 9);
        bridge.ScheduleLocalNotification(60, "c", "c", 10);
        bridge.CleanScheduledNotifications();
        assertEquals(1, alarms.getScheduledAlarms().size());

        assertTrue(bridge.IsNotificationsEnabled());
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(bridge.IsNotificationsEnabled());
    }

    @Test
    public void settingsDialogOpensThisAppsDetailsOnlyOnPositive() {
        LemonChiliActivity activity = UnityHost.start();
        LemonChiliNotifications bridge = new LemonChiliNotifications();
        bridge.OpenApplicationSettings("Notifications off", "Turn them on?", "Settings", "Later");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        bridge.OpenApplicationSettings("Notifications off", "Turn them on?", "Settings", "Later");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.brivitor.towerpowers"), settings.getData());
    }

    @Test
    public void sharingOffersFilesAndText() throws Exception {
        LemonChiliActivity activity = UnityHost.start();
        LemonChiliMediaShare bridge = new LemonChiliMediaShare();
        File shot = write(new File(activity.getExternalFilesDir(null), "shot.png"), "png");
        bridge.ShareImage(shot.getPath());
        Intent image = shared(activity);
        assertEquals("image/png", image.getType());
        assertEquals("content://com.brivitor.towerpowers/external_files/shot.png", image.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        bridge.ShareImage(write(new File(activity.getFilesDir(), "shot.png"), "png").getPath());
        assertEquals("content://com.brivitor.towerpowers/files/shot.png", shared(activity).getParcelableExtra(Intent.EXTRA_STREAM).toString());

        bridge.ShareText("Towers", "Beat my score");
        Intent text = shared(activity);
        assertEquals("text/plain", text.getType());
        assertEquals("Towers", text.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Beat my score", text.getStringExtra(Intent.EXTRA_TEXT));

        bridge.MailJSONFile(new File(activity.getExternalFilesDir(null), "save.json").getPath());
        Intent json = shared(activity);
        assertEquals("application/json", json.getType());
        assertEquals("content://com.brivitor.towerpowers/external_files/save.json", json.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void mailIssueZipsLogAndScreenshotOrOnlyLogsAMissingFile() throws Exception {
        LemonChiliActivity activity = UnityHost.start();
        LemonChiliMediaShare bridge = new LemonChiliMediaShare();
        File log = write(new File(activity.getFilesDir(), "log.txt"), "the log");
        File shot = write(new File(activity.getFilesDir(), "shot.png"), "png");
        bridge.MailIssue(log.getPath(), shot.getPath());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlatformAndroid.NOTIFICATION_RC, started.requestCode);
        Intent zip = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        File zipped = new File(activity.getExternalCacheDir(), "issue_data.zip");
        assertEquals("content://com.brivitor.towerpowers/external_cache/issue_data.zip", zip.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        try (ZipFile file = new ZipFile(zipped)) {
            List<String> names = new ArrayList<>();
            file.stream().map(ZipEntry::getName).forEach(names::add);
            assertEquals(List.of("unity_log.txt", "screenshot.png"), names);
            assertEquals("the log", new String(file.getInputStream(file.getEntry("unity_log.txt")).readAllBytes()));
        }

        bridge.MailIssue(log.getPath(), new File(activity.getFilesDir(), "missing.png").getPath());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(logged("LCU:PlatformAndroid", "Exception: java.io.FileNotFoundException"));
    }

    @Test
    public void hardwareAnswersFromTheSystem() {
        LemonChiliActivity activity = UnityHost.start();
        LemonChiliHardware bridge = new LemonChiliHardware();
        // Memory comes as three kilobyte figures tagged prv, shr and pss; the pattern allows
        // commas or periods inside each number.
        assertTrue(bridge.GetMemoryInfo().matches("prv [\\d,.]+k shr [\\d,.]+k pss [\\d,.]+k"));

        // Low battery mode follows the power manager's power save mode.
        assertFalse(bridge.IsOnLowBatteryMode());
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        assertTrue(bridge.IsOnLowBatteryMode());

        // Low data mode follows the active network type: Wi-Fi reads false and mobile reads true.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(bridge.IsOnLowDataMode());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(bridge.IsOnLowDataMode());

        bridge.MoveTaskToBack();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void writeStoragePermissionIsAskedOnlyWhenMissing() {
        LemonChiliActivity activity = UnityHost.start();
        LemonChiliPermissions bridge = new LemonChiliPermissions();
        assertFalse(bridge.PermissionIsGranted("WriteExternalStorage"));
        bridge.AskForPermission("Camera");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        bridge.AskForPermission("WriteExternalStorage");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        LemonChiliActivity granted = UnityHost.start();
        shadowOf(granted.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(bridge.PermissionIsGranted("WriteExternalStorage"));
        assertFalse(bridge.PermissionIsGranted("Camera"));
        bridge.AskForPermission("WriteExternalStorage");
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    /**
     * Takes the next started activity, which must be a chooser wrapping an ACTION_SEND, and
     * returns the wrapped intent. Each call consumes one started activity, so calls must follow
     * the order of the shares.
     */
    private static Intent shared(LemonChiliActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share;
    }

    /**
     * Creates any missing parent directories first, then writes the content in the platform
     * default charset.
     */
    private static File write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file;
    }

    /**
     * True when any message captured under the tag starts with the given text.
     */
    private static boolean logged(String tag, String start) {
        return UnityHost.logs(tag).stream().anyMatch(message -> message.startsWith(start));
    }
}
