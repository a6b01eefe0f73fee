package net.zenbetia.photowidget.imaging;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to exactly the width and height given, so it fills its cell (scale type "2").
 */
public class BitmapProcessor {

    public static DecodeResult process(DecodeParams.Builder params, Bitmap bitmap) {
        return new DecodeResult(Bitmap.createScaledBitmap(bitmap, Math.max(params.width, 1), Math.max(params.height, 1), true));
    }
}
