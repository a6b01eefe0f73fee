/*
 * A layout cell that holds a relative size, an order index and the rectangle it takes on the
 * output bitmap; the renderer draws into that rectangle.
 */
package net.zenbetia.photowidget.layout;

public class Cell {
    private double size;

    private AdjustableRect rect;
    private int depth;
    private int order = 0;

    public Cell() {
        this(1.0D, 0);
    }

    public Cell(double size, int order) {
        this.size = size;
        this.order = order;
        this.rect = new AdjustableRect();
    }

    public AdjustableRect getRect() {
        return rect;
    }

    public void setBounds(float left, float top, float width, float height) {
        // Takes a size, not edges: right is left plus width and bottom is top plus height.
        rect.set(left, top, width + left, height + top);
    }

    public void setRect(AdjustableRect rect) {
        this.rect = rect;
    }

    public double getSize() {
        return size;
    }

    @Override
    protected Object clone() {
        Cell result = new Cell(size, order);
        // The copy shares this cell's rect object, so a later change to its bounds shows in both
        // cells.
        result.setRect(rect);
        return result;
    }

    @Override
    public String toString() {
        return String.format("size:%s order:%s deepth:%s x:%s y:%s w:%s h:%s", size, order, depth, rect.left, rect.top, rect.right, rect.bottom);
    }
}
