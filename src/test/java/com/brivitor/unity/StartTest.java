/*
 * Checks that launching LemonChiliActivity makes it Unity's current activity, sets the application
 * up, and builds the game services client so that SignIn works on its own. It also checks that the
 * back button asks before quitting only when the exit dialog is enabled.
 */
package com.brivitor.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchedActivityIsUnitysAndItsGameServicesAreReady() {
        LemonChiliActivity activity = UnityHost.start();
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(LemonChiliApplication.current != null);
        // init() built the client: signing in works without any other call
        new LemonChiliGameServices().SignIn();
        assertTrue(UnityHost.received().contains("SendGameServicesAccountUpdate()"));
        assertTrue(new LemonChiliGameServices().IsSignedIn());
    }

    @Test
    public void exitQuestionOnBackOnlyWhenEnabled() {
        LemonChiliActivity activity = UnityHost.start();
        new LemonChiliHardware().EnableExitSystemDialog(true);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to quit the game?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Showing the question must not finish the activity yet; only the positive button does.
        assertFalse(activity.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's action is posted to the main looper, so the looper must be idled before
        // finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        LemonChiliActivity other = UnityHost.start();
        new LemonChiliHardware().EnableExitSystemDialog(false);
        // With the dialog disabled, back finishes the activity at once.
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
