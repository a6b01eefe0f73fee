/*
 * Draws and edits a rectangular crop selection over the host image view. corners holds four points
 * in view pixels, in clockwise order from top-left: 0 top-left, 1 top-right, 2 bottom-right, 3
 * bottom-left. updateCorners builds them from the fractional CropSettings and the view size, and
 * toSettings converts them back by dividing by width and height. Touches arrive from the view
 * through GestureHandler: onTouchStart picks a corner handle or the body, and each onDrag moves
 * that target within the view and a 120 px minimum size, reports the new settings to the view and
 * redraws.
 */
package net.zenbetia.photowidget.cropping.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;

public class CropOverlay implements GestureHandler.GestureListener {
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureHandler gestureHandler;
    private final CustomCropEditView view;

    /**
     * Filled only by updateCorners. draw and hitTest read all four entries, so updateCorners must
     * have run first.
     */
    private PointF[] corners;
    /**
     * Points to the same array as corners, so the handles drawn and hit-tested are the crop
     * corners themselves.
     */
    private PointF[] activeCorners;

    /**
     * A null value makes updateCorners select the whole view.
     */
    private CropSettings settings;
    /**
     * Chosen at each touch start. Null means the touch missed both handles and body, and drags are
     * ignored.
     */
    private HitTarget hitTarget;



    CropOverlay(CustomCropEditView host) {
        this.view = host;
        this.gestureHandler = new GestureHandler(this);

        //setup paints
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(ContextCompat.getColor(view.getContext(), R.color.colorAccent));

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        borderPaint.setColor(ContextCompat.getColor(view.getContext(), R.color.colorAccent));
        maskPaint.setStyle(Paint.Style.FILL);

        maskPaint.setColor(Color.argb(100, 0, 0, 0));
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        corners = new PointF[4];
        activeCorners = corners;
    }

    private static float distance(PointF a, PointF b) {
        float dX = a.x - b.x;
        float dY = a.y - b.y;
        return (float)Math.sqrt(dX * dX + dY * dY);
    }

