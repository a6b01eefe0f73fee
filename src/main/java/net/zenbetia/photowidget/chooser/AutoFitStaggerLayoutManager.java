package net.zenbetia.photowidget.chooser;

import android.app.Activity;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Staggered twin of AutoGridLayoutManager: as many columns of itemSize px as the screen width
 * holds, at least one.
 */
public class AutoFitStaggerLayoutManager extends StaggeredGridLayoutManager {

    public AutoFitStaggerLayoutManager(Activity context, int itemSize) {
        super(1, VERTICAL);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setSpanCount(Math.max(displayMetrics.widthPixels / itemSize, 1));
    }
}
