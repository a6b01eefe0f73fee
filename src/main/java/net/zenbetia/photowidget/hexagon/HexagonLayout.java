/*
 * Grid whose every cell is a HexagonItem, as HexGrid and HexagonRenderer cast cells to that type.
 */
package net.zenbetia.photowidget.hexagon;

import android.graphics.Point;

import net.zenbetia.photowidget.layout.CellGrid;

public class HexagonLayout extends CellGrid {
    public HexagonLayout(Point size, int count) {
        super(size, count);
        for (int i = 0; i < cells.length; ++i) {
            cells[i] = new HexagonItem();
        }
    }
}
