/*
 * Turns raw MotionEvents into drag deltas and touch-start notifications for a GestureListener,
 * tracking up to two pointers. ACTION_DOWN records the primary pointer and reports its position.
 * Each one-finger ACTION_MOVE reports the movement since the previous event. After a second finger
 * lands, moves report onTwoFingerGesture instead of drags. Pointer-up, up and cancel clear tracked
 * ids and set state to 0, so no drags follow until the next ACTION_DOWN.
 */
package net.zenbetia.photowidget.cropping.editor;

import android.graphics.PointF;
import android.view.MotionEvent;

public class GestureHandler {

    private int state = 0; //0 none, 1 one touch, 2 two touches


    /**
     * When the second finger lands, first* holds the secondary pointer's position and second* the
     * primary's.
     */
    private float firstX, firstY, secondX, secondY;

    private GestureListener listener;
    private PointF lastTouch;
    private int primaryPointerId;
    private int secondaryPointerId;

    public GestureHandler(GestureListener listener) {
        this.listener = listener;
        this.primaryPointerId = -1;
        this.secondaryPointerId = -1;
    }

    /**
     * Angle in degrees from the line (x3,y3)-(x4,y4) to the line (x1,y1)-(x2,y2), folded into
     * [-180, 180]. Example: first line along +x (0°), second along +y (90°) gives -90.
     */
    private float angleBetween(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {

        float dA = (float) Math.atan2(y1 - y2, x1 - x2)
                    - (float) Math.atan2(y3 - y4, x3 - x4);

        dA =  (float) Math.toDegrees(dA) % 360;
        if (dA < -180.f) {
            dA += 360.0f;
        }
        if (dA > 180.f) {
            dA -= 360.0f;
        }
        return dA;
    }

    public interface GestureListener {
        void onDrag(PointF delta);
        void onTouchStart(PointF pos);
        void onTwoFingerGesture(GestureHandler handler);
    }

    public boolean handleTouch(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // The new pointer's id is taken from the action index. Both pointers' positions
                // are then read by id through findPointerIndex.
                secondaryPointerId = event.getPointerId(event.getActionIndex());

                secondX = event.getX(event.findPointerIndex(primaryPointerId));
                secondY = event.getY(event.findPointerIndex(primaryPointerId));
                firstX = event.getX(event.findPointerIndex(secondaryPointerId));
                firstY = event.getY(event.findPointerIndex(secondaryPointerId));

                state = 2;

                return true;
            }

            case MotionEvent.ACTION_DOWN: {
                primaryPointerId = event.getPointerId(event.getActionIndex());
                // The start point is stored as lastTouch, so the first move's delta is measured
                // from the touch-down.
                lastTouch = new PointF(event.getX(primaryPointerId), event.getY(primaryPointerId));

                listener.onTouchStart(lastTouch);     //notify
                state = 1;

                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                if (state == 2) {
                    // With either id cleared, the two-finger move is consumed without notifying
                    // the listener.
                    if (primaryPointerId == -1 || secondaryPointerId == -1) {
                        return true;
                    }

                    float x = event.getX(event.findPointerIndex(primaryPointerId));
                    float y = event.getY(event.findPointerIndex(primaryPointerId));

                    float x2 = event.getX(event.findPointerIndex(secondaryPointerId));
                    float y2 = event.getY(event.findPointerIndex(secondaryPointerId));

                    float angleOfRotation = angleBetween(firstX, firstY, secondX, secondY, x2, y2, x, y);

                    if (listener != null) {
                        listener.onTwoFingerGesture(this);
                    }
                } else if (state == 1) {
                    if (primaryPointerId != -1 && lastTouch != null) {
                        // The delta is the position of pointer index 0 minus the previous
                        // position. Example: last (100,200) and now (112,195) give (12,−5).
                        PointF newPos = new PointF(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                        if (listener != null) {
                            listener.onDrag(newPos);
                        }

                        // lastTouch advances on every move, so each delta is incremental rather
                        // than measured from touch start.
                        lastTouch = new PointF(event.getX(), event.getY());
                    }
                }

                return true;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Clears only the secondary id, whichever finger lifted. State is then set to 0
                // below.
                secondaryPointerId = -1;

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                primaryPointerId = -1;
                secondaryPointerId = -1;

                lastTouch = null;
                break;
            }

            case MotionEvent.ACTION_UP: {
                primaryPointerId = -1;
                lastTouch = null;
                break;
            }

            default:
                return true;
        }
        // Reached only from the pointer-up, cancel and up branches; every other branch has already
        // returned true.
        state = 0;
        return true;
    }
}
