/*
 * A RectF with aspect-ratio helpers, centred in-place shrinking and rounding to an integer Rect,
 * used for cell and draw rectangles.
 */
package net.zenbetia.photowidget.layout;

import android.graphics.Rect;
import android.graphics.RectF;

import net.zenbetia.photowidget.DebugLog;

public class AdjustableRect extends RectF {

    public AdjustableRect() {
    }

    public AdjustableRect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public double getMaxAspect() {
        // Uses float division, so a 200x100 rect gives 2, and a zero side gives Infinity or NaN
        // instead of throwing.
        return Math.max(width() / height(), height() / width());
    }

    /**
     * percent is the share of area to remove. For a 100x100 rect with 19, the target area is 8100,
     * the height 90 and the margin 5, giving 90x90.
     */
    public AdjustableRect shrinkToPercentArea(int percent) {
        float factor = 1 - ((float) percent / 100);
        float targetSize = factor * width() * height();
        float targetHeight = (float) Math.sqrt(targetSize / getAspectRatio());
        shrink((height() - targetHeight) / 2f);
        return this;
    }

    public void shrink(float equalMargin) {
        // A margin that would leave no width or height is logged and changes nothing.
        if (right - left <= equalMargin * 2 || bottom - top <= equalMargin * 2) {
            DebugLog.logError("the rectangular is not bigger enough to shrink. no shrink applied.");
        } else {
            set(left + equalMargin, top + equalMargin, right - equalMargin, bottom - equalMargin);
        }
    }

    public float getAspectRatio() {
        return width() / height();
    }

    public Rect toRect() {
        return new Rect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }
}
