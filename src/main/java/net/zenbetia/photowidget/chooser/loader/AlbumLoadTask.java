/*
 * Loads the device's images on a background thread and groups them into one Album per MediaStore
 * bucket. doInBackground calls loadAlbums, which reads the widget's saved photo ids, checks the
 * storage permission and queries all images, newest first. It then builds the AlbumList, marking
 * each saved id in its bucket. onPostExecute runs on the main thread and passes the result, which
 * may be null, to the OnAlbumsLoadedListener.
 */
package net.zenbetia.photowidget.chooser.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.zenbetia.photowidget.AnalyticsLogger;
import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.chooser.model.Album;
import net.zenbetia.photowidget.chooser.model.AlbumList;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.WidgetSourceConfig;

public class AlbumLoadTask extends AsyncTask<AlbumLoadParams, Integer, AlbumLoadResult> {

    private OnAlbumsLoadedListener callback;

    public AlbumLoadTask(OnAlbumsLoadedListener callback) {
        this.callback = callback;
    }

    private AlbumLoadResult loadAlbums(AlbumLoadParams params) {
        List<Long> photoIds;
        Context context = params.context;
        // The saved ids are read first. Each one found in the query is removed from this list, so
        // what is left at the end are ids with no matching image.
        String photoSource = PhotoWidgetPrefs.getPhotoSource(context, params.widgetId);
        photoIds = WidgetSourceConfig.parseJson(photoSource).getPhotoIds();

        // Without permission the result carries no albums, only a message for the user.
        if (!hasStoragePermission(context)) {
            return new AlbumLoadResult(null, false,
                    context.getString(R.string.chooser_error_no_permission));
        }

        ContentResolver contentResolver = context.getContentResolver();
        Uri imageCollectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projections;
        List<String> s = new ArrayList<>();
        s.add(MediaStore.Images.Media._ID);
        s.add(MediaStore.Images.Media.DATE_MODIFIED);
        s.add(MediaStore.Images.Media.SIZE);
        s.add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        s.add(MediaStore.Images.Media.BUCKET_ID);
        projections = s.toArray(new String[0]);

        String selectionClause = null;
        String[] selectionArgs = null;
        // With no selection clause every image is returned. Newest first means the first row met
        // for a bucket is its newest image, which becomes the album's thumbnail.
        String sortOrder =
                String.format("%s %s", MediaStore.Images.Media.DATE_MODIFIED, "DESC");

        Cursor cursor = contentResolver.query(
                imageCollectionUri,
                projections,
                selectionClause,
                selectionArgs,
                sortOrder
        );

        if (cursor == null) {
            AnalyticsLogger.logInternalError(context, "error_null_media_store_cursor",
                    "", "");

            return new AlbumLoadResult(null, false,
                    context.getString(R.string.chooser_error_null_cursor));
        }

        // These throw if a column is missing from the cursor; the date column uses getColumnIndex
        // instead.
        int columnIndexId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int columnIndexBucketId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
        int columnIndexBucketName =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int columnIndexSize = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
        int columnIndexDate = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);

        AlbumList albumList = new AlbumList();

        while (cursor.moveToNext()) {
            // A cancelled load stops early, but it still closes the cursor and returns the partial
            // list as a success.
            if (isCancelled()) {
                DebugLog.logDebug("load image task is canceled");
                break;
            }

            long itemId = cursor.getLong(columnIndexId);
            long bucketId = cursor.getLong(columnIndexBucketId);
            long imageSize = cursor.getLong(columnIndexSize);
            long imageModTime = cursor.getLong(columnIndexDate);
            String bucketName = cursor.getString(columnIndexBucketName);

            Album album = albumList.findByBucket(bucketId);
            // A new album starts with count 0 and the first row's date as latestDate. The count is
            // raised below for every row, including this one.
            if (album == null) {
                Uri thumbnailUri = Uri.withAppendedPath(imageCollectionUri, String.valueOf(itemId));
                album = new Album(albumList, bucketId, bucketName, thumbnailUri, 0, imageModTime, false);
                albumList.addAlbum(album);
            }
            album.count++;

            // The album's bounds start at opposite extremes, so the first row sets both min and
            // max, e.g. a single 2048-byte image gives minSize and maxSize of 2048.
            if (imageSize > album.maxSize) {
                album.maxSize = imageSize;
            }
            if (imageSize < album.minSize) {
                album.minSize = imageSize;
            }
            if (imageModTime > album.maxDate) {
                album.maxDate = imageModTime;
            }
            if (imageModTime < album.minDate) {
                album.minDate = imageModTime;
            }

            // Breaking right after remove is required: going on with the for-each over a changed
            // list would throw ConcurrentModificationException.
            for (Long photoId : photoIds) {
                if (photoId == itemId) {
                    photoIds.remove(photoId);
                    album.addItemId(itemId);
                    break;
                }
            }
        }
        cursor.close();

        // Leftover ids are kept as selectedIds, e.g. saved [5, 7, 9] with only 7 found leaves [5,
        // 9]. An empty leftover keeps the list's own empty one.
        if (photoIds.size() > 0) {
            albumList.selectedIds = photoIds;
        }
        // Built last, so the aggregate folder sums every bucket's counts, bounds and marked ids.
        albumList.addAllFolder(context.getString(R.string.chooser_name_all_folder));

        DebugLog.logDebug("MediaStore returned %s album", albumList.getAlbumCount());
        return new AlbumLoadResult(albumList, true, "");
    }

    /**
     * Below API level M there is no runtime permission to check.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Do nothing. Permission is granted during "Install" time.
            return true;
        }

        String permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected AlbumLoadResult doInBackground(AlbumLoadParams... params) {
        // Only the first parameter is used. A null context gives a null result, which
        // onPostExecute still delivers to the callback.
        AlbumLoadParams p = params[0];
        if (p.context == null) {
            return null;
        }
        return loadAlbums(p);
    }

    @Override
    protected void onPostExecute(AlbumLoadResult result) {
        super.onPostExecute(result);
        callback.onAlbumsLoaded(result);
    }

    public interface OnAlbumsLoadedListener {
        void onAlbumsLoaded(AlbumLoadResult result);
    }
}
