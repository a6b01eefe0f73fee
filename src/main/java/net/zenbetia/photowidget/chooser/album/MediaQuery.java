/*
 * Runs a MediaStore query for an album's images, filtered by name keyword, modified-date range and
 * size range and sorted by the chooser preferences. The filter comes from the album's stats, or
 * from album.buildStats() when none are set. Aggregate albums search all buckets, while other
 * albums are limited to their bucket id. Without storage permission the method shows a toast and
 * returns null instead of a cursor.
 */
package net.zenbetia.photowidget.chooser.album;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.chooser.loader.AlbumLoadTask;
import net.zenbetia.photowidget.chooser.model.Album;
import net.zenbetia.photowidget.chooser.model.AlbumStats;
import net.zenbetia.photowidget.settings.app.AppPreferences;

public class MediaQuery {
    @SuppressLint("InlinedApi")
    public static Cursor queryImages(Context context, Album album) {
        if (!AlbumLoadTask.hasStoragePermission(context)) {
            Toast.makeText(context, R.string.chooser_error_no_permission, Toast.LENGTH_LONG).show();
            return null;
        }

        AlbumStats stats = album.stats == null? album.buildStats() : album.stats;

        ContentResolver resolver = context.getContentResolver();
        Uri photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        List<String> columns = new ArrayList<>();
        columns.add(MediaStore.Images.Media._ID);
        columns.add(MediaStore.Images.Media.DISPLAY_NAME);
        columns.add(MediaStore.Images.Media.MIME_TYPE);
        columns.add(MediaStore.Images.Media.SIZE);
        columns.add(MediaStore.Images.Media.DATE_MODIFIED);
        columns.add(MediaStore.Images.Media.DATA);
        columns.add(MediaStore.Images.ImageColumns.BUCKET_ID);
        columns.add(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

        StringBuilder builder = new StringBuilder();
        // The bucket clause and its argument are added under the same condition, so placeholders
        // and arguments stay in the same order.
        if (!album.isAggregate) {
            builder.append(MediaStore.Images.ImageColumns.BUCKET_ID);
            builder.append("= ? AND ");
        }
        builder.append(MediaStore.Images.Media.DISPLAY_NAME);
        builder.append(" LIKE ? AND ");
        builder.append(MediaStore.Images.Media.DATE_MODIFIED);
        builder.append(" BETWEEN ? AND ? AND ");
        builder.append(MediaStore.Images.Media.SIZE);
        builder.append(" BETWEEN ? AND ?");
        // E.g. an aggregate album gives "name LIKE ? AND date BETWEEN ? AND ? AND size BETWEEN ?
        // AND ?" with five arguments.
        String selection = builder.toString();

        List<String> selectionArgsList = new ArrayList<>();
        if (!album.isAggregate) {
            selectionArgsList.add(String.valueOf(album.bucketId));
        }
        // "%%%s%%" wraps the keyword in SQL wildcards for a substring match; an empty keyword
        // becomes "%%" and matches every name.
        selectionArgsList.add(String.format("%%%s%%", stats.name));
        // BETWEEN includes both bounds, so images exactly at the minimum or maximum still match.
        selectionArgsList.add(String.valueOf(stats.minDate));
        selectionArgsList.add(String.valueOf(stats.maxDate));
        selectionArgsList.add(String.valueOf(stats.minSize));
        selectionArgsList.add(String.valueOf(stats.maxSize));

        String[] selectionArgs = selectionArgsList.toArray(new String[0]);

        String sortBy = sortColumn(context);
        String sortOrder = sortOrder(context);

        return resolver.query(
                photoUri,
                columns.toArray(new String[0]),
                selection,
                selectionArgs,
                String.format("%s %s", sortBy, sortOrder));
    }

    private static String sortColumn(Context context) {
        String col;
        // Sort-by 1 sorts by modified date, 2 by size, and any other value by display name.
        switch (AppPreferences.getChooserSortBy(context)) {
            case 1:
                col = MediaStore.Images.Media.DATE_MODIFIED;
                break;
            case 2:
                col = MediaStore.Images.ImageColumns.SIZE;
                break;
            default:
                col = MediaStore.Images.ImageColumns.DISPLAY_NAME;
                break;
        }
        return col;
    }

    private static String sortOrder(Context context) {
        // Only 0 sorts ascending; every other value sorts descending.
        switch (AppPreferences.getChooserSortOrder(context)) {
            case 0:
                return "ASC";
            case 1:
            default:
                return "DESC";
        }
    }
}
