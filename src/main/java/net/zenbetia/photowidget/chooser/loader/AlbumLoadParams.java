package net.zenbetia.photowidget.chooser.loader;

import android.content.Context;

/**
 * sourceIndex selects which stored photo source supplies the saved selection.
 */
public class AlbumLoadParams {
    public Context context;
    public int sourceIndex;

    public AlbumLoadParams(Context context, int sourceIndex) {
        this.context = context;
        this.sourceIndex = sourceIndex;
    }
}
