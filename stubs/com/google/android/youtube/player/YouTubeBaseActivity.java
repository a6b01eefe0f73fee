package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube player service's base activity, which is not rebuilt here: a plain
 * activity that hosts a YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
