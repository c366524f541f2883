/*
 * Checks and requests the WRITE_EXTERNAL_STORAGE runtime permission for the Unity script, which
 * names permissions by string. "WriteExternalStorage" is the only name recognised.
 */
package com.brivitor.unity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class LemonChiliPermissions
{
    private static final String TAG = "LCU:Permissions";
    private static void log(String msg) { Log.i(TAG, msg); }

    void CheckWriteStoragePermissionGranted()
    {
        log("CheckWriteStoragePermissionGranted() Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // Below Android 6.0 (API 23), permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
            {
                log("WRITE_EXTERNAL_STORAGE Permission is granted1");
            }
            else
            {
                log("WRITE_EXTERNAL_STORAGE Permission is revoked1");
                // The request is asynchronous: the system dialog is shown and the outcome reaches
                // the activity's onRequestPermissionsResult with request code 2, so this method
                // cannot report it.
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }
        else
        {
            log("WRITE_EXTERNAL_STORAGE Permission is granted2 (Build.VERSION.SDK_INT < 23)");
        }
    }

    public boolean PermissionIsGranted(String s_permission) {

        log("PermissionIsGranted " + s_permission);
        // Any name other than "WriteExternalStorage" reports false, and a null name throws
        // NullPointerException from the string switch.
        switch (s_permission){
            case "WriteExternalStorage":
            {
                boolean granted = (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED);
                log("WriteExternalStorage granted " + granted);
                return granted;
            }
            default:
            {
                return false;
            }
        }
    }

    public void AskForPermission (String s_permission){
        log("AskForPermission: " + s_permission);
        // Unrecognised names are ignored and no request is made.
        switch (s_permission) {
            case "WriteExternalStorage": {
                CheckWriteStoragePermissionGranted();
            }
        }
    }

}
