/*
 * An image view that hosts a CropOverlay. The overlay is created by the first setCropSettings
 * call; until then the view draws and handles touches as a plain image view. Once both a drawable
 * and the overlay exist, drawing and touch events go to the overlay, and crop changes come back
 * through notifyCropChanged to the one registered CropListener.
 */
package net.zenbetia.photowidget.cropping.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomCropEditView extends AppCompatImageView {
    private CropOverlay overlay;
    private CropListener callback;

    public CustomCropEditView(Context context) {
        super(context);
    }

    public CustomCropEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCropEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void notifyCropChanged(CropSettings settings) {
        // With no listener set, crop changes are dropped silently.
        if (callback != null) {
            callback.onCropChanged(settings);
        }
    }

    public void setCropSettings(CropSettings settings) {
        // Later calls reuse the same overlay and only replace its settings.
        if (overlay == null) {
            overlay = new CropOverlay(this);
        }
        overlay.applySettings(settings);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null && overlay != null) {
            overlay.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Corner pixel positions depend on the view size, so they are rebuilt whenever it changes.
        if (overlay != null) {
            overlay.updateCorners();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() != null && overlay != null) {
            // GestureHandler returns true for every event, so the overlay consumes the whole touch
            // sequence.
            return overlay.handleTouch(event);
        }
        return super.onTouchEvent(event);
    }

    public void setCallback(CropListener callback){
        this.callback = callback;
    }

    public interface CropListener {
        void onCropChanged(CropSettings crop);
    }
}
