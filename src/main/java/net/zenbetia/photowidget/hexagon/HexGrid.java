/*
 * Sizes and places a grid of hexagon cells. computeGridSize picks a {rows, columns} pair. It
 * either takes the requested counts as given or has computeHexGridSize estimate them from the area
 * and aspect ratio of the target size. layoutItems then takes the chosen column and row counts and
 * gives six vertices to each cell of a CellGrid, row by row. The grid passed to layoutItems must
 * hold HexagonItem cells, since each cell is cast to that type.
 */
package net.zenbetia.photowidget.hexagon;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import net.zenbetia.photowidget.AnalyticsLogger;
import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.Utils;
import net.zenbetia.photowidget.layout.CellGrid;
import net.zenbetia.photowidget.layout.hex.HexLayout;

public class HexGrid {
    public static int[] computeGridSize(Context context, Point size, int count, boolean targetGrid, int columns, int rows) {
        // A zero or negative dimension is logged and answered with a 1x1 grid rather than null, so
        // callers always get an array from this check.
        if (size.x <= 0 || size.y <= 0) {
            AnalyticsLogger.logGridCalculateError(context, "beehive",
                    size.x, size.y, count, targetGrid, columns, rows);
            return new int[]{1, 1};
        }
        if (targetGrid && columns > 0 && rows > 0) {
            return new int[]{rows, columns};
        }
        // Aims for one cell per 300x300 pixel area, at least one and never more than count; a
        // 600x900 size gives 540000 / 90000 = 6 cells.
        int cellUnits = Math.round(size.x * size.y / (300f * 300f));
        return computeHexGridSize(size, Math.min(cellUnits > 0 ? cellUnits : 1, count));
    }

    public static int[] computeHexGridSize(Point size, int count) {
        double ratioWH = (double) size.y / size.x;
        double[] roots = Utils.solveQuadratic(2 * ratioWH / Math.sqrt(3), ratioWH / Math.sqrt(3) - 1d/3, -count);
        // Gives null when no roots come back or both roots are zero or negative. Otherwise the
        // larger root is the row estimate r, and count / r is the column estimate.
        if (roots != null && !(Math.max(roots[0], roots[1]) <= 0)) {
            float r = (float) Math.max(roots[0], roots[1]);
            float c = count / r;
            int columns = 0, rows = 0;
            // Portrait sizes round columns up and rows down, and landscape sizes do the reverse.
            // Then one dimension grows by one if the product is still below count. With count 6, r
            // 1.71 and c 3.5, portrait gives 4 columns by 1 row, then 2 rows since 4 < 6.
            if (size.x <= size.y) {
                columns = (int) c + 1;
                rows = (int) r;
                //adjust grid size to higher level
                if (columns * rows < count) {
                    rows = (int) r + 1;
                }
            } else {
                rows = (int) r + 1;
                columns = (int) c;
                //adjust grid size to higher level
                if (columns * rows < count) {
                    columns = (int) c + 1;
                }
            }
            return new int[]{rows, columns};
        }
        DebugLog.logError("failed to calculate hexagon grid");
        return null;
    }

    /**
     * Lays the grid's cells out as rows of hexagons with side length s, centered in the grid.
     * height = (1.5 * rows + 0.5) * s
     * width = sqrt(3) * (cols + 0.5) * s
     * Even rows are shifted right by half a hexagon.
     */
    public void layoutItems(CellGrid grid, int cols, int rows) {
        // width and height are the side lengths that would exactly fill each axis. Taking the
        // smaller keeps every hexagon inside the grid, and the offsets split the spare space on
        // the other axis equally.
        double width = grid.getSize().x / Math.sqrt(3) / (cols + 0.5);
        double height = grid.getSize().y / (1.5 * rows + 0.5);
        double s = Math.min(width, height);
        double offsetX = (grid.getSize().x - (cols + 0.5) * Math.sqrt(3) * s) / 2f;
        double offsetY = (grid.getSize().y - (1.5 * rows + 0.5) * s) / 2f;
        int loop = 0;
        for (int m = 1; m <= rows; ++m) {
            // Row m is centred at ty * 2s = (1.5m - 0.5)s below offsetY, so row 1 sits at s and
            // each later row is 1.5s lower.
            double ty = 0.75 * m - 0.25;
            // Stops once every cell has points, so a grid with fewer cells than cols * rows leaves
            // the last slots of the last row empty.
            for (int n = 1; n <= cols && loop < grid.getCells().length; ++n) {
                double tx = Math.sqrt(3) * s * (n - 0.5 + 0.5 * (m % 2 == 0 ? 1 : 0));
                HexagonItem item = (HexagonItem) grid.getCells()[loop++];
                item.setPoints(HexLayout.hexVertices(new PointF((float) (tx + offsetX), (float) (ty * 2 * s + offsetY)), s,
                        30 /*angle offset*/));
            }
        }
    }
}
