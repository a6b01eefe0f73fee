package net.zenbetia.photowidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files kept per widget in the app's own storage: rendered pages under pages/ID, and copies of
 * the source photos under originals/ID for when MediaStore no longer has them.
 */
public class WidgetPhotoCache {
    private static WidgetPhotoCache instance;

    private final Context application;
    private final File pagesDir;
    private final File originalsDir;

    private WidgetPhotoCache(Context context) {
        application = context;
        pagesDir = new File(context.getFilesDir(), "pages");
        originalsDir = new File(context.getFilesDir(), "originals");
    }

    public static synchronized WidgetPhotoCache getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new WidgetPhotoCache(context.getApplicationContext());
        }
        return instance;
    }

    private File pageDir(int widgetId) {
        return new File(pagesDir, String.valueOf(widgetId));
    }

    private File pageFile(int widgetId, int position, int orientation, int targetOrientation) {
        return new File(pageDir(widgetId), position + "_" + orientation + "_" + targetOrientation + ".png");
    }

    private File originalDir(int sourceId) {
        return new File(originalsDir, String.valueOf(sourceId));
    }

    /**
     * The page rendered for this position while the device was in orientation, for the
     * targetOrientation image; null when none is kept.
     */
    public Bitmap loadBitmap(int widgetId, int position, int orientation, int targetOrientation) {
        File file = pageFile(widgetId, position, orientation, targetOrientation);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void saveBitmap(int widgetId, int position, int orientation, int targetOrientation, Bitmap bitmap) {
        File file = pageFile(widgetId, position, orientation, targetOrientation);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            DebugLog.logError("failed to cache page %s of widget %s: %s", position, widgetId, e.getMessage());
        }
    }

    /**
     * Drops every rendered page of the widget.
     */
    public void clearWidget(int widgetId) {
        FileUtils.deleteQuietly(pageDir(widgetId));
    }

    /**
     * A rendered page of the widget to preview it by, or null when none is kept.
     */
    public Bitmap loadCachedBitmap(int widgetId) {
        File[] files = pageDir(widgetId).listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        return BitmapFactory.decodeFile(files[0].getPath());
    }

    /**
     * Copies the MediaStore image into the widget's originals once; later calls keep the copy.
     */
    public void cacheOriginalPhoto(Context context, int sourceId, long imageId) {
        File file = new File(originalDir(sourceId), String.valueOf(imageId));
        if (file.isFile()) {
            return;
        }
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in != null) {
                FileUtils.copyInputStreamToFile(in, file);
            }
        } catch (Exception e) {
            DebugLog.logError("failed to keep original photo %s: %s", imageId, e.getMessage());
        }
    }

    public File findOriginalFile(int sourceId, long imageId) {
        File file = new File(originalDir(sourceId), String.valueOf(imageId));
        return file.isFile() ? file : null;
    }

    public void deleteOriginalPhotos(int sourceId) {
        FileUtils.deleteQuietly(originalDir(sourceId));
    }

    /**
     * Bytes of the widget's rendered pages and kept originals together.
     */
    public long getCacheSize(int widgetId) {
        return sizeOf(pageDir(widgetId)) + sizeOf(originalDir(widgetId));
    }

    private static long sizeOf(File dir) {
        return dir.isDirectory() ? FileUtils.sizeOfDirectory(dir) : 0;
    }
}
