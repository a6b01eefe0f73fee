/*
 * Paints photos into hexagon cells. drawPhotos walks the grid's cells in order and pairs cell i
 * with ids.get(i), so ids needs an entry for each cell. For each cell it shrinks the shape, builds
 * its outline and fills that outline with a paint whose shader is a grid-sized tile from
 * renderTile. renderTile loads the photo in a way picked by the inherited scaleType and draws it
 * scaled into the outline's bounds. Tile and path therefore share grid coordinates.
 */
package net.zenbetia.photowidget.hexagon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import java.util.List;
import java.util.Random;

import net.zenbetia.photowidget.imaging.BitmapProcessor;
import net.zenbetia.photowidget.imaging.DecodeParams;
import net.zenbetia.photowidget.imaging.DecodeResult;
import net.zenbetia.photowidget.layout.AdjustableRect;
import net.zenbetia.photowidget.layout.CellGrid;
import net.zenbetia.photowidget.layout.PhotoRenderer;

public class HexagonRenderer extends PhotoRenderer {

    public HexagonRenderer(Context ctx, CellGrid grid) {
        super(ctx, grid);
    }

    /**
     * Returns a transparent bitmap the size of the whole grid, with the photo drawn only inside
     * the path's bounds. An ARGB_8888 bitmap takes 4 bytes per pixel, so a 600x900 grid costs
     * 2,160,000 bytes per tile.
     */
    protected Bitmap renderTile(long id, Path path) {
        Paint paint = new Paint();
        // Alpha outside 0..255 leaves the paint at its default opacity.
        if (alpha >= 0 && alpha <= 255)
            paint.setAlpha(alpha);
        AdjustableRect pathBounds = new AdjustableRect();
        path.computeBounds(pathBounds, false);
        Bitmap dstBitmap = Bitmap.createBitmap(getGrid().getSize().x, getGrid().getSize().y, Bitmap.Config.ARGB_8888);
        int cellWidth = Math.round(pathBounds.width());
        int cellHeight = Math.round(pathBounds.height());
        Bitmap bitmap = null;
        Rect sourceRect = null;
        Canvas canvas = null;

        // Scale types "0" and "3" crop the loaded image to the bounds' aspect ratio before it is
        // scaled; they differ only in which loader supplies the bitmap.
        if ("0".equals(scaleType)) {
            bitmap = loadBitmap(id, cellWidth, cellHeight);
            AdjustableRect srcRect = cropToAspect(bitmap, pathBounds);
            canvas = new Canvas(dstBitmap);
            canvas.drawColor(Color.TRANSPARENT);
            sourceRect = srcRect.toRect();
        } else if ("3".equals(scaleType)) {
            //cropped photo
            bitmap = loadCroppedBitmap(id, cellWidth, cellHeight);
            AdjustableRect srcRect = cropToAspect(bitmap, pathBounds);
            canvas = new Canvas(dstBitmap);
            canvas.drawColor(Color.TRANSPARENT);
            sourceRect = srcRect.toRect();
        } else {//any other scale type
            // Other scale types pass the loaded bitmap through BitmapProcessor at the rounded
            // bounds size and draw the whole result, with no crop here.
            bitmap = loadBitmap(id, cellWidth, cellHeight);
            DecodeParams.Builder options = DecodeParams.newBuilder();
            options.setWidth(Math.round(pathBounds.width()));
            options.setHeight(Math.round(pathBounds.height()));
            DecodeResult result = BitmapProcessor.process(options, bitmap);
            sourceRect = new Rect(0, 0, result.bitmap.getWidth(), result.bitmap.getHeight());
            bitmap = result.bitmap;
            canvas = new Canvas(dstBitmap);
            canvas.drawColor(Color.TRANSPARENT);
        }
        // The source region is scaled into pathBounds.
        canvas.drawBitmap(bitmap, sourceRect, pathBounds, paint);
        return dstBitmap;
    }

    @Override
    public PhotoRenderer drawPhotos(List<Long> ids) {
        Canvas canvas = createCanvas();
        CellGrid grid = getGrid();
        Paint paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Random random = new Random();
        for (int i = 0; i < grid.getCells().length; ++i) {
            paint.setARGB(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
            HexagonItem item = (HexagonItem) grid.getCells()[i];
            // adjustSpacing changes the item's stored points, so it must run before buildPath; a
            // later drawPhotos call shrinks the cells again.
            item.adjustSpacing(shrinkPercent);
            Path path = item.buildPath(cornerRadiusPercent);
            // Cells without six points give a null path and are skipped, leaving that area
            // unpainted.
            if (path != null) {
                Bitmap bitmap = renderTile(ids.get(i), path);
                // The tile matches the grid size and holds the photo at the path's own position,
                // so filling the path through this shader shows the photo inside the hexagon.
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
                pt.setColor(Color.WHITE);
                pt.setStyle(Paint.Style.FILL);
                pt.setShader(shader);
                canvas.drawPath(path, pt);
            }
        }
        return this;
    }
}
