/*
 * Handles failed YouTube player start-up for the screens that extend it. When initialization
 * fails, it logs the failure and shows a dialog. The dialog offers to open the video in a browser
 * or close the screen, and for recoverable errors it also offers the library's own recovery
 * dialog. Subclasses supply the video token and the player view. The recovery dialog's result
 * returns through onActivityResult, which starts the player again with this activity as listener,
 * so success or failure is handled anew.
 */
package net.zenbetia.photowidget.youtube;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import net.zenbetia.photowidget.AnalyticsLogger;
import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;

/**
 * A base Activity to check availability of YouTubePlayer and custom error handling.
 */
public abstract class PlayerActivityBase extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

  /**
   * Request code given to the recovery dialog and matched in onActivityResult; results with any
   * other code are ignored.
   */
  private static final int RECOVERY_DIALOG_REQUEST = 1;

  protected abstract String getToken();

  protected abstract YouTubePlayer.Provider getPlayerView();

  protected void showErrorDialog(final YouTubeInitializationResult errorReason) {
    // Returns without a dialog once the activity is finishing; onInitializationFailure still logs
    // the failure afterwards.
    if (isFinishing()) {
      DebugLog.logError("activity already finished. Will not show dialog.");
      return;
    }

    // The result's toString, such as SERVICE_MISSING, fills the placeholder in the
    // player_init_error text.
    String errorMessage = String.format(getString(R.string.player_init_error), errorReason.toString());
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.player_init_error_popup_title);
    builder.setMessage(errorMessage);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.player_init_error_popup_browser, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface di, int id) {
            String url = "https://youtu.be/" + getToken();
            DebugLog.logDebug("opt to open in browser: %s", url);
            Intent browserIntent =
                new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // resolveActivity is null when no app can handle the VIEW intent, so a toast and a
            // logged error replace startActivity; either branch then finishes the activity.
            if (browserIntent.resolveActivity(getPackageManager()) != null) {
              startActivity(browserIntent);
            } else {
              Toast.makeText(PlayerActivityBase.this, R.string.browser_error_not_install, Toast.LENGTH_LONG).show();
              AnalyticsLogger.logInternalError(PlayerActivityBase.this, "error_no_browser_installed", "", "");
            }
            finish();
          }
        });
    builder.setNeutralButton(R.string.player_init_error_popup_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface di, int id) {
            di.cancel();
            finish();
          }
        });
    // The recovery button is offered only when the library says the user can fix the error.
    if (errorReason.isUserRecoverableError()) {
      builder.setNegativeButton(R.string.player_init_error_popup_recovery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int id) {
              di.dismiss();
              // Passing RECOVERY_DIALOG_REQUEST routes the recovery dialog's outcome back to
              // onActivityResult.
              errorReason.getErrorDialog(PlayerActivityBase.this, RECOVERY_DIALOG_REQUEST).show();
            }
          });
    }
    builder.create().show();
  }

  @Override
  public void onInitializationFailure(
      YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
    showErrorDialog(errorReason);
    AnalyticsLogger.logInternalError(this, "error_init_youtube_player", errorReason.toString(), String.valueOf(errorReason.isUserRecoverableError()));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result code, including a cancel, triggers initialization again; a repeated failure shows
    // this dialog again.
    if (requestCode == RECOVERY_DIALOG_REQUEST) {
      getPlayerView().initialize("YOUR_YOUTUBE_API_KEY", this);
    }
  }
}
