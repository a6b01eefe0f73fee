/*
 * Holds one hexagon cell as six vertices and turns them into drawable outlines. setPoints must
 * come first: until six points are set, buildPath returns null, getRect returns an empty rectangle
 * and adjustSpacing returns unchanged. getRect takes its bounds from the straight-edged outline,
 * buildPath(0). The rounded-corner branch of buildPath and adjustSpacing both measure from that
 * rectangle's centre. adjustSpacing moves the stored points themselves, so it changes every later
 * getRect and buildPath result.
 */
package net.zenbetia.photowidget.hexagon;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.geometry.Point2D;
import net.zenbetia.photowidget.geometry.Vector;
import net.zenbetia.photowidget.layout.AdjustableRect;
import net.zenbetia.photowidget.layout.Cell;

public class HexagonItem extends Cell {
    /**
     * Vertices in order around the hexagon; adjustSpacing edits these PointF objects in place.
     */
    private List<PointF> points;

    /**
     * Mutates vector: once it is normalised and scaled, adding it to center gives the point at
     * distance radius from center in the vector's direction.
     */
    private static Point2D intersect(Vector vector, Point2D center, float radius) {
        vector.normalize();//normalize the vector's length to be 1
        vector.scale(radius);//scale to target radius
        return vector.add(center);
    }

    /**
     * Builds a point at distance radius from center along each of the two vectors getPair returns,
     * and returns whichever lies farther from basePoint.
     */
    private static Point2D intersectNearest(Vector vector, Point2D center, float radius, Point2D basePoint) {
        Vector[] vectors = vector.getPair();
        Vector v1 = vectors[0]; v1.normalize(); v1.scale(radius); Point2D p1 = v1.add(center);
        Vector v2 = vectors[1]; v2.normalize(); v2.scale(radius); Point2D p2 = v2.add(center);
        Vector bv1 = new Vector(basePoint, p1);
        Vector bv2 = new Vector(basePoint, p2);
        return bv1.length() > bv2.length() ? p1 : p2;
    }

    /**
     * Distance from vertex 0 to the bounds centre, scaled by an integer percent; a distance of 50
     * at 20 percent gives 10.
     */
    private float scaledRadius(int percent) {
        RectF rect = getRect();
        PointF p1 = points.get(0);
        return (float)Math.sqrt((p1.x - rect.centerX()) * (p1.x - rect.centerX()) + (p1.y - rect.centerY()) * (p1.y - rect.centerY())) * percent / 100;
    }

    public Path buildPath(int percent) {
        if (points == null || points.size() != 6) return null;
        Path path = new Path();
        final int angle = 60;
        // Rounded corners: each vertex is replaced by an arc of radius r. The arc's centre lies on
        // the line from the bounds centre to that vertex, pulled in to distance rectRadius - r.
        if (percent > 0) {
            RectF rect = getRect();
            float r = scaledRadius(percent);
            float rectLength = Math.max(rect.width(), rect.height());
            float rectRadius = rectLength / 2;
            for (int i = 0; i < points.size(); ++i) {
                PointF point = points.get(i);
                int pre = (i - 1 < 0 ? points.size() - 1 : i - 1);
                PointF prePoint = points.get(pre);
                int nxt = (i + 1 < points.size() ? i + 1 : 0);
                PointF nxtPoint = points.get(nxt);
                Point2D center = new Point2D(rect.centerX(), rect.centerY());

                Vector vt = new Vector(point.x - rect.centerX(), point.y - rect.centerY());
                //arc center
                Point2D port = intersect(vt, center, rectRadius - r);
                // The arc's end points lie at radius r from the arc centre, along the incoming and
                // outgoing edge directions. In each case the candidate farther from the bounds
                // centre is kept.
                Vector pv = new Vector(point.x - prePoint.x, point.y - prePoint.y);
                Point2D preInterPt = intersectNearest(pv, port, r, center);
                Vector nv = new Vector(nxtPoint.x - point.x, nxtPoint.y - point.y);
                Point2D nxtInterPt = intersectNearest(nv, port, r, center);

                DebugLog.logDebug("preInterPt: %s", preInterPt);
                DebugLog.logDebug("nxtInterPt: %s", nxtInterPt);
                // Only the first arc start needs moveTo; each later one is joined to the previous
                // arc by a straight edge.
                if (i == 0) {
                    path.moveTo(preInterPt.x, preInterPt.y);
                } else {//draw line between arcs
                    path.lineTo(preInterPt.x, preInterPt.y);
                }
                RectF arcRect = new RectF(port.x - r, port.y - r, port.x + r, port.y + r);
                Vector preInterVt = new Vector(port, preInterPt);
                float startAngle = preInterVt.angleTo(Vector.reference());
                // Each arc sweeps 60 degrees from the angle of its incoming end point, so the six
                // corners together turn a full 360 degrees.
                path.arcTo(arcRect, startAngle, angle);

            }
        } else {
            // A percent of 0 or less draws the plain hexagon. getRect depends on this branch not
            // calling getRect, which would otherwise recurse.
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); ++i) {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
            path.lineTo(points.get(0).x, points.get(0).y);
        }
        return path;
    }

    @Override
    public AdjustableRect getRect() {
        AdjustableRect rect = new AdjustableRect();
        Path path = buildPath(0);
        if (path != null)
            path.computeBounds(rect, false);
        return rect;
    }

    /**
     * Shrinks the hexagon toward its centre by percent of its radius, taken as half the larger
     * bounds side. A radius of 77 at 10 percent gives a spacing of round(7.7) = 8, so each vertex
     * moves to distance 69 from the centre along its own direction.
     */
    public HexagonItem adjustSpacing(float percent) {
        RectF rect = getRect();
        float radius = Math.max(rect.width(), rect.height()) / 2;
        float spacing = Math.round(radius * percent / 100);
        DebugLog.logDebug("spacing will be %s for hexagon items", spacing);
        // Also catches an empty rectangle, where spacing and radius are both 0.
        if (spacing >= radius) {
            DebugLog.logError("spacing is bigger than radius. spacing adjustment aborted.");
            return this;
        }
        if (spacing > 0) {
            // A second call shrinks again, since it starts from the already moved points.
            for (int i = 0; i < points.size(); ++i) {
                PointF point = points.get(i);
                Vector vt = new Vector(point.x - rect.centerX(), point.y - rect.centerY());
                Point2D pt = intersect(vt, new Point2D(rect.centerX(), rect.centerY()), radius - spacing);
                point.set(pt.x, pt.y);
            }
        }
        return this;
    }

    public void setPoints(List<PointF> points) {
        this.points = points;
    }
}
