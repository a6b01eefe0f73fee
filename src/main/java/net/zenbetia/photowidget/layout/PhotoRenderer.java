/*
 * Renders a grid of photos into one ARGB bitmap sized from the grid. Setters choose alpha, scale
 * type, corner radius, rotation offset, shrink and photo source; drawPhotos then walks the cells
 * in order. For each cell it loads a photo from the media store or the widget photo cache, crops
 * or fits it to the cell, may round its corners, and draws it into a shrunk copy of the cell rect.
 * Decode errors become a text bitmap instead of an exception, so one bad photo does not stop the
 * rest. getOutput returns the shared bitmap.
 */
package net.zenbetia.photowidget.layout;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import net.zenbetia.photowidget.AnalyticsLogger;
import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.Utils;
import net.zenbetia.photowidget.WidgetPhotoCache;
import net.zenbetia.photowidget.cropping.editor.CropSettings;
import net.zenbetia.photowidget.imaging.BitmapProcessor;
import net.zenbetia.photowidget.imaging.DecodeParams;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;

public class PhotoRenderer {
    /**
     * Created once in the constructor and reused; each drawPhotos call clears it and draws again.
     */
    private final Bitmap output;
    private final Context context;
    private final CellGrid grid;
    /**
     * Starts at 255; drawPhotos applies it only when it lies in 0 to 255.
     */
    protected int alpha;
    /**
     * Must be set before drawPhotos, since a switch on a null String throws NullPointerException.
     */
    protected String scaleType;
    protected int cornerRadiusPercent;
    /**
     * Degrees added to the orientation read from the photo before it is rotated.
     */
    protected int rotationOffset;
    protected int shrinkPercent;
    /**
     * Picks the photo source for the cache lookups and the preference reads (caching flag, custom
     * crop).
     */
    protected int sourceId;

    public PhotoRenderer(Context context, CellGrid grid) {
        this.alpha = 255;
        this.context = context;
        this.grid = grid;
        // The output size comes from the grid, so a zero x or y makes createBitmap throw here.
        this.output = Bitmap.createBitmap(grid.getSize().x, grid.getSize().y, Bitmap.Config.ARGB_8888);
    }

    private float computeCornerRadius(float width, float height) {
        // Half of the shorter side scaled by the percent; 200x100 at 50% gives 100 * 0.5 / 2 = 25,
        // and 100% gives 50, a fully round short end.
        return Math.min(width, height) * ((float)this.cornerRadiusPercent / 100.0F) / 2.0F;
    }

