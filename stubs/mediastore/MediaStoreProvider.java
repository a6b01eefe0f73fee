/*
 * Keeps its rows in an SQLite database opened with a null name, which lives in memory only. The
 * rows therefore last only as long as this provider's helper, unlike the device's media store,
 * which persists.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Stand-in for the device's media store, a host part that Robolectric lacks: one SQLite table of
 * images with the MediaStore columns the app reads, queried through SQLite, and the image files
 * themselves served by openFile for content://media/external/images/media/ID. The host registers
 * it for the "media" authority and inserts the images it has; nothing in the app knows it.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // With version 1 and no name, onUpgrade never runs, so its empty body is never reached.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + MediaStore.Images.Media.DISPLAY_NAME + " TEXT, "
                        + MediaStore.Images.Media.MIME_TYPE + " TEXT, "
                        + MediaStore.Images.Media.SIZE + " INTEGER, "
                        + MediaStore.Images.Media.DATE_MODIFIED + " INTEGER, "
                        + MediaStore.Images.Media.DATA + " TEXT, "
                        + MediaStore.Images.Media.BUCKET_ID + " INTEGER, "
                        + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " TEXT, "
                        + MediaStore.Images.Media.ORIENTATION + " INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * The selection for a single image's URI, or the caller's own for the collection.
     */
    private static String select(Uri uri, String selection) {
        if (uri.getPathSegments().size() > 3) {
            String byId = MediaStore.Images.Media._ID + " = " + ContentUris.parseId(uri);
            return selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, select(uri, selection), selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, select(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, select(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always returns null, unlike the real media provider, which reports each item's MIME
        // type.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored and files always open read-only, unlike the real provider,
        // which also opens them for writing.
        try (Cursor cursor = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * Adds an image file under the given bucket; the host's way of putting photos on the device.
     */
    public static Uri addImage(Context context, File file, long bucketId, String bucketName, long dateModified, int orientation) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateModified);
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
