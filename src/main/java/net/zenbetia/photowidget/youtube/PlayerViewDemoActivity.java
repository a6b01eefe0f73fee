/*
 * Plays one YouTube video whose token arrives as the "token" intent extra. createIntent builds the
 * launch intent. onCreate inflates the layout and starts the player view with this activity as
 * listener, and onInitializationSuccess cues the token. Exceptions from either step are logged,
 * shown as a toast and end the activity. Failures the library reports go to the base class's
 * dialog.
 */
package net.zenbetia.photowidget.youtube;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import net.zenbetia.photowidget.AnalyticsLogger;
import net.zenbetia.photowidget.R;

/** A sample Activity showing how to manage a single Player in a Activity. */
public class PlayerViewDemoActivity extends PlayerActivityBase {

  public static Intent createIntent(Context context, String token) {
    Intent intent = new Intent(context, PlayerViewDemoActivity.class);
    // The "token" key must match the reads in onInitializationSuccess and getToken.
    intent.putExtra("token", token);
    return intent;
  }

  /**
   * Cues the player to the video token taken from the intent.
   */
  @Override
  public void onInitializationSuccess(
      YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
    // A restored player keeps its earlier state, so the video is cued only on a fresh start.
    if (!wasRestored) {
      String token = getIntent().getStringExtra("token");
      try {
        // cueVideo loads the video without starting playback.
        player.cueVideo(token);
      } catch (Exception error) {
        AnalyticsLogger.logInternalError(this, "error_init_youtube_player", "youtube player cue exception", error.getMessage());
        Toast.makeText(this, R.string.player_cue_exception, Toast.LENGTH_LONG).show();
        finish();
      }
    }
  }

  @Override
  protected String getToken() {
    return getIntent().getStringExtra("token");
  }

  @Override
  protected YouTubePlayer.Provider getPlayerView() {
    // Uses the same view id as onCreate, so a restart after recovery targets the view created
    // there.
    return (YouTubePlayerView) findViewById(R.id.ytPlayer);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_youtube_player);

    YouTubePlayerView youTubeView = findViewById(R.id.ytPlayer);

    // Only exceptions thrown here are caught; failures reported later arrive through
    // onInitializationFailure.
    try {
      youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
    } catch (Exception error) {
      AnalyticsLogger.logInternalError(this, "error_init_youtube_player", "youTubeView initialize exception", error.getMessage());
      Toast.makeText(PlayerViewDemoActivity.this, R.string.player_init_exception, Toast.LENGTH_LONG).show();
      finish();
    }
  }
}
