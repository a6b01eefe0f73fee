package net.zenbetia.photowidget.layout.column;

import net.zenbetia.photowidget.layout.CellGrid;

/**
 * Grid arrangement: equal cells covering the whole widget, filled row by row.
 */
public class ColumnLayout {

    public void layoutItems(CellGrid grid, int cols, int rows) {
        float cellWidth = grid.getSize().x / (float) cols;
        float cellHeight = grid.getSize().y / (float) rows;
        // Slots beyond the cell count stay empty.
        for (int i = 0; i < grid.getCells().length && i < cols * rows; i++) {
            grid.getCells()[i].setBounds((i % cols) * cellWidth, (i / cols) * cellHeight, cellWidth, cellHeight);
        }
    }
}
