/*
 * A fixed number of default cells plus the pixel size of the output; the array is returned as is,
 * so callers lay out the cells in place.
 */
package net.zenbetia.photowidget.layout;

import android.graphics.Point;

public class CellGrid {
    protected Cell[] cells;
    protected Point size;

    public CellGrid(Point size, int length) {
        this.size = size;
        this.cells = new Cell[length];

        for(int i = 0; i < cells.length; ++i) {
            cells[i] = new Cell();
        }

    }

    public Point getSize() {
        return size;
    }

    public Cell[] getCells() {
        return cells;
    }
}
