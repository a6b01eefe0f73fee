/*
 * Computes hexagon corner points and gives every cell of a grid the same pointy-topped hexagon,
 * the largest that fits, centered on the grid.
 */
package net.zenbetia.photowidget.layout.hex;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import net.zenbetia.photowidget.layout.Cell;
import net.zenbetia.photowidget.layout.CellGrid;
import net.zenbetia.photowidget.hexagon.HexagonItem;

public class HexLayout {

  public static List<PointF> hexVertices(PointF center, double radius, int angle) {
    List<PointF> ret = new ArrayList<>();

    for (int i = 0; i < 6; i++) {
      // Corners are 60 degrees apart, starting at angle. With 30 they sit at 30, 90 and on to 330
      // degrees, so one corner points straight down and one straight up.
      double a = Math.toRadians(i * 60 + angle);
      ret.add(new PointF(
          (float) (radius * Math.cos(a) + center.x),
          (float) (radius * Math.sin(a) + center.y)));
    }

    return ret;
  }

  public void layoutHex(CellGrid grid) {
    int width = grid.getSize().x;
    int height = grid.getSize().y;

    // The width-to-height ratio of a pointy-topped hexagon, about 0.866.
    final double tileRatio = Math.sqrt(3) / 2;

    if (width / (double) height >= tileRatio) {
      // Hexagon spans the full height, centered horizontally
      int tileWidth = (int) (height * tileRatio);
      // For 400x300: tileWidth is 259, offset 70, radius 150 and center about (199.5, 150).
      int offset = (width - tileWidth) / 2;

      for (Cell c : grid.getCells()) {
        RectF r = new RectF(offset, 0, offset + tileWidth, height);
        PointF center = new PointF(r.centerX(), r.centerY());
        ((HexagonItem) c).setPoints(hexVertices(center, height / 2f, 30));
      }
    } else {
      // Hexagon spans the full width, centered vertically
      int tileHeight = (int) (width / tileRatio);
      // For 200x400: tileHeight is 230, offset 85 and radius 115.
      int offset = (height - tileHeight) / 2;

      for (Cell c : grid.getCells()) {
        RectF r = new RectF(0, offset, width, offset + tileHeight);
        PointF center = new PointF(r.centerX(), r.centerY());
        ((HexagonItem) c).setPoints(hexVertices(center, tileHeight / 2f, 30));
      }
    }
  }
}
