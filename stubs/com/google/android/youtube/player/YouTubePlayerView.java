/*
 * Extends TextView and shows text, whereas the real view is a ViewGroup that plays the video.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the YouTube player service's player view, which is not rebuilt here. Like the
 * service, it needs the YouTube app on the device: without it, initialization fails with
 * SERVICE_MISSING. Otherwise the listener gets a player whose cued video code this view shows.
 */
public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {
    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The developer key is ignored here, while the real service checks it and can fail
        // initialisation over it.
        try {
            getContext().getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
            return;
        }
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void cueVideo(String videoId) {
                setText(videoId);
            }
        }, false);
    }
}
