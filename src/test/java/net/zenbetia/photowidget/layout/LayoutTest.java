/*
 * Checks the geometry of each photo arrangement on a 400 x 300 widget. Every layout must give
 * cells with positive size that lie inside the widget, the treemap must cover the widget's area,
 * and the column layout must cut equal cells filled row by row. The sizing helpers must choose
 * grid dimensions that hold the photo count or return the custom size. A last check keeps a
 * rounded hexagon path within its cell.
 */
package net.zenbetia.photowidget.layout;

import static org.junit.Assert.*;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import net.zenbetia.photowidget.hexagon.HexGrid;
import net.zenbetia.photowidget.hexagon.HexagonItem;
import net.zenbetia.photowidget.hexagon.HexagonLayout;
import net.zenbetia.photowidget.layout.column.ColumnLayout;
import net.zenbetia.photowidget.layout.fill.FillLayout;
import net.zenbetia.photowidget.layout.grid.GridSizer;
import net.zenbetia.photowidget.layout.hex.HexLayout;
import net.zenbetia.photowidget.layout.line.CenterRowLayout;
import net.zenbetia.photowidget.layout.tree.RandomTreemap;
import net.zenbetia.photowidget.layout.tree.TreemapLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutTest {
    private static final Point SIZE = new Point(400, 300);

    /**
     * Each cell must have positive width and height. It is then inset by 0.01 on every side, so a
     * cell ending on the widget edge, give or take float rounding, still counts as inside.
     */
    private static void assertInside(CellGrid grid) {
        RectF widget = new RectF(0, 0, grid.getSize().x, grid.getSize().y);
        for (Cell cell : grid.getCells()) {
            RectF rect = cell.getRect();
            assertTrue(rect + " in " + widget, rect.width() > 0 && rect.height() > 0);
            rect.inset(0.01f, 0.01f);
            assertTrue(rect + " in " + widget, widget.contains(rect));
        }
    }

    @Test
    public void everyArrangementKeepsItsCellsInsideTheWidget() {
        CellGrid fill = new CellGrid(SIZE, 3);
        new FillLayout().layoutFill(fill);
        assertInside(fill);

        RandomTreemap treemap = new RandomTreemap(SIZE, 5);
        new TreemapLayout().layoutTreemap(treemap);
        assertInside(treemap);
        float area = 0;
        for (Cell cell : treemap.getCells()) {
            area += cell.getRect().width() * cell.getRect().height();
        }
        // Cell areas must add up to 400 x 300 = 120000 within 1%, so the five treemap cells cover
        // the whole widget.
        assertEquals(400 * 300, area, 400 * 300 * 0.01);

        CellGrid row = new CellGrid(SIZE, 2);
        new CenterRowLayout().layout(row);
        assertInside(row);

        CellGrid circles = new CellGrid(SIZE, 5);
        new GridSizer().fitGrid(circles, 3, 2);
        assertInside(circles);

        HexagonLayout hexagon = new HexagonLayout(SIZE, 1);
        new HexLayout().layoutHex(hexagon);
        assertInside(hexagon);

        HexagonLayout beehive = new HexagonLayout(SIZE, 7);
        // The product of columns and rows must have room for all 7 items before they are laid out.
        int[] grid = HexGrid.computeHexGridSize(SIZE, 7);
        assertTrue(grid[0] * grid[1] >= 7);
        new HexGrid().layoutItems(beehive, grid[0], grid[1]);
        assertInside(beehive);
    }

    @Test
    public void gridCellsAreEqualAndFilledRowByRow() {
        CellGrid grid = new CellGrid(SIZE, 5);
        // Five cells in 3 columns by 2 rows on 400 x 300 are each 400/3 wide and 150 tall. Cell 2
        // ends the first row at the right edge, and cell 4 is the middle of the second row. Each
        // rect is copied before comparison.
        new ColumnLayout().layoutItems(grid, 3, 2);
        assertEquals(new RectF(0, 0, 400 / 3f, 150), new RectF(grid.getCells()[0].getRect()));
        assertEquals(new RectF(800 / 3f, 0, 400, 150), new RectF(grid.getCells()[2].getRect()));
        assertEquals(new RectF(400 / 3f, 150, 800 / 3f, 300), new RectF(grid.getCells()[4].getRect()));
    }

    @Test
    public void gridSizesCoverThePhotosOrTakeTheCustomSize() {
        // {columns, rows}: the hexagon grid solves its quadratic for the rows that fit the widget
        for (int count = 1; count <= 12; count++) {
            // A tall shape and a wide shape must both give a grid with room for every count from 1
            // to 12.
            int[] tall = HexGrid.computeHexGridSize(new Point(200, 500), count);
            int[] wide = HexGrid.computeHexGridSize(new Point(500, 200), count);
            assertTrue(tall[0] * tall[1] >= count && wide[0] * wide[1] >= count);
        }
        // With the custom flag on, the expected result is {2, 3}, taken from the custom 3 and 2
        // whatever the count of 9.
        assertArrayEquals(new int[]{2, 3}, HexGrid.computeGridSize(null, new Point(500, 200), 9, true, 3, 2));
        // Three photos on a 600 x 450 widget fit in one row of three.
        assertArrayEquals(new int[]{3, 1}, GridSizer.gridSize(new Point(600, 450), 3));
        // A zero width still gives at least a 1 x 1 grid.
        assertArrayEquals(new int[]{1, 1}, GridSizer.gridSize(RuntimeEnvironment.getApplication(), new Point(0, 450), 3, false, 0, 0));
        // Five photos on 600 x 300 give 2 treemap cells without a custom size, and the custom 3
        // when it is on.
        assertEquals(2, TreemapLayout.computeCellCount(new Point(600, 300), 5, false, 0));
        assertEquals(3, TreemapLayout.computeCellCount(new Point(600, 300), 5, true, 3));
    }

    @Test
    public void roundedHexagonStaysInsideItsCell() {
        HexagonLayout layout = new HexagonLayout(new Point(300, 300), 1);
        new HexLayout().layoutHex(layout);
        HexagonItem item = (HexagonItem) layout.getCells()[0];
        RectF cell = item.getRect();
        // The rect is taken before the spacing of 10 is applied. The path rounded with radius 30
        // must then have bounds within that rect that are not empty.
        item.adjustSpacing(10);
        Path rounded = item.buildPath(30);
        RectF bounds = new RectF();
        rounded.computeBounds(bounds, true);
        assertTrue(bounds + " in " + cell, cell.contains(bounds));
        assertFalse(bounds.isEmpty());
    }
}