    /**
     * Degrees the stored pixels must turn to look upright; any exception gives 0.
     */
    private int queryRotation(Context context, long imageId) {
        int rotation = 0;
        try {
            Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            queryUri = Uri.withAppendedPath(queryUri, String.valueOf(imageId));
            Cursor cursor;
            // Stays true only when the query gave no cursor or no row; in that case the cached
            // original's EXIF is read instead.
            boolean mightRotated = true;
            // From API 29 the orientation column is read directly. Older versions read the file
            // path and parse its EXIF.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //API 29
                String[] projection = new String[]{MediaStore.Images.ImageColumns.ORIENTATION};
                String selection = null;
                String[] selectionArgs = null;
                String sortOrder = null;
                cursor = context.getContentResolver().query(
                        queryUri,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder);
                if (cursor != null&&cursor.moveToFirst()) {
                    mightRotated = false;
                    rotation = cursor.getInt(cursor.getColumnIndex(projection[0]));
                    cursor.close();
                }
            } else {
                String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};
                String selectionClause = null;
                String[] selectionArgs = null;
                String sortOrder = null;
                cursor = context.getContentResolver().query(
                        queryUri,
                        projection,
                        selectionClause,
                        selectionArgs,
                        sortOrder);
                if (cursor != null&&cursor.moveToFirst()) {
                    mightRotated = false;
                    String filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    cursor.close();
                    rotation = readExifRotation(filePath);
                }
            }
            if (mightRotated) {
                // Closes a cursor that came back without a row.
                if (cursor != null) cursor.close();
                File originalFile = WidgetPhotoCache.getInstance(context).findOriginalFile(sourceId, imageId);
                if (originalFile == null) {
                    DebugLog.logError("Found no cached source photo %s", imageId);
                } else {
                    rotation = readExifRotation(originalFile.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("Failed to fetch rotation information. No rotation applied.");
        }

        return rotation;
    }

    /**
     * Only the three plain rotations map to degrees. Normal, mirrored and transposed orientations,
     * and unreadable files, give 0.
     */
    private int readExifRotation(String filePath) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
            DebugLog.logError("Unable to get image exif orientation for %s", filePath);
        }
        return rotation;
    }

    /**
     * Tries the media store content URI first; an exception or a null stream falls back to the
     * cached original, and neither throws. The caller must close the stream.
     */
    private InputStream openImageStream(Context context, long imageId) throws Exception{
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        queryUri = Uri.withAppendedPath(queryUri, String.valueOf(imageId));
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(queryUri);
        } catch (Exception e1) {
            DebugLog.logDebug("can't find content resolver uri %s", queryUri.toString());
        }

        if (inputStream == null) {
            DebugLog.logDebug("try find it in cache %s", imageId);
            File originalFile = WidgetPhotoCache.getInstance(context).findOriginalFile(sourceId, imageId);
            if (originalFile == null) {
                throw new Exception("No Available Image");
            } else {
                inputStream = new FileInputStream(originalFile);
            }
        }

        return inputStream;
    }

    private Bitmap roundCorners(Bitmap bitmap, float radius) {
        // A non-positive size is reported to analytics but does not return early, so createBitmap
        // below still sees it.
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            AnalyticsLogger.logInternalError(context,
                    "error_bitmap_illegal_size",
                    "position 2",
                    bitmap.getWidth() + "," + bitmap.getHeight() + "," + radius
            );
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The shader covers exactly the bitmap's own bounds, so the tile mode never shows. Only
        // the round rect is painted, leaving the corners outside it transparent.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // Antialiasing and bitmap filtering smooth the curved edge.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(shader);
        canvas.drawRoundRect(new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }


    private int getBackgroundColor() {
        // Read by createCanvas, which writes it over every pixel of the output.
        return Color.TRANSPARENT;
    }

    /**
     * Uses the default image size as the minimum for the shorter side.
     */
    protected Bitmap loadBitmap(long imageId, int width, int height) {
        return decodeBitmap(imageId, width, height, Utils.getDefaultImageSize());
    }

    /**
     * Decodes in two passes: a bounds-only pass picks a sample size for width and height, then a
     * full pass decodes at that size. The result is turned by orientation plus offset, then scaled
     * up when too small. Any exception returns a text bitmap of the requested size.
     */
    protected Bitmap decodeBitmap(long imageId, int width, int height, int minDesire) {
        try {
            // Caches the original first when the source allows it, so the cache fallbacks in
            // openImageStream and queryRotation can find it.
            if (PhotoWidgetPrefs.isCachePhotoSource(context, sourceId)) {
                WidgetPhotoCache.getInstance(context).cacheOriginalPhoto(context, sourceId, imageId);
            }
            InputStream first = openImageStream(context, imageId);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
            // allocated.
            BitmapFactory.decodeStream(first, null, options);
            first.close();

            int sampleSize = Utils.calculateInSampleSize(options, width, height);
            DebugLog.logDebug("[%s]sample size is %s", imageId, sampleSize);
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The first stream was consumed by the bounds pass, so a new one is opened.
            InputStream second = openImageStream(context, imageId);
            Bitmap temp = BitmapFactory.decodeStream(second, null, options);
            second.close();

            int rotation = queryRotation(context, imageId);
            rotation += rotationOffset;
            DebugLog.logDebug("sum rotation is %s", rotation);
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Rotating by 90 or 270 swaps width and height, so the later size checks see the photo
            // as shown.
            temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
            DebugLog.logDebug("original bitmap size %s, %s", temp.getWidth(), temp.getHeight());
            int minDimen = minDesire;
            DebugLog.logDebug("min desired size is %s", minDimen);
            // Example with minDesire 600 and a 400x300 bitmap: ratio 2 gives 800x600. With halfMax
            // 700 the longer side 800 is too large, so the ratio becomes 700 / 400 = 1.75, giving
            // 700x525. The cap can leave the shorter side under minDesire.
            if (Math.min(temp.getWidth(), temp.getHeight()) < minDimen) {
                float ratio = (float) minDimen / Math.min(temp.getWidth(), temp.getHeight());
                DebugLog.logDebug("[%s]this bitmap is too small will be up scaled by %s", imageId, ratio);
                int halfMax = Utils.getHalfMaxTextureSize();
                DebugLog.logDebug("max allowed photo size : %s", halfMax);
                if (Math.max(temp.getWidth(), temp.getHeight()) * ratio > halfMax) {
                    ratio = (float) halfMax / Math.max(temp.getWidth(), temp.getHeight());
                    DebugLog.logDebug("To avoid creating over-sized bitmap so cap it at %s", ratio);
                }
                // Casting truncates, so a very small ratio can give 0, which the check below turns
                // into an exception and a text bitmap.
                int w = (int) (temp.getWidth() * ratio);
                int h = (int) (temp.getHeight() * ratio);
                DebugLog.logDebug("Scaled bitmap size %s, %s", temp.getWidth(), temp.getHeight());
                if (w > 0 && h > 0) {
                    temp = Bitmap.createScaledBitmap(temp, w, h, true);
                } else {
                    DebugLog.logDebug("Invalid scaled bitmap size. Do not scale.");
                    throw new Exception("Unsupported Image Size");
                }
            }
            DebugLog.logDebug("Final bitmap size %s, %s", temp.getWidth(), temp.getHeight());
            return temp;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("failed to process %s %s", imageId, e.getMessage());
            return Utils.createTextBitmap(context, width, height, e.getMessage());
        }
    }

    public CellGrid getGrid() {
        return grid;
    }

    public PhotoRenderer setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public PhotoRenderer setCornerRadiusPercent(int cornerRadiusPercent) {
        this.cornerRadiusPercent = cornerRadiusPercent;
        return this;
    }

    public PhotoRenderer setPlaceholder(int resId) {
        // Ignores resId and changes nothing.
        return this;
    }

    public PhotoRenderer setRotationOffset(int rotationOffset) {
        this.rotationOffset = rotationOffset;
        return this;
    }

    public PhotoRenderer setScaleType(String scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public PhotoRenderer setShrinkPercent(int shrinkPercent) {
        this.shrinkPercent = shrinkPercent;
        return this;
    }

    /**
     * Needs photoIds to hold at least one id per cell, in cell order. Cells with a zero-size
     * rect are skipped.
     */
    public PhotoRenderer drawPhotos(List<Long> photoIds) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Outside 0 to 255 the paint keeps its default full opacity.
        if (this.alpha >= 0 && this.alpha <= 255) {
            paint.setAlpha(this.alpha);
        }

        // createCanvas clears the output, so photos from an earlier call do not remain.
        Canvas canvas = createCanvas();

        for(int i = 0; i < grid.getCells().length; ++i) {
            AdjustableRect dstRct = grid.getCells()[i].getRect();
            DebugLog.logDebug("dest rect: %s", dstRct.toShortString());
            // The float rect is rounded to pixels; a cell that rounds to 0 on either side is
            // skipped.
            int bmpWidth = Math.round(dstRct.width());
            int bmpHeight = Math.round(dstRct.height());

            if (bmpWidth > 0 && bmpHeight > 0) {
                Bitmap bitmap;
                Rect srcRct;
                // Any value other than "0" to "3" reaches default and the cell is left empty.
                switch (this.scaleType) {
                    case "2":
                        // processed to the cell size, drawn into the whole cell
                        bitmap = this.loadBitmap(photoIds.get(i), bmpWidth, bmpHeight);
                        DecodeParams.Builder params = DecodeParams.newBuilder();
                        params.setWidth(bmpWidth);
                        params.setHeight(bmpHeight);
                        // The processed bitmap is drawn whole into the full cell rect, and its
                        // corners are rounded at its own size.
                        bitmap = BitmapProcessor.process(params, bitmap).bitmap;
                        if (this.cornerRadiusPercent > 0) {
                            bitmap = this.roundCorners(bitmap, this.computeCornerRadius(bitmap.getWidth(), bitmap.getHeight()));
                        }

                        srcRct = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        break;
                    case "0":
                        // center crop to the cell's aspect ratio
                        bitmap = this.loadBitmap(photoIds.get(i), bmpWidth, bmpHeight);
                        // Takes the centred part of the photo that has the cell's aspect ratio.
                        AdjustableRect bitmapRect = this.cropToAspect(bitmap, dstRct);
                        srcRct = bitmapRect.toRect();
                        RectF dstRctF = new RectF(0.0F, 0.0F, dstRct.width(), dstRct.height());
                        // Drawing into a bitmap of the cell's size first lets the corner radius be
                        // worked out at the final size rather than the photo's size.
                        Bitmap dstBitmap = Bitmap.createBitmap(Math.round(dstRctF.width()), Math.round(dstRctF.height()), Bitmap.Config.ARGB_8888);
                        Canvas dstCanvas = new Canvas(dstBitmap);
                        dstCanvas.drawColor(Color.TRANSPARENT);
                        dstCanvas.drawBitmap(bitmap, srcRct, dstRctF, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        if (this.cornerRadiusPercent > 0) {
                            dstBitmap = this.roundCorners(dstBitmap, this.computeCornerRadius(dstBitmap.getWidth(), dstBitmap.getHeight()));
                        }

                        bitmap = dstBitmap;
                        // The source is now the whole cell-sized bitmap, so the final draw only
                        // moves and shrinks it.
                        srcRct = new Rect(0, 0, dstBitmap.getWidth(), dstBitmap.getHeight());
                        break;
                    case "3":
                        // custom crop region, fitted inside the cell
                        bitmap = this.loadRegionBitmap(photoIds.get(i), bmpWidth, bmpHeight);

                        if (this.cornerRadiusPercent > 0) {
                            bitmap = this.roundCorners(bitmap, this.computeCornerRadius(bitmap.getWidth(), bitmap.getHeight()));
                        }

                        srcRct = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        // fitInside returns a new rect, so the cell's own rect is not changed.
                        dstRct = this.fitInside(bitmap, dstRct);
                        break;
                    case "1":
                        // whole photo fitted inside the cell
                        bitmap = this.loadBitmap(photoIds.get(i), bmpWidth, bmpHeight);
                        if (this.cornerRadiusPercent > 0) {
                            bitmap = this.roundCorners(bitmap, this.computeCornerRadius(bitmap.getWidth(), bitmap.getHeight()));
                        }

                        srcRct = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                        // Letterboxes the whole photo: the draw rect keeps the photo's aspect
                        // ratio and is centred in the cell.
                        dstRct = this.fitInside(bitmap, dstRct);
                        break;
                    default:
                        DebugLog.logError("this image scale type is unhandled %s", this.scaleType);
                        // continue skips the draw, so this cell stays transparent in the output.
                        continue;
                }

                // The shrink works on a copy, so the cell's own rect stays as laid out for the next
                // draw.
                dstRct = new AdjustableRect(dstRct.left, dstRct.top, dstRct.right, dstRct.bottom).shrinkToPercentArea(this.shrinkPercent);
                // In every case srcRct is the whole bitmap, so the bitmap is scaled into the
                // shrunk rect and paint supplies the alpha.
                canvas.drawBitmap(bitmap, srcRct, dstRct, paint);
            } else {
                DebugLog.logError("map item bound is 0 skip this image %s", photoIds.get(i));
            }
        }

        return this;
    }

    // does not zoom buy enough to fill the dest rectangle, depending on the aspect ratio. may have empty gap on dest rect
    // just to re-position the bitmap area, do not zoom for filling the background.
    protected AdjustableRect fitInside(Bitmap bitmap, AdjustableRect dest) {
        // Example: a 400x200 bitmap (aspect 2) into a 100x100 dest at 0,0. Since 1 < 2 the width
        // stays 100, the height becomes 50 and top is 25, giving 0,25,100,75.
        float bitmapAspect = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        float rectAspect = dest.width() / dest.height();
        float updatedWidth, updatedHeight, updatedLeft, updatedTop;

        // A dest as wide as the bitmap's aspect or wider keeps the full height and centres the
        // narrower width; otherwise it keeps the full width and centres the height.
        if (rectAspect >= bitmapAspect) {
            updatedHeight = dest.height();
            updatedWidth = bitmapAspect * updatedHeight;
            updatedTop = dest.top + 0;
            updatedLeft = (dest.width() - updatedWidth) / 2 + dest.left;
        } else {
            updatedWidth = dest.width();
            updatedHeight = updatedWidth / bitmapAspect;
            updatedLeft = 0 + dest.left;
            updatedTop = (dest.height() - updatedHeight) / 2 + dest.top;
        }

        AdjustableRect result = new AdjustableRect(
                updatedLeft,
                updatedTop,
                updatedLeft + updatedWidth,
                updatedTop + updatedHeight
        );
        return result;
    }

    public Bitmap getOutput() {
        return output;
    }

    /**
     * Fallback for the custom crop: decodes the whole photo large enough that the crop part
     * reaches the requested size, then cuts the crop out.
     */
    protected Bitmap loadCroppedBitmap(long imageId, int width, int height) {
        float maxHalfTextureSize = Utils.getHalfMaxTextureSize();
        CropSettings relativeCrop = CropSettings.fromJson(context,
                PhotoWidgetPrefs.getCustomCrop(context, sourceId));

        // Crop edges are fractions of the photo as shown. The smaller side fraction sets how much
        // larger the decode must be.
        float cropRatio = Math.min(
                relativeCrop.right - relativeCrop.left,
                relativeCrop.bottom - relativeCrop.top
        );

        // Example: a 300x200 cell with a 0.5 crop side requests 600x400. Rounding is floored at 1.
        int adjustedWidth = Math.max(Math.round(width / cropRatio), 1);
        int adjustedHeight = Math.max(Math.round(height / cropRatio), 1);

        // The minimum short side grows by the same factor, but never past half the max texture
        // size.
        int minDesire = Math.min((int) (Utils.getDefaultImageSize() / cropRatio), Utils.getHalfMaxTextureSize());

        if (Math.max(adjustedWidth, adjustedHeight) > maxHalfTextureSize) {
            // Example: a 5000x2500 request with a limit of 4096 gives a factor of 0.8192 and
            // 4096x2048.
            cropRatio = maxHalfTextureSize / Math.max(adjustedWidth, adjustedHeight);
            adjustedWidth = Math.max((int) (adjustedWidth * cropRatio), 1);
            adjustedHeight = Math.max((int) (adjustedHeight * cropRatio), 1);
            DebugLog.logDebug("[%s]request size over allowed size, cap it at %s,%s", imageId, adjustedWidth, adjustedHeight);
        }

        Bitmap temp = decodeBitmap(imageId, adjustedWidth, adjustedHeight, minDesire);
        // Applied to the decoded and already rotated bitmap, so the fractions match the
        // orientation the crop was set in.
        int x = Math.round(temp.getWidth() * relativeCrop.left);
        int y = Math.round(temp.getHeight() * relativeCrop.top);
        int w = Math.round(temp.getWidth() * (relativeCrop.right - relativeCrop.left));
        int h = Math.round(temp.getHeight() * (relativeCrop.bottom - relativeCrop.top));
        return Bitmap.createBitmap(temp, x, y, w, h);
    }

    public PhotoRenderer setSourceId(int sourceId) {
        this.sourceId = sourceId;
        return this;
    }

    /**
     * Returns the largest centred region of the bitmap with dest's aspect, in bitmap pixels.
     * Example: 400x300 into a 200x100 dest (aspect 2): the width stays 400, the height becomes 200
     * and top is 50, giving 0,50,400,250.
     */
    protected AdjustableRect cropToAspect(Bitmap bitmap, AdjustableRect dest) {
        float bitmapAspect = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        float rectAspect = dest.width() / dest.height();
        int left;
        int top;
        int width;
        int height;
        if (rectAspect >= bitmapAspect) {
            width = bitmap.getWidth();
            height = Math.round((float) width / rectAspect);
            left = 0;
            top = (bitmap.getHeight() - height) / 2;
        } else {
            height = bitmap.getHeight();
            width = Math.round((float) height * rectAspect);
            top = 0;
            left = (bitmap.getWidth() - width) / 2;
        }

        return new AdjustableRect(left, top, left + width, top + height);
    }

    /**
     * Decodes only the crop region at full resolution when its pixel size is at least a quarter of
     * the default image size and at most half the max texture size on both sides. Other sizes go
     * to loadCroppedBitmap. Any exception returns a text bitmap.
     */
    protected Bitmap loadRegionBitmap(long imageId, int width, int height) {
        try {
            float MIN_REGION_SIZE = Utils.getDefaultImageSize() / 4f;
            float halfMax = Utils.getHalfMaxTextureSize();
            CropSettings relativeCrop = CropSettings.fromJson(context,
                    PhotoWidgetPrefs.getCustomCrop(context, sourceId));
            InputStream inputStream = openImageStream(context, imageId);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Reads only the stored pixel size, which is needed to turn crop fractions into
            // pixels.
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // The crop is set on the photo as shown, turned by its orientation and the offset as
            // in loadCroppedBitmap, so it is turned back onto the stored pixels here.
            int rotation = queryRotation(context, imageId) + rotationOffset;
            Matrix matrix = new Matrix();
            // Rotates the unit crop box about its centre. Example: with rotation 90, the shown
            // top-left quarter 0,0,0.5,0.5 maps to 0,0.5,0.5,1, the stored bottom-left quarter.
            matrix.setRotate(-rotation, 0.5f, 0.5f);
            RectF crop = new RectF(relativeCrop.left, relativeCrop.top, relativeCrop.right, relativeCrop.bottom);
            matrix.mapRect(crop);

            // The region's size in stored pixels, checked against the limits below.
            float outputWidth = options.outWidth * (crop.right - crop.left);
            float outputHeight = options.outHeight * (crop.bottom - crop.top);

            if (outputWidth >= MIN_REGION_SIZE && outputHeight >= MIN_REGION_SIZE
                    && outputWidth <= halfMax
                    && outputHeight <= halfMax) {
                // Casts truncate, so the region can be up to one pixel short on each edge.
                Rect regionRect = new Rect(
                        (int) (options.outWidth * crop.left),
                        (int) (options.outHeight * crop.top),
                        (int) (options.outWidth * crop.right),
                        (int) (options.outHeight * crop.bottom)
                );
                // Sample size 1 keeps full resolution, and the size limits above keep that
                // bounded.
                options.inSampleSize = 1;
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // A new stream is needed because the bounds pass consumed the first one.
                inputStream = openImageStream(context, imageId);

                BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
                Bitmap region = regionDecoder.decodeRegion(regionRect, options);
                regionDecoder.recycle();
                inputStream.close();
                // Turns the region forward again so it shows upright, matching the crop as set.
                matrix.setRotate(rotation);
                return Bitmap.createBitmap(region, 0, 0, region.getWidth(), region.getHeight(), matrix, true);
            } else {
                // A crop that is too small or too large is decoded from a whole scaled photo
                // instead.
                return loadCroppedBitmap(imageId, width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("failed to process %s %s", imageId, e.getMessage());
            return Utils.createTextBitmap(context, width, height, e.getMessage());
        }
    }

    protected Canvas createCanvas() {
        Canvas canvas = new Canvas(this.output);
        // SRC mode writes the colour over every pixel, replacing anything drawn by an earlier
        // call, which the default blend mode would leave in place.
        canvas.drawColor(getBackgroundColor(), PorterDuff.Mode.SRC);
        return canvas;
    }
}
