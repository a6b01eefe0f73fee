package net.zenbetia.photowidget.imaging;

import android.graphics.Bitmap;

public class DecodeResult {
    public final Bitmap bitmap;

    DecodeResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
