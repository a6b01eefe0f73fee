/*
 * Holds one photo slot of a gallery grid: a size weight, an order value and the rectangle a
 * renderer reads to place the photo. Bounds are given as origin plus width and height and stored
 * as edges.
 */
package net.zenbetia.photowidget.gallary;

public class GalleryCell {
    private double size = 0;
    private MyRect rect;
    private int depth;
    private int order = 0;

    /**
     * The default slot has size 1 and order 0; GalleryGrid fills its array with these.
     */
    public GalleryCell() {
        this(1d,0);
    }

    public GalleryCell(double size,int order) {
        this.size = size;
        this.order = order;
        rect = new MyRect();
    }

    public MyRect getRect() {
        return rect;
    }

    public void setBounds(float x,float y,float w,float h){
        rect.set(x,y,x+w,y+h);
    }

    public void setRect(MyRect rect){
        this.rect = rect;
    }

    public double getSize() {
        return size;
    }

    @Override
    protected Object clone() {
        // The copy is given the same MyRect object, so an in-place shrink on one cell's rect also
        // moves the other's.
        GalleryCell cell = new GalleryCell(size, order);
        cell.setRect(rect);
        return cell;
    }

    @Override
    public String toString() {
        return String.format("size:%s order:%s deepth:%s x:%s y:%s w:%s h:%s",size,order,depth,rect.left,rect.top,rect.right,rect.bottom);
    }

}