    /**
     * From KitKat on, a 2×2 px square around the touch is reduced by the selection path. An empty
     * remainder means the square lies wholly inside. Older versions test the path's bounding box,
     * which equals the selection because the edits keep it an axis-aligned rectangle.
     */
    private boolean isInsideSelection(float touchX, float touchY) {
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Path selectionPath = buildSelectionPath();
            Path touchArea = new Path();
            touchArea.moveTo(touchX, touchY);

            RectF touchRect = new RectF(touchX - 1, touchY - 1,
                    touchX + 1, touchY + 1);
            touchArea.addRect(touchRect, Path.Direction.CW);
            touchArea.op(selectionPath, Path.Op.DIFFERENCE);

            return touchArea.isEmpty();
        } else {
            RectF bounds = getSelectionBounds();
            return bounds.contains(touchX, touchY);
        }
    }

    /**
     * Fills a view-sized bitmap with the translucent black mask, then draws the selection with a
     * CLEAR-mode paint to cut a transparent hole. A new bitmap is made on each draw.
     */
    private Bitmap createMaskBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(maskPaint);
        canvas.drawPath(buildSelectionPath(), clearPaint);
        return bitmap;
    }

    private RectF getSelectionBounds() {
        Path selectionPath = buildSelectionPath();
        RectF rect = new RectF();
        selectionPath.computeBounds(rect, true);
        return rect;
    }

    /**
     * Corners are tested first, within 60 px, which is wider than the 40 px drawn handle. A touch
     * near a corner therefore grabs that corner even though it also lies inside the body.
     */
    private HitTarget hitTest(PointF touch) {
        for (int i = 0; i < activeCorners.length; i++) {
            if (distance(activeCorners[i], touch) <= 60) {
                return new HitTarget(HitType.CLICKABLE, i);
            }
        }
        if (isInsideSelection(touch.x, touch.y)) {
            return new HitTarget(HitType.BODY, null);
        }
        return null;
    }

    /**
     * Corner 0 gives left and top, corner 2 gives right and bottom. Example: in a 1000×500 view,
     * corners (100,50) and (900,450) give left 0.1, top 0.1, right 0.9, bottom 0.9.
     */
    private CropSettings toSettings() {
        final int w = view.getWidth();
        final int h = view.getHeight();
        final CropSettings crop = new CropSettings();
        crop.left = corners[0].x / w;
        crop.top = corners[0].y / h;
        crop.right = corners[2].x / w;
        crop.bottom = corners[2].y / h;
        return crop;
    }

    private Path buildSelectionPath() {
        Path selectionPath = new Path();
        selectionPath.moveTo(corners[0].x, corners[0].y);
        selectionPath.lineTo(corners[1].x, corners[1].y);
        selectionPath.lineTo(corners[2].x, corners[2].y);
        selectionPath.lineTo(corners[3].x, corners[3].y);
        selectionPath.close();
        return selectionPath;
    }

    /**
     * Scales the fractions by the current size. Example: left 0.25 in an 800 px wide view puts
     * corners 0 and 3 at x = 200. Each corner is replaced with a new PointF.
     */
    void updateCorners() {
        final float w = view.getWidth();
        final float h = view.getHeight();

        if (this.settings == null) {
            this.corners[0] = new PointF(0,0);
            this.corners[1] = new PointF(w,0);
            this.corners[2] = new PointF(w,h);
            this.corners[3] = new PointF(0,h);
        } else {
            this.corners[0] = new PointF(settings.left * w, settings.top * h);
            this.corners[1] = new PointF(settings.right * w, settings.top * h);
            this.corners[2] = new PointF(settings.right * w, settings.bottom * h);
            this.corners[3] = new PointF(w * settings.left, h * settings.bottom);
        }

        view.invalidate();
    }

    void draw(Canvas canvas) {
        canvas.drawBitmap(createMaskBitmap(), 0, 0, null);
        canvas.drawPath(buildSelectionPath(), borderPaint);
        for (PointF point : this.activeCorners )
        {
            // Each handle is a 40 px radius filled circle.
            canvas.drawCircle(point.x, point.y, 40, handlePaint);
        }
    }

    boolean handleTouch(MotionEvent event) {
        return gestureHandler.handleTouch(event);
    }

    @Override
    public void onTouchStart(PointF pos) {
        hitTarget = hitTest(pos);
    }

    @Override
    public void onDrag(PointF delta) {
        if (hitTarget == null) return;

        final int w = view.getWidth();
        final int h = view.getHeight();

        float dX = delta.x;
        float dY = delta.y;
        switch (hitTarget.type) {
            // Moves the whole box. Left and right come from corners 0 and 1, top and bottom from
            // corners 0 and 2, which holds while the selection stays an axis-aligned rectangle.
            case BODY: {
                float cL = corners[0].x;
                float cR = corners[1].x;
                float cT = corners[0].y;
                float cB = corners[2].y;

                // The delta is clamped so the box stops at the view edge without changing size.
                // Example: left at 10 with dX of -30 becomes dX of -10, and the box lands at x =
                // 0.
                if (cL + dX < 0) {
                    dX = -cL;
                } else if (cR + dX > w) {
                    dX = w - cR;
                }

                if (cT + dY < 0) {
                    dY = -cT;
                } else if (cB + dY > h) {
                    dY = h - cB;
                }

                DebugLog.logDebug("cX:%s cY:%s",
                        dX, dY
                );

                // All four corners shift by the same clamped delta, keeping the shape.
                for (PointF corner : corners) {
                    corner.set(corner.x + dX, corner.y + dY);
                }
                view.notifyCropChanged(toSettings());
                break;
            }
            case CLICKABLE: {
                // For CLICKABLE targets hitTest always stores the corner number as a boxed
                // Integer.
                int cornerIndex = (Integer) hitTarget.index;
                // This first clamp keeps the dragged corner inside the view. The minimum-size
                // clamps below run afterwards.
                if (corners[cornerIndex].x + dX < 0) {
                    dX = -corners[cornerIndex].x;
                } else if (corners[cornerIndex].x + dX > w) {
                    dX = w - corners[cornerIndex].x;
                }
                if (corners[cornerIndex].y + dY < 0) {
                    dY = -corners[cornerIndex].y;
                } else if (corners[cornerIndex].y + dY > h) {
                    dY = h - corners[cornerIndex].y;
                }
                // Smallest selection width and height, in view pixels.
                final int minWidth = 120;
                final int minHeight = 120;

                switch (cornerIndex) {
                    case 0:
                        // For the top-left corner, dX is cut back so the width to corner 1 stays
                        // at least 120. Example: corner 0 at x 500, corner 1 at x 650, dX +100
                        // leaves a width of 50, so dX becomes 650 − 120 − 500 = 30. dY is treated
                        // the same way against corner 3.
                        dX = corners[1].x - (corners[0].x + dX) < minWidth ? (corners[1].x - minWidth - corners[0].x) : dX;
                        dY = corners[3].y - (corners[0].y + dY) < minHeight ? (corners[3].y - minHeight - corners[0].y) : dY;
                        corners[cornerIndex].set(corners[cornerIndex].x + dX, corners[cornerIndex].y + dY);

                        // The corners that share an edge with the dragged one follow it: the
                        // top-right takes the new top and the bottom-left the new left, so the
                        // selection stays a rectangle.
                        corners[1].set(corners[1].x, corners[cornerIndex].y);
                        corners[3].set(corners[cornerIndex].x, corners[3].y);
                        view.notifyCropChanged(toSettings());

                        break;
                    case 1:
                        // For the top-right corner, the width is measured from corner 0 and the
                        // height to corner 2. Corner 0 then takes the new top and corner 2 the new
                        // right.
                        dX = (corners[1].x + dX - corners[0].x) < minWidth ? corners[0].x + minWidth - corners[1].x : dX;
                        dY = (corners[2].y - (corners[1].y + dY)) < minHeight ? corners[2].y - minHeight - corners[1].y : dY;
                        corners[cornerIndex].set(corners[cornerIndex].x + dX, corners[cornerIndex].y + dY);

                        corners[0].set(corners[0].x, corners[cornerIndex].y);
                        corners[2].set(corners[cornerIndex].x, corners[2].y);
                        view.notifyCropChanged(toSettings());

                        break;
                    case 2:
                        // For the bottom-right corner, the width is measured from corner 3 and the
                        // height from corner 1. Those two corners then take the new right and
                        // bottom.
                        dX = (corners[2].x + dX - corners[3].x) < minWidth ? corners[3].x + minWidth - corners[2].x : dX;
                        dY = (corners[2].y + dY - corners[1].y) < minHeight ? corners[1].y + minHeight - corners[2].y : dY;

                        corners[cornerIndex].set(corners[cornerIndex].x + dX, corners[cornerIndex].y + dY);
                        corners[1].set(corners[cornerIndex].x, corners[1].y);
                        corners[3].set(corners[3].x, corners[cornerIndex].y);
                        view.notifyCropChanged(toSettings());

                        break;
                    case 3:
                        // For the bottom-left corner, the width is measured to corner 2 and the
                        // height from corner 0. Corner 0 then takes the new left and corner 2 the
                        // new bottom.
                        dX = corners[2].x - (corners[3].x + dX) < minWidth ?
                                (corners[2].x - minWidth - corners[3].x) : dX;
                        dY = corners[3].y + dY - corners[0].y < minHeight ?
                                (corners[0].y + minHeight - corners[3].y) : dY;

                        corners[cornerIndex].set(corners[cornerIndex].x + dX, corners[cornerIndex].y + dY);

                        corners[0].set(corners[cornerIndex].x, corners[0].y);
                        corners[2].set(corners[2].x, corners[cornerIndex].y);
                        view.notifyCropChanged(toSettings());
                        break;
                    default:
                        view.notifyCropChanged(toSettings());
                        break;
                }
                break;
            }
        }
        // Redraws for either target type after the corners have moved.
        view.invalidate();
    }

    @Override
    public void onTwoFingerGesture(GestureHandler handler) {
    }

    enum HitType {
        CLICKABLE,
        BODY
    }
    /**
     * index is the corner number for CLICKABLE and null for BODY.
     */
    static class HitTarget {
        HitType type;
        Object index;

        HitTarget(HitType type, Object index) {
            this.type = type;
            this.index = index;
        }
    }

    /**
     * Stores the settings but leaves corners unchanged. They are rebuilt from these settings at
     * the next updateCorners, which the view calls on a size change.
     */
    void applySettings(CropSettings settings) {
        this.settings = settings;
        view.invalidate();
    }
}
