/*
 * RectF with helpers for aspect ratio, in-place inset and conversion to an integer Rect;
 * GalleryRenderer uses it for cell bounds and for fit and crop rectangles.
 */
package net.zenbetia.photowidget.gallary;

import android.graphics.Rect;
import android.graphics.RectF;

import net.zenbetia.photowidget.AppLog;

public class MyRect extends RectF{
    public MyRect() {
    }

    public MyRect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    /**
     * Never below 1 for non-zero sides: 200x100 and 100x200 both give 2.
     */
    public double getAspectRatio(){
        return Math.max(width()/height(),height()/width());
    }


    /**
     * Finds the height a same-ratio rect would have with shrinkPercent less area, then insets
     * every edge by half the height difference: 100x100 at 19 gives area 8100, height 90, inset 5,
     * so 90x90.
     */
    public MyRect shrinkByPercent(int shrinkPercent){
        final float ratio = getRatio();
        float shrinkedHeight = (float) Math.sqrt(width()*height()*(1-((float)shrinkPercent)/100f)/ratio);
        shrink((height()-shrinkedHeight)/2);
        return this;
    }

    public void shrink(float by){
        // Leaves the rect unchanged when either side is not larger than twice the inset, so it
        // never inverts or collapses.
        if (right-left <= by*2 || bottom - top <= by*2){
            AppLog.warn("the rectangular is not bigger enough to shrink. no shrink applied.");
            return;
        }
        set(left+by,top+by,right-by,bottom-by);
    }

    public float getRatio(){
        return width()/height();
    }

    public Rect toRect(){
        return new Rect(Math.round(left),Math.round(top),Math.round(right),Math.round(bottom));
    }
}
