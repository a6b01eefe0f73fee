/*
 * Lays cells out as a squarified treemap. Cells are sorted largest first, and a row along the
 * container's shorter side grows one cell at a time while that lowers its worst aspect ratio. The
 * row is then fixed, and the leftover rectangle is filled the same way.
 */
package net.zenbetia.photowidget.layout.tree;

import android.graphics.Point;

import net.zenbetia.photowidget.layout.AdjustableRect;
import net.zenbetia.photowidget.layout.Cell;
import net.zenbetia.photowidget.layout.CellGrid;

public class TreemapLayout {

  /**
   * Index of the last cell in the row being grown. Nested squarifyRange calls overwrite it, and
   * that ends the caller's loop.
   */
  private int cursor = 0;

  public static int computeCellCount(Point size, int maxCells, boolean fix, int count) {
    if (fix && count > 0)
      return Math.min(maxCells, count);

    // Otherwise one cell per 90000 square pixels, rounded, and at least 1: 600x450 gives 3.
    int maxCount = Math.round(((size.x * size.y) / 90000f));
    return (maxCount <= 0 ? 1 : Math.min(maxCells, maxCount));
  }

  /**
   * Quicksort of cells[begin..end] by getSize, largest first, around the middle pivot.
   */
  private void sortByWeight(Cell[] cells, int begin, int end) {
    int l = begin;
    int r = end;

    double pivot = cells[begin + (end - begin) / 2].getSize();

    while (l <= r) {
      while (cells[l].getSize() > pivot)
        l++;
      while (cells[r].getSize() < pivot)
        r--;

      if (l <= r) {
        Cell t = cells[l];
        cells[l] = cells[r];
        cells[r] = t;
        l++;
        r--;
      }
    }

    // Recursive case
    if (begin < r)
      sortByWeight(cells, begin, r);
    if (l < end)
      sortByWeight(cells, l, end);
  }

  private Cell[] sortedCopy(Cell[] rects) {
    // Empty input gives null. squarify then passes end -1, so squarifyRange returns at once.
    if (rects == null || rects.length == 0)
      return null;

    Cell[] rs = new Cell[rects.length];
    System.arraycopy(rects, 0, rs, 0, rects.length);

    sortByWeight(rs, 0, rs.length - 1);

    return rs;
  }

  public static float sumWeights(Cell[] rects, int begin, int end) {
    float sum = 0;

    for (int i = begin; i <= end; i++)
      sum += rects[i].getSize();

    return sum;
  }

  public double worstRatio(Cell[] rects, int begin, int end, AdjustableRect container) {
    // Starts at the smallest positive double, so any positive aspect replaces it. The call to
    // placeRow leaves the tried row's rectangles set.
    double maxRatio = Double.MIN_VALUE;

    placeRow(rects, begin, end, container);

    for (int i = begin; i <= end; i++) {
      if (rects[i].getRect().getMaxAspect() > maxRatio)
        maxRatio = rects[i].getRect().getMaxAspect();
    }

    return maxRatio;
  }

  public void layoutTreemap(CellGrid grid) {
    AdjustableRect container = new AdjustableRect(0, 0, grid.getSize().x, grid.getSize().y);
    squarify(grid.getCells(), container);
  }

  public void squarify(Cell[] rects, AdjustableRect container) {
    squarifyRange(sortedCopy(rects), 0, rects.length - 1, container);
  }

  public void squarifyRange(Cell[] worstRects, int begin, int end, AdjustableRect container) {
    if (begin > end)
      return;
    else if (begin == end) {
      worstRects[begin].setRect(container);
    }

    cursor = begin;
    while (cursor < end) {
      double currentWorst = worstRatio(worstRects, begin, cursor, container);
      double nextWorst = worstRatio(worstRects, begin, cursor + 1, container);

      // Growing the row helps, so the next cell is taken. If cursor reaches end this way, the last
      // worstRatio call has already placed cells begin..end.
      if (currentWorst > nextWorst) {
        cursor++;
      } else {
        AdjustableRect remaining = placeRow(worstRects, begin, cursor, container);
        // Fixes the row without the next cell and recurses into the leftover rectangle. The nested
        // call leaves cursor at end.
        squarifyRange(worstRects, cursor + 1, end, remaining);
      }
    }
  }

  public AdjustableRect placeRow(Cell[] rects, int begin, int end, AdjustableRect container) {
    boolean horizontal = (container.width() > container.height());
    float containerContentSize = container.width() * container.height();
    float totalWeight = sumWeights(rects, begin, end);
    // Sizes are areas, so this is the row's share of the container: a row total of 30000 in
    // 300x200 gives 0.5.
    float weightedSize = totalWeight / containerContentSize;

    float offset = 0;
    for (int i = begin; i <= end; i++) {
      AdjustableRect r = new AdjustableRect();
      float normalizedWeight = (float) (rects[i].getSize() / totalWeight);

      // A wider container gets a column on its left, as wide as that share, with cells stacked
      // down it by size. Otherwise the row runs across the top.
      if (horizontal) {
        r.left = container.left;
        r.top = (int) (container.top + (container.height() * offset));
        r.right = r.left + container.width() * weightedSize;
        r.bottom = r.top + container.height() * normalizedWeight;
      } else {
        r.left = container.left + (container.width() * offset);
        r.top = container.top;
        r.right = r.left + (container.width() * normalizedWeight);
        r.bottom = r.top + (container.height() * weightedSize);
      }

      rects[i].setRect(r);
      offset += normalizedWeight;
    }

    // The rest of the container, beside the placed row
    if (horizontal) {
      // The leftover rectangle starts past the row and keeps the container's far edges.
      float left = container.left + (container.width() * weightedSize);
      return new AdjustableRect(
          left,
          container.top,
          container.width() + left - (container.width() * weightedSize),
          container.height() + container.top);
    }

    float top = container.top + (container.height() * weightedSize);
    return new AdjustableRect(
        container.left,
        top,
        container.width() + container.left,
        container.height() + top - (container.height() * weightedSize));

  }
}
