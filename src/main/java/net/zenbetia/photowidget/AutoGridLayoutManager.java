/*
 * Grid layout manager whose span count is the screen width divided by the requested column width,
 * never less than 1.
 */
package net.zenbetia.photowidget;

import android.app.Activity;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;

public class AutoGridLayoutManager extends GridLayoutManager {

    public AutoGridLayoutManager(Activity context, int columnWidth) {
        super(context, 1);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        int calculatedColumnCount = width / columnWidth;

        DebugLog.logDebug("width: %s, height: %s, count: %s", width, height, calculatedColumnCount);

        // For example, width 1080 with columnWidth 300 gives 3 columns. A column wider than the
        // screen gives 0, which is raised to 1, and a columnWidth of 0 throws on the division
        // above.
        int columnsCount = calculatedColumnCount > 0 ? calculatedColumnCount : 1;
        setSpanCount(columnsCount);
    }
}
