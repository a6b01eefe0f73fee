/*
 * Draws a list of photos into one ARGB bitmap laid out by a GalleryGrid, one photo per cell by
 * index. Callers configure it through the chained setters, call render with the media ids, then
 * read the result with getBitmap. Each photo is opened from its MediaStore content uri or, failing
 * that, from PhotoCache, decoded with sampling, rotated by its stored orientation plus
 * extraRotation and upscaled when small. The scale type string chooses how a photo meets its cell:
 * center crop, fit inside, a filtered full-cell draw or a user crop region, with optional corner
 * rounding and a border inset per cell.
 */
package net.zenbetia.photowidget.gallary;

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

import net.zenbetia.photowidget.AppLog;
import net.zenbetia.photowidget.ErrorReporter;
import net.zenbetia.photowidget.ImageSizes;
import net.zenbetia.photowidget.PhotoCache;
import net.zenbetia.photowidget.PhotoSettings;
import net.zenbetia.photowidget.cropping.editor.CropSettings;
import net.zenbetia.photowidget.imaging.ImageFilter;
import net.zenbetia.photowidget.imaging.ImageOptions;

public class GalleryRenderer {
    private final Context context;
    private final GalleryGrid gallery;

    /**
     * Applied to the paint only when within 0..255; other values leave the paint at its default
     * opacity.
     */
    protected int alpha = 255;
    /**
     * Allocated once; every render call draws onto this same bitmap, which getBitmap returns.
     */
    private final Bitmap canvasBitmap;
    /**
     * Selects the caching setting, the PhotoCache entries and the crop config used for each photo.
     */
    protected int sourceId;
    /**
     * Degrees added to each photo's own orientation before it is rotated.
     */
    protected int extraRotation;
    /**
     * Percent of half the shorter bitmap edge used as corner radius; 0 or less disables rounding.
     */
    protected int roundPercent;
    /**
     * Inset in pixels taken off each side of a destination rect before drawing.
     */
    protected int borderWidth;
    /**
     * Must be non-null before render, since a switch on a null String throws NullPointerException;
     * only "0", "1", "2" and "3" draw anything.
     */
    protected String scaleType;

    public GalleryRenderer(Context context,GalleryGrid gallery) {
        this.context = context;
        this.gallery = gallery;
        // Sized from the grid's pixel size; a zero or negative size makes createBitmap throw here.
        canvasBitmap = Bitmap.createBitmap(gallery.size.x,gallery.size.y, Bitmap.Config.ARGB_8888);
    }

    /**
     * Example: roundPercent 50 on a 200x100 bitmap gives 100 * 0.5 / 2 = 25; at 100 percent the
     * shorter sides become full semicircles.
     */
    private float computeRadius(float bitmapWidth,float bitmapHeight){
        float roundRatio = ((float) roundPercent)/100f;
        float minEdge = Math.min(bitmapWidth,bitmapHeight);
        return minEdge*roundRatio/2f;
    }

    /**
     * Returns the photo's rotation in degrees, or 0 when nothing can be read; any exception is
     * logged and also yields 0.
     */
    private int readRotation(Context context, long origId){
        int rotation = 0;
        boolean fail = false;
        try{
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(origId));
            // From Android 10 the MediaStore ORIENTATION column gives degrees directly; older
            // versions read the file path from the DATA column and parse its EXIF tag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String [] columns = {MediaStore.Images.Media.ORIENTATION};
                Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
                // The cursor is closed on both paths; a null or empty result marks the lookup as
                // failed so the cached copy is tried.
                if (cursor!=null && cursor.moveToFirst()) {
                    int orientationColumnIndex = cursor.getColumnIndex(columns[0]);
                    rotation = cursor.getInt(orientationColumnIndex);
                    cursor.close();
                }else{
                    if (cursor!=null) cursor.close();
                    fail = true;
                }
            }else{
                String [] columns = {
                        MediaStore.Images.Media.DATA
                };
                Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
                if (cursor!=null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(columns[0]);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();

                    rotation = readExifRotation(filePath);
                }else{
                    if (cursor!=null) cursor.close();
                    fail = true;
                }
            }

            // Fallback: read EXIF from the PhotoCache copy when one exists; otherwise rotation
            // stays 0.
            if (fail){
                File originalFile = PhotoCache.getInstance(context).getCachedFile(sourceId,origId);
                if (originalFile==null) {
                    AppLog.warn("Found no cached source photo %s", origId);
                }else{
                    rotation = readExifRotation(originalFile.getPath());
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
            AppLog.warn("Failed to fetch rotation information. No rotation applied.");
        }
        return rotation;
    }

