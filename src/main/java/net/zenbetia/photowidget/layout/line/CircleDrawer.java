/*
 * Paints each cell of the grid as a circle filled with its photo and returns itself. The circle is
 * centered in the cell's rectangle, and its radius comes from the shorter side and the shared
 * shrink percent. It is filled through a bitmap shader of the photo tile clipped to the circle.
 */
package net.zenbetia.photowidget.layout.line;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.List;

import net.zenbetia.photowidget.layout.CellGrid;
import net.zenbetia.photowidget.layout.PhotoRenderer;
import net.zenbetia.photowidget.hexagon.HexagonRenderer;

public class CircleDrawer extends HexagonRenderer {

  public CircleDrawer(Context context, CellGrid cellGrid) {
    super(context, cellGrid);
  }

  @Override
  public PhotoRenderer drawPhotos(List<Long> photoRefs) {
    Canvas canvas = createCanvas();
    CellGrid grid = getGrid();

    for (int i = 0; i < grid.getCells().length; i++) {
      RectF r = grid.getCells()[i].getRect();
      float minSize = Math.min(r.width(), r.height());
      // For a 200x150 cell and shrinkPercent 10, the radius is 75 * 0.9 = 67.5.
      float realRadius = ((minSize / 2) * (1 - shrinkPercent / 100f));

      Path path = new Path();
      path.addCircle(r.centerX(), r.centerY(), realRadius, Path.Direction.CW);

      // Photo i goes to cell i, so photoRefs needs an entry for every cell.
      BitmapShader s = new BitmapShader(
          renderTile(photoRefs.get(i), path),
          Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

      Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
      p.setColor(Color.WHITE);
      p.setStyle(Paint.Style.FILL);
      p.setShader(s);
      canvas.drawPath(path, p);
    }

    return this;
  }
}
