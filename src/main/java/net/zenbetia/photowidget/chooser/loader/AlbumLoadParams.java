package net.zenbetia.photowidget.chooser.loader;

import android.content.Context;

/**
 * The widget whose stored photo source supplies the saved selection.
 */
public class AlbumLoadParams {
    public Context context;
    public int widgetId;

    public AlbumLoadParams(Context context, int widgetId) {
        this.context = context;
        this.widgetId = widgetId;
    }
}