    /**
     * Paints the bitmap through a shader inside a rounded rectangle on a new, initially
     * transparent bitmap of the same size, so the pixels outside the arcs stay transparent; the
     * repeat tiling never shows because shader and target share one size.
     */
    private Bitmap roundBitmap(Bitmap bitmap, float cornerRad) {
        // A zero-sized input is reported through ErrorReporter before the target bitmap is
        // created.
        if (bitmap.getWidth()<=0||bitmap.getHeight()<=0){
            ErrorReporter.report(context,"error_bitmap_illegal_size","position 2",bitmap.getWidth()+","+bitmap.getHeight()+","+cornerRad);
        }
        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(target);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(bitmapShader);
        canvas.drawRoundRect(rect, cornerRad, cornerRad, paint);
        return  target;
    }

    /**
     * Only the three pure rotation tags map to degrees; normal, missing, mirrored or transposed
     * orientations give 0, as does an unreadable file.
     */
    private int readExifRotation(String photoPath){
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION
                    ,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation){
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
        }catch (Exception e){
            AppLog.warn("Unable to get image exif orientation for %s",photoPath);
        }
        return rotation;
    }

    /**
     * The caller owns and must close the returned stream. The content resolver is tried first;
     * when it throws or returns null the PhotoCache file is opened, and with no cached file an
     * exception is thrown, which the loaders turn into an error bitmap.
     */
    private InputStream openImageStream(Context context, long origId) throws Exception {
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(origId));
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (Exception e){
            AppLog.debug("can't find content resolver uri %s",uri.toString());
        }
        if (inputStream != null){
            return inputStream;
        }else{
            AppLog.debug("try find it in cache %s",origId);
            File file = PhotoCache.getInstance(context).getCachedFile(sourceId,origId);
            if (file == null){
                throw new Exception("No Available Image");
            }
            inputStream = new FileInputStream(file);
            return inputStream;
        }
    }


    private int backgroundColor(){
        return Color.TRANSPARENT;
    }

    /**
     * Uses ImageSizes' minimum desired size as the upscale threshold.
     */
    protected Bitmap loadBitmap(long origId,int width,int height){
        return loadSampledBitmap(origId,width,height,ImageSizes.getMinDesiredSize());
    }

    /**
     * Never throws: any failure returns an error bitmap of width by height carrying the exception
     * message.
     */
    protected Bitmap loadSampledBitmap(long origId,int width,int height,int minDesiredSize){
        try {
            if (PhotoSettings.shouldCachePhotos(context,sourceId)){
                PhotoCache.getInstance(context).cachePhoto(context,sourceId,origId);
            }

            InputStream input = openImageStream(context,origId);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads dimensions into options, so the sample size is chosen
            // without decoding pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input,null,options);
            input.close();

            final int sampleSize = ImageSizes.calculateSampleSize(options, width, height);
            AppLog.debug("[%s]sample size is %s", origId, sampleSize);
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A fresh stream is opened because the bounds pass consumed and closed the first one.
            input = openImageStream(context, origId);
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();

            // rotate the bitmap
            int sumRotate = readRotation(context,origId) + extraRotation;
            AppLog.debug("sum rotation is %s", sumRotate);
            Matrix matrix = new Matrix();
            matrix.postRotate(sumRotate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            AppLog.debug("original bitmap size %s, %s",bitmap.getWidth(),bitmap.getHeight());

            // scale the bitmap
            AppLog.debug("min desired size is %s",minDesiredSize);
            // Upscales when the shorter side is below minDesiredSize, capped so the longer side
            // stays within the max allowed size. Example: 300x200 with a minimum of 400 gives
            // scale 2 (600x400); with a max of 500 the scale drops to 500/600, giving 500x333.
            if (Math.min(bitmap.getWidth(),bitmap.getHeight())<minDesiredSize){
                float scale = ((float)minDesiredSize)/Math.min(bitmap.getWidth(),bitmap.getHeight());
                AppLog.debug("[%s]this bitmap is too small will be up scaled by %s",origId,scale);
                int maxAllowedPhotoSize= ImageSizes.getMaxAllowedPhotoSize();
                AppLog.debug("max allowed photo size : %s",maxAllowedPhotoSize);
                if (Math.max(bitmap.getWidth(),bitmap.getHeight())*scale > maxAllowedPhotoSize){
                    // too big now, reduce the scale to meet it.
                    scale = ((float) maxAllowedPhotoSize)/Math.max(bitmap.getWidth(),bitmap.getHeight());
                    AppLog.debug("To avoid creating over-sized bitmap so cap it at %s",scale);
                }

                int scaledWidth = (int)(bitmap.getWidth()*scale);
                int scaledHeight = (int)(bitmap.getHeight()*scale);
                AppLog.debug("Scaled bitmap size %s, %s",bitmap.getWidth(),bitmap.getHeight());
                // Truncation to int can leave a zero side for extreme aspect ratios; that case is
                // treated as a failure.
                if (scaledWidth<=0 || scaledHeight <= 0){
                    AppLog.debug("Invalid scaled bitmap size. Do not scale.");
                    throw new Exception("Unsupported Image Size");
                }
                bitmap = Bitmap.createScaledBitmap(bitmap,scaledWidth,scaledHeight,true);
            }
            AppLog.debug("Final bitmap size %s, %s",bitmap.getWidth(),bitmap.getHeight());
            return bitmap;
        }catch (Exception ex){
            ex.printStackTrace();
            AppLog.warn("failed to process %s %s",origId,ex.getMessage());
            return ImageSizes.createErrorBitmap(context,width,height,ex.getMessage());
        }
    }

    // centers the bitmap inside the target rect keeping its aspect ratio
    protected MyRect fitRect(Bitmap bitmap,MyRect targetRect){
        float bitmapRatio = (float)bitmap.getWidth()/(float)bitmap.getHeight();
        float left = 0f + targetRect.left;
        float top = 0f + targetRect.top;
        float width = 0f;
        float height = 0f;
        // When the target is at least as wide as the bitmap's ratio, the height is filled and the
        // result centered horizontally: a 200x100 target with a square bitmap gives 100x100
        // shifted 50 right. Otherwise the width is filled and the result centered vertically.
        if (targetRect.width()/targetRect.height()>=bitmapRatio){
            height = targetRect.height();
            width = height*bitmapRatio;
            left += (targetRect.width()-width)/2;
        }else{
            width = targetRect.width();
            height = width/bitmapRatio;
            top += (targetRect.height()-height)/2;
        }
        return new MyRect(left,top,left+width,top+height);
    }

    public GalleryGrid getGallery(){
        return gallery;
    }

    /**
     * Any value is stored here; render applies it only when it lies within 0..255.
     */
    public GalleryRenderer setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public GalleryRenderer setScaleType(String extra) {
        this.scaleType = extra;
        return this;
    }

    /**
     * Draws photo i of mediaIds into cell i, so the list needs at least as many ids as the grid
     * has cells. Cells whose rounded size is zero are skipped; load failures arrive as error
     * bitmaps and are drawn like photos.
     */
    public GalleryRenderer render(List<Long> mediaIds) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (alpha>=0 && alpha <=255)
            paint.setAlpha(alpha);
        Canvas canvas = createCanvas();

        for (int i=0;i< gallery.getCells().length;i++){
            // This is the cell's own rect object, not a copy, so the in-place shrink in cases "0"
            // and "2" changes the grid's stored bounds.
            MyRect rectF = gallery.getCells()[i].getRect();
            AppLog.debug("dest rect: %s",rectF.toShortString());

            int boundWidth = Math.round(rectF.width());
            int boundHeight = Math.round(rectF.height());

            if (boundWidth<=0 || boundHeight <= 0){
                AppLog.warn("map item bound is 0 skip this image %s",mediaIds.get(i));
                continue;
            }

            Bitmap bitmap;
            Rect srcRect;

            // "0" center-crops to fill the cell, "1" fits the whole photo inside it, "3" fits the
            // configured crop region, and "2" filters the photo at cell size and draws it over the
            // whole cell.
            switch (scaleType){
                case "0":
                    bitmap = loadBitmap(mediaIds.get(i),boundWidth,boundHeight);
                    srcRect = cropRect(bitmap,rectF).toRect(); // compute source rect based on dst rectangular ratio
                    // The crop is redrawn into a bitmap exactly the cell's size, so the corner
                    // radius is computed from the cell's shape rather than the source photo's.
                    RectF dstRect2 = new RectF(0,0,rectF.width(),rectF.height());
                    Bitmap croppedBitmap = Bitmap.createBitmap(Math.round(dstRect2.width()), Math.round(dstRect2.height()), Bitmap.Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas(croppedBitmap);
                    bitmapCanvas.drawColor(0);
                    bitmapCanvas.drawBitmap(bitmap,srcRect,dstRect2,new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    if (roundPercent>0){
                        croppedBitmap = roundBitmap(croppedBitmap,computeRadius(croppedBitmap.getWidth(),croppedBitmap.getHeight()));
                    }
                    bitmap = croppedBitmap;
                    // The cell-sized bitmap is drawn whole, so the source rect is reset to its
                    // full bounds.
                    srcRect.set(0,0,bitmap.getWidth(),bitmap.getHeight());
                    // shrink the dest rect to leave a border
                    rectF.shrink(borderWidth);
                    canvas.drawBitmap(bitmap,srcRect,rectF,paint);
                    // Drawing is already done here, so continue skips the shared shrink and draw
                    // after the switch.
                    continue;
                case "1":
                    bitmap = loadBitmap(mediaIds.get(i),boundWidth,boundHeight);
                    // Rounding happens before fitting, so the corners follow the photo's own
                    // edges, not the cell's.
                    if (roundPercent>0){
                        bitmap = roundBitmap(bitmap,computeRadius(bitmap.getWidth(),bitmap.getHeight()));
                    }
                    srcRect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
                    // fitRect returns a new rect, so here and in case "3" the shrink below leaves
                    // the cell's rect unchanged.
                    rectF = fitRect(bitmap,rectF);
                    break;
                case "3":
                    // Decodes only the crop region set for this source, falling back to a sampled
                    // full decode when the region is too small or too large.
                    bitmap = loadRegionBitmap(mediaIds.get(i),boundWidth,boundHeight);
                    if (roundPercent>0){
                        bitmap = roundBitmap(bitmap,computeRadius(bitmap.getWidth(),bitmap.getHeight()));
                    }
                    srcRect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
                    rectF = fitRect(bitmap,rectF);
                    break;
                case "2":
                    bitmap = loadBitmap(mediaIds.get(i),boundWidth,boundHeight);
                    ImageOptions.ImageOptionsBuilder imageOptions = ImageOptions.builder();
                    imageOptions.width(boundWidth);
                    imageOptions.height(boundHeight);
                    bitmap = ImageFilter.apply(imageOptions,bitmap).bitmap;
                    if (roundPercent>0){
                        bitmap = roundBitmap(bitmap,computeRadius(bitmap.getWidth(),bitmap.getHeight()));
                    }
                    // No fitRect here: the filtered bitmap is stretched over the full cell rect.
                    srcRect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
                    break;
                default:
                    // An unknown type leaves the cell undrawn.
                    AppLog.warn("this image scale type is unhandled %",scaleType);
                    continue;
            }

            // The border inset is taken after fitting, so a letterboxed photo is inset from its
            // own edges; the shrink is skipped when the rect is too small for it.
            rectF.shrink(borderWidth);
            canvas.drawBitmap(bitmap,srcRect,rectF,paint);
        }
        return this;
    }

    public Bitmap getBitmap() {
        return canvasBitmap;
    }

    /**
     * Loads the whole photo large enough that the cropped part still covers the target, then cuts
     * the crop out. Crop settings are fractions of the image: a crop from 0.25 to 0.75 on both
     * axes gives scale 0.5, so a 300x200 target requests 600x400 and the minimum size doubles,
     * capped at the max allowed size.
     */
    protected Bitmap loadCroppedBitmap(long id,int targetWidth,int targetHeight){
        final float maxAllowedPhotoSize = ImageSizes.getMaxAllowedPhotoSize();
        CropSettings cropSettings = CropSettings.fromJson(context,PhotoSettings.getCropConfig(context,sourceId));
        final float scale = Math.min(cropSettings.right - cropSettings.left,cropSettings.bottom - cropSettings.top);
        int requiredWidth = Math.max(Math.round(targetWidth /scale),1);
        int requiredHeight = Math.max(Math.round(targetHeight /scale),1);
        int minDesiredSize = Math.min((int) (ImageSizes.getMinDesiredSize() /scale), ImageSizes.getMaxAllowedPhotoSize());
        // When the larger requested side is over the max, both sides shrink by one factor, never
        // below 1: with a max of 2048, 4000x3000 becomes 2048x1536.
        if (Math.max(requiredWidth,requiredHeight) > maxAllowedPhotoSize){
            float factor = maxAllowedPhotoSize / Math.max(requiredWidth,requiredHeight);
            requiredWidth = Math.max((int) (requiredWidth*factor),1);
            requiredHeight = Math.max((int) (requiredHeight*factor),1);
            AppLog.debug("[%s]request size over allowed size, cap it at %s,%s",id,requiredWidth,requiredHeight);
        }
        Bitmap bitmap = loadSampledBitmap(id, requiredWidth, requiredHeight, minDesiredSize);
        // The fractions apply to the bitmap after loadSampledBitmap has rotated and scaled it, so
        // the crop edges follow the rotated image.
        bitmap = Bitmap.createBitmap(bitmap,
                Math.round(bitmap.getWidth() * cropSettings.left),
                Math.round(bitmap.getHeight() * cropSettings.top),
                Math.round(bitmap.getWidth() * (cropSettings.right - cropSettings.left)),
                Math.round(bitmap.getHeight() * (cropSettings.bottom - cropSettings.top)));
        return bitmap;
    }

    /**
     * Returns the centered source region of the bitmap with the target's aspect ratio. Example: a
     * 400x300 bitmap and a 200x100 target (ratio 2 >= 1.33) keep the full width 400, height
     * round(400 / 2) = 200 and top (300 - 200) / 2 = 50, giving 0,50,400,250.
     */
    protected MyRect cropRect(Bitmap bitmap,MyRect targetRect){
        float bitmapRatio = (float)bitmap.getWidth()/(float)bitmap.getHeight();
        int left = 0;
        int top = 0;
        int width = 0;
        int height = 0;
        if (targetRect.width()/targetRect.height()>=bitmapRatio){
            width = bitmap.getWidth();
            height = Math.round((float) width /(targetRect.width()/targetRect.height()));
            // Integer division drops a half pixel when the leftover is odd, so the region may sit
            // one pixel above center.
            top += (bitmap.getHeight() - height)/2;
        }else{
            height = bitmap.getHeight();
            width = Math.round((float)height*(targetRect.width()/targetRect.height()));
            left += (bitmap.getWidth() - width)/2;
        }
        return new MyRect(left,top,left+width,top+height);
    }

    public GalleryRenderer setSourceId(int sourceId) {
        this.sourceId = sourceId;
        return this;
    }

    /**
     * Decodes only the crop region, at full resolution with sample size 1, when its pixel size
     * lies between a quarter of the minimum desired size and the max allowed size; outside that
     * range it defers to loadCroppedBitmap. Region edges come from the crop fractions applied to
     * the image's stored dimensions.
     */
    protected Bitmap loadRegionBitmap(long id,int targetWidth,int targetHeight){
        try {
            float minSize = ImageSizes.getMinDesiredSize()/4f;
            float maxSize = ImageSizes.getMaxAllowedPhotoSize();
            CropSettings cropSettings = CropSettings.fromJson(context, PhotoSettings.getCropConfig(context,sourceId));

            InputStream input = openImageStream(context,id);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            input.close();

            float regionWidth = options.outWidth * (cropSettings.right - cropSettings.left);
            float regionHeight = options.outHeight * (cropSettings.bottom - cropSettings.top);

            // A region this small would need upscaling and one this large would pass the size cap;
            // loadCroppedBitmap goes through loadSampledBitmap, which handles both.
            if (regionWidth < minSize || regionHeight < minSize
                    || regionWidth > maxSize || regionHeight > maxSize) {
                return loadCroppedBitmap(id,targetWidth,targetHeight);
            }
            android.graphics.Rect region = new android.graphics.Rect((int)(options.outWidth * cropSettings.left),(int)(options.outHeight * cropSettings.top),
                    (int)(options.outWidth * cropSettings.right),(int)(options.outHeight * cropSettings.bottom));
            // The bounds-pass options object is reused, so bounds-only mode must be switched off
            // to get pixels.
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            input = openImageStream(context,id);
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(input, false);
            Bitmap croppedBitmap = decoder.decodeRegion(region, options);
            // The decoder is recycled once the region is out; the stream is closed after it.
            decoder.recycle();
            input.close();
            return croppedBitmap;
        }catch (Exception ex){
            ex.printStackTrace();
            AppLog.warn("failed to process %s %s",id,ex.getMessage());
            return ImageSizes.createErrorBitmap(context,targetWidth,targetHeight,ex.getMessage());
        }
    }

    /**
     * render calls this once per pass, so all cells draw onto the bitmap getBitmap returns.
     */
    protected Canvas createCanvas(){
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(backgroundColor());
        return canvas;
    }

    public GalleryRenderer setRoundPercent(int roundPercent) {
        this.roundPercent = roundPercent;
        return this;
    }

    /**
     * Accepts a value only to keep the call chain; nothing is stored.
     */
    public GalleryRenderer setIgnored(int ignored) {
        return this;
    }

    public GalleryRenderer setExtraRotation(int extraRotation) {
        this.extraRotation = extraRotation;
        return this;
    }

    public GalleryRenderer setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }
}
