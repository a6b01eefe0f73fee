package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stand-in for the ad network's native ad loader, which is not rebuilt here: there is no ad to
 * give, so every load reports "no fill" to the failure callback, on the main thread as a network
 * answer would arrive.
 */
public class AdLoader {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Callback callback;

    public AdLoader(Callback callback) {
        this.callback = callback;
    }

    /**
     * Takes no ad request, unlike the real loadAd, which takes an AdRequest.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public interface Callback {
        void onAdLoaded(UnifiedNativeAd ad);

        void onAdFailedToLoad(int errorCode);
    }
}
