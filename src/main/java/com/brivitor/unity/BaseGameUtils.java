package com.brivitor.unity;

import android.app.Activity;
import android.content.IntentSender;

import androidx.appcompat.app.AlertDialog;

import com.brivitor.towerpowers.resources.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;

/**
 * Sign-in helpers for GameServicesHelper: starting the resolution of a failed connection, and
 * explaining a failed sign-in to the player with a dialog.
 */
public class BaseGameUtils {
    private BaseGameUtils() {
    }

    /**
     * Returns true only when a resolution screen was started; its outcome then arrives in
     * onActivityResult with requestCode. Without a resolution the fallback message is shown.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
            int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            }
            catch (IntentSender.SendIntentException e) {
                // The resolution intent was cancelled, so try to connect again.
                client.connect();
                return false;
            }
        }
        showAlert(activity, fallbackErrorMessage);
        return false;
    }

    /**
     * Known Games result codes get their own message; any other code shows errorDescription, a
     * string resource id.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
        int messageId;
        switch (actResp) {
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                messageId = R.string.sign_in_failed;
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                messageId = R.string.license_failed;
                break;
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                messageId = R.string.app_misconfigured;
                break;
            default:
                messageId = errorDescription;
                break;
        }
        showAlert(activity, activity.getString(messageId));
    }

    private static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
    }
}
