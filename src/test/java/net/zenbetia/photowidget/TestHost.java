/*
 * Plays the host's side in Robolectric tests. It seeds the media store with real PNG files and
 * binds widget ids with the sizes a launcher reports. It also writes a configured widget's
 * settings, sends the update broadcast and builds the collection factory a launcher would drive.
 * Tests call mediaStore before photo, bind before an update or migration, and configure before
 * reading pages. All helpers work on the single Robolectric Application, so preferences, bound
 * widgets and granted permissions are shared by every helper within a test.
 */
package net.zenbetia.photowidget;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;
import net.zenbetia.photowidget.services.PhotoWidgetService;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.WidgetSourceConfig;

/**
 * The host's part in tests: the device's media store with photos, the launcher binding widgets,
 * and the launcher's side of a collection widget.
 */
public final class TestHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the media store stand-in and grants storage permission as a user would. */
    public static void mediaStore() {
        // Android creates the manifest's providers when the app starts, Robolectric on first use
        app().getContentResolver().acquireContentProviderClient(app().getPackageName() + ".com.squareup.picasso").close();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The read permission is granted here, so a test that wants the denied path must revoke it
        // afterwards, as the chooser's permission test does.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A photo of one colour, w x h, put into the media store; returns its MediaStore id. */
    public static long photo(String name, int color, int w, int h, long bucketId, String bucket, long date) throws Exception {
        // A real bitmap of w x h filled with one colour is written to the cache dir, so anything
        // that decodes the file gets an image of exactly that size and colour.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so pixels read back keep the exact colour; the quality value of 100
            // has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = MediaStoreProvider.addImage(app(), file, bucketId, bucket, date, 0);
        // The inserted row's URI ends in its numeric id, so a URI ending in /7 yields 7.
        return Long.parseLong(uri.getLastPathSegment());
    }

    public static long photo(String name, int color) throws Exception {
        // The defaults put the photo in bucket 1, "Camera", at 120 x 80 and date 1000.
        return photo(name, color, 120, 80, 1, "Camera", 1000);
    }

    /** The photo source JSON the chooser returns for these MediaStore ids. */
    public static String source(long... ids) {
        WidgetSourceConfig config = new WidgetSourceConfig();
        for (long id : ids) {
            // Each id becomes a content URI under the registered media authority, in the order
            // given, so the JSON keeps the caller's photo order.
            config.images.add("content://media/external/images/media/" + id);
        }
        return config.toJson();
    }

    /** Binds a widget id to a provider with the sizes (dp) the launcher reports. */
    public static void bind(Class<? extends AppWidgetProvider> provider, int widgetId, int minW, int minH, int maxW, int maxH) {
        bind(new ComponentName(app(), provider), widgetId, minW, minH, maxW, maxH);
    }

    public static void bind(ComponentName provider, int widgetId, int minW, int minH, int maxW, int maxH) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        // The provider info is registered with the shadow manager before the id is bound to that
        // provider.
        shadowOf(manager).addInstalledProvider(info);
        // The sizes bundle is bound along with the id, so it becomes the widget's options.
        manager.bindAppWidgetIdIfAllowed(widgetId, info.provider, sizes(minW, minH, maxW, maxH));
    }

    /** Widget options as the launcher reports a widget's size, in dp. */
    public static Bundle sizes(int minW, int minH, int maxW, int maxH) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minW);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minH);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, maxW);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxH);
        return options;
    }

    /** A configured widget (as after saving its settings, which drops its rendered pages) showing these photos. */
    public static void configure(int widgetId, int arrangement, int scaleType, long... ids) {
        // Dropping cached pages first matches saving settings: a later render builds pages from
        // the new source rather than reusing old ones.
        WidgetPhotoCache.getInstance(app()).clearWidget(widgetId);
        PhotoWidgetPrefs.setPhotoSource(app(), widgetId, source(ids));
        PhotoWidgetPrefs.setPhotoArrangement(app(), widgetId, arrangement);
        PhotoWidgetPrefs.setPhotoScaleType(app(), widgetId, scaleType);
        // Version 4 and newly-added false mark the widget as already migrated and set up.
        PhotoWidgetPrefs.setWidgetVersion(app(), widgetId, 4);
        PhotoWidgetPrefs.setNewlyAdded(app(), widgetId, false);
    }

    /** A widget's settings file, for the settings the app's pages would write. */
    public static SharedPreferences prefs(int widgetId) {
        // The same file name PhotoWidgetPrefs uses, so raw writes here and its getters see one
        // store.
        return app().getSharedPreferences(PhotoWidgetPrefs.getPrefsName(widgetId), Context.MODE_PRIVATE);
    }

    /** The launcher's update broadcast. */
    public static void update(AppWidgetProvider provider, int... widgetIds) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        // onReceive is called on the instance directly instead of sending a broadcast, so the
        // update runs synchronously inside the test.
        provider.onReceive(app(), intent);
    }

    /** What the launcher shows for the widget now. */
    public static View widgetView(int widgetId) {
        // The view the shadow builds from the last RemoteViews the app pushed for this id.
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
    }

    /** The launcher's side of the page flipper: the service's factory after a data refresh. */
    public static RemoteViewsService.RemoteViewsFactory pages(int widgetId) {
        PhotoWidgetService service = Robolectric.setupService(PhotoWidgetService.class);
        Intent intent = new Intent(app(), PhotoWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
        // onCreate, then onDataSetChanged, as a host calls them before asking for views, so the
        // returned factory has already loaded its pages.
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    public static View apply(RemoteViews views) {
        // Inflates with no parent view, so the result stands alone for inspection.
        return views.apply(app(), null);
    }

    /** Whether the view or one inside it shows the text. */
    public static boolean shows(View view, String text) {
        // Needs an exact, whole-text match; a TextView that only contains the text does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // Depth-first through every child, returning at the first match.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int color(Bitmap bitmap, float fx, float fy) {
        // fx and fy are fractions of the size: 0.5, 0.5 on a 120 x 80 bitmap reads pixel (60, 40).
        return bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
    }

    /**
     * Fully saturated, opaque colours, which survive lossless PNG, so sampled pixels can be
     * compared with plain equality.
     */
    public static final int RED = Color.rgb(255, 0, 0);
    public static final int BLUE = Color.rgb(0, 0, 255);
}
