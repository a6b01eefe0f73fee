/*
 * Pairs the pixel size of the gallery canvas with one cell per photo; GalleryRenderer allocates
 * its bitmap from this size and draws photo i into cell i's rectangle.
 */
package net.zenbetia.photowidget.gallary;

import android.graphics.Point;

public class GalleryGrid {
    protected Point size;
    protected GalleryCell[] cells;

    public GalleryGrid(Point size, int photoCount) {
        this.size = size;
        cells = new GalleryCell[photoCount];
        for (int i = 0;i<cells.length;i++)
            cells[i] = new GalleryCell();
    }

    public Point getSize(){
        return size;
    }

    public GalleryCell[] getCells() {
        return cells;
    }
}
