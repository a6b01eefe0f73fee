/*
 * Picks row and column counts for a photo grid and places square cells in it. The Context form of
 * gridSize screens out bad sizes and fixed counts, then turns area into a cell count for the
 * two-argument form.
 */
package net.zenbetia.photowidget.layout.grid;

import android.content.Context;
import android.graphics.Point;

import net.zenbetia.photowidget.AnalyticsLogger;
import net.zenbetia.photowidget.layout.CellGrid;

public class GridSizer {
  public static int[] gridSize(
      Context context, Point size,
      int count, boolean fix, int cols, int rows) {

    if (size.x <= 0 || size.y <= 0) {
      AnalyticsLogger.logGridCalculateError(
          context, "circle_grid", size.x, size.y, count, fix, cols, rows);
      return new int[] { 1, 1 };
    }

    if (fix && cols > 0 && rows > 0)
      return new int[] { rows, cols };

    // One cell per 90000 square pixels, rounded, at least 1 and then capped at count: 600x450
    // gives 3.
    int maxX = Math.round(((size.x * size.y) / 90000f));
    int x = Math.min((maxX > 0 ? maxX : 1), count);

    return gridSize(size, x);
  }

  public static int[] gridSize(Point size, int maxIcons) {
    float side = (float) Math.sqrt((double) (size.x * size.y) / maxIcons);
    float x = size.x / side, y = size.y / side;

    // For 400x300 and 4 icons, side is about 173, which gives nX 1 and nY 3. Since 3 is short of
    // 4, nX becomes 2 and {3, 2} is returned.
    int nX = size.y > size.x ? (int) y + 1 : (int) y,
        nY = size.y > size.x ? (int) x : (int) x + 1;

    if (nX * nY < maxIcons)
      if (size.y > size.x)
        nY++;
      else
        nX++;

    return new int[] { nY, nX };
  }

  public void fitGrid(CellGrid g, int cols, int rows) {
    // Uses the largest square side that fits. The block is centered and filled row by row until
    // the cells run out.
    float targetCellSize = Math.min(g.getSize().x / (float) cols, g.getSize().y / (float) rows);

    float yStart = (g.getSize().y - rows * targetCellSize) / 2,
        xStart = (g.getSize().x - cols * targetCellSize) / 2;

    int i = 0;
    for (int y = 0; y < rows; y++) {
      float yPos = y * targetCellSize + yStart;
      for (int x = 0; x < cols; x++) {
        float xPos = x * targetCellSize + xStart;
        if (i < g.getCells().length) {
          g.getCells()[i++].setBounds(xPos, yPos, targetCellSize, targetCellSize);
        }
      }
    }
  }
}
