/*
 * Holds only SERVICE_MISSING, unlike the real enum, which also has SUCCESS and other failure
 * codes.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube player service's initialization results, which are not rebuilt here.
 * A missing YouTube app can be fixed by the user: its dialog opens the app's store page for a
 * result, as the service's own dialog does.
 */
public enum YouTubeInitializationResult {
    SERVICE_MISSING(true);

    private final boolean userRecoverable;

    YouTubeInitializationResult(boolean userRecoverable) {
        this.userRecoverable = userRecoverable;
    }

    public boolean isUserRecoverableError() {
        return userRecoverable;
    }

    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        // The message is the constant's name, not the localised text the real dialog shows.
        return new AlertDialog.Builder(activity)
                .setMessage(name())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + YouTubePlayerView.YOUTUBE_PACKAGE)), requestCode);
                    }
                })
                .create();
    }
}
