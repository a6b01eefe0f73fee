package net.zenbetia.photowidget;

import android.util.Log;

/**
 * The app's logger: formats its message with String.format and writes it to Android's log.
 */
public class DebugLog {
    private static final String TAG = "PhotoWidget";

    public static void logDebug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void logError(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
