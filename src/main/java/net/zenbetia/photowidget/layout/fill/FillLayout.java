/*
 * Gives every cell of the grid the same bounds, the grid's full area from the origin, so all cells
 * overlap.
 */
package net.zenbetia.photowidget.layout.fill;

import net.zenbetia.photowidget.layout.Cell;
import net.zenbetia.photowidget.layout.CellGrid;

public class FillLayout {

  public void layoutFill(CellGrid grid) {
    for (Cell cell : grid.getCells()) {
      cell.setBounds(0, 0, grid.getSize().x, grid.getSize().y);
    }
  }
}
