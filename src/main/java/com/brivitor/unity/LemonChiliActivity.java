package com.brivitor.unity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.brivitor.towerpowers.resources.R;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: Unity's player plus the game services, which need the activity for their
 * client and their result screens.
 */
public class LemonChiliActivity extends UnityPlayerActivity {
    private boolean exitSystemDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformAndroid.getInstance().getGameServices().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformAndroid.getInstance().getGameServices().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        PlatformAndroid.getInstance().onDestroy();
        super.onDestroy();
    }

    /**
     * With it on, the back key asks before the game ends; with it off, back does what it does by
     * default.
     */
    public void EnableExitSystemDialog(boolean enable) {
        exitSystemDialog = enable;
    }

    @Override
    public void onBackPressed() {
        if (!exitSystemDialog) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_game_question)
                .setPositiveButton(R.string.yes, (dialog, which) -> finish())
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
