package net.zenbetia.photowidget.geometry;

/**
 * A 2D vector in view coordinates, where y grows downwards.
 */
public class Vector {
    public float x;
    public float y;

    public Vector(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The vector from one point to another.
     */
    public Vector(Point2D from, Point2D to) {
        this(to.x - from.x, to.y - from.y);
    }

    /**
     * The x axis, from which angles are measured.
     */
    public static Vector reference() {
        return new Vector(1, 0);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Scales to length 1; a zero vector stays zero.
     */
    public void normalize() {
        float length = length();
        if (length > 0) {
            x /= length;
            y /= length;
        }
    }

    public void scale(float factor) {
        x *= factor;
        y *= factor;
    }

    /**
     * The point this vector reaches from the given point.
     */
    public Point2D add(Point2D point) {
        return new Point2D(point.x + x, point.y + y);
    }

    /**
     * The two perpendiculars of this vector, turned a quarter either way.
     */
    public Vector[] getPair() {
        return new Vector[]{new Vector(-y, x), new Vector(y, -x)};
    }

    /**
     * The angle in degrees from the other vector to this one, clockwise on screen as Path.arcTo
     * measures it.
     */
    public float angleTo(Vector other) {
        return (float) Math.toDegrees(Math.atan2(y, x) - Math.atan2(other.y, other.x));
    }
}
