/*
 * Holds a widget's pixel size for portrait and for landscape together with the orientation current
 * when it was built, and returns the matching size on request.
 */
package net.zenbetia.photowidget.widgets;

import android.content.res.Configuration;
import android.graphics.Point;

public class WidgetSizeInfo {
    public int orientation;
    public Point portraitSize;
    public Point landscapeSize;

    public WidgetSizeInfo(int orientation,
                          int portraitWidth, int portraitHeight,
                          int landscapeWidth, int landscapeHeight) {
        this.orientation = orientation;

        portraitSize = new Point(portraitWidth, portraitHeight);
        landscapeSize = new Point(landscapeWidth, landscapeHeight);
    }

    public Point getSize() {
        return getSize(orientation);
    }

    /**
     * Any orientation other than portrait, including undefined, returns the landscape size.
     */
    public Point getSize(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return portraitSize;
        }
        return landscapeSize;
    }

    public String describe() {
        // Order is portrait width, landscape width, landscape height, portrait height.
        return String.format("%s,%s,%s,%s", portraitSize.x, landscapeSize.x, landscapeSize.y, portraitSize.y);
    }
}
