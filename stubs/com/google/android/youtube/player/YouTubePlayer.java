/*
 * Declares only cueVideo; the real player also loads, plays, pauses and seeks.
 */
package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player service's player, which is not rebuilt here (see
 * YouTubePlayerView): it takes the video to cue.
 */
public interface YouTubePlayer {

    void cueVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
