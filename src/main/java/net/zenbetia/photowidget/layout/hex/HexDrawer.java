/*
 * Paints each hexagonal cell of the grid with its photo and returns itself. Each cell is shrunk by
 * the shared spacing percent and given a path with rounded corners. The path is filled through a
 * bitmap shader built from the photo tile clipped to that path.
 */
package net.zenbetia.photowidget.layout.hex;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import java.util.List;

import net.zenbetia.photowidget.layout.CellGrid;
import net.zenbetia.photowidget.hexagon.HexagonItem;
import net.zenbetia.photowidget.hexagon.HexagonRenderer;
import net.zenbetia.photowidget.layout.PhotoRenderer;

public class HexDrawer extends HexagonRenderer {
  public HexDrawer(Context context, CellGrid grid) {
    super(context, grid);
  }

  @Override
  public PhotoRenderer drawPhotos(List<Long> photoRefs) {
    Canvas canvas = createCanvas();
    CellGrid grid = getGrid();

    for (int i = 0; i < grid.getCells().length; i++) {
      // Every cell must be a HexagonItem. Photo i goes to cell i, so photoRefs needs at least as
      // many entries as there are cells.
      HexagonItem item = ((HexagonItem) grid.getCells()[i]);
      item.adjustSpacing(shrinkPercent);

      Path path = item.buildPath(cornerRadiusPercent);
      // A cell whose path is null is left unpainted.
      if (path != null) {
        BitmapShader s = new BitmapShader(
            renderTile(photoRefs.get(i), path),
            Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL);
        p.setShader(s);
        canvas.drawPath(path, p);
      }
    }

    return this;
  }
}
