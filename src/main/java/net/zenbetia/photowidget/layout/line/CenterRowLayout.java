/*
 * Gives every cell the same bounds: the largest square that fits, centered along the longer side.
 * For 300x500 that is offset 100 and side 300.
 */
package net.zenbetia.photowidget.layout.line;

import net.zenbetia.photowidget.layout.Cell;
import net.zenbetia.photowidget.layout.CellGrid;

public class CenterRowLayout {
  public void layout(CellGrid grid) {
    int width = grid.getSize().x;
    int height = grid.getSize().y;

    if (width <= height) {
      // Full-width square, centered vertically
      int offset = (height - width) / 2;

      for (Cell cell : grid.getCells()) {
        cell.setBounds(0, offset, width, width);
      }
    } else {
      // Full-height square, centered horizontally
      int offset = (width - height) / 2;

      for (Cell cell : grid.getCells()) {
        cell.setBounds(offset, 0, height, height);
      }
    }
  }
}
