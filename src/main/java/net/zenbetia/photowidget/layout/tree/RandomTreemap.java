/*
 * Builds a grid whose cells carry random weights, sorted largest first and scaled to areas, as
 * input for a treemap layout.
 */
package net.zenbetia.photowidget.layout.tree;

import android.graphics.Point;

import java.util.Arrays;
import java.util.Comparator;

import net.zenbetia.photowidget.Utils;
import net.zenbetia.photowidget.layout.Cell;
import net.zenbetia.photowidget.layout.CellGrid;

public class RandomTreemap extends CellGrid {
  public RandomTreemap(Point size, int maxIcons) {
    super(size, maxIcons);

    Integer[] cellSizes = new Integer[maxIcons];
    for (int i = 0; i < cellSizes.length; i++)
      cellSizes[i] = Utils.randomBetween(6, 10);

    Arrays.sort(cellSizes, new Comparator<Integer>() {
      public int compare(Integer c1, Integer c2) {
        return (c2 - c1);
      }
    });

    double containerSize = size.x * size.y;
    double totalWeight = 0;

    for (int i = 0; i < cellSizes.length; i++)
      totalWeight += cellSizes[i];

    // Each size is its weight's share of the container area, so the sizes sum to size.x * size.y.
    // Weights 10, 8 and 6 in 240000 give 100000, 80000 and 60000.
    for (int i = 0; i < cells.length; i++)
      cells[i] = new Cell((containerSize / totalWeight) * cellSizes[i], 0);
  }
}
