/*
 * Sends Firebase Analytics events about widget configuration, user taps, grid-sizing failures, app
 * start and internal errors. Each method first checks the usage-stats preference and sends nothing
 * when it is off. Otherwise it builds a Bundle of named parameters and logs it through the
 * FirebaseAnalytics instance for the given context.
 */
package net.zenbetia.photowidget;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.zenbetia.photowidget.arrangementpicker.Arrangement;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.WidgetSourceConfig;
import net.zenbetia.photowidget.settings.app.AppPreferences;

public class AnalyticsLogger {

    /**
     * Reads the stored source JSON and the layout, paging, spacing and animation settings of
     * widget id, and reports them as one config_widget event; isNew fills initial_creation.
     */
    public static void logWidgetConfig(Context context, int id, boolean isNew) {
        if (AppPreferences.getUsageStatsCollect(context)) {
            // Any exception while reading or parsing the stored settings, for example a null
            // arrangement, is swallowed, so that widget simply sends no event.
            try {
                WidgetSourceConfig sourceJson = WidgetSourceConfig.parseJson(PhotoWidgetPrefs.getPhotoSource(context, id));
                Arrangement arrangement = PhotoWidgetPrefs.getArrangement(context, id);
                Bundle params = new Bundle();
                params.putBoolean("initial_creation", isNew);
                params.putInt("photo_count", sourceJson.getSourceCount());
                // Sends the arrangement's numeric id, which is the form migrateV3ToV4 stores.
                params.putInt("layout_mode", arrangement.id);
                params.putString("scale_type", PhotoWidgetPrefs.getScaleType(context, id));
                params.putString("rotation", PhotoWidgetPrefs.getRotation(context, id));
                params.putBoolean("custom_page_mode", PhotoWidgetPrefs.isCustomPagingOn(context, id));
                params.putString("page_size", PhotoWidgetPrefs.getCustomPageSize(context, id));
                params.putString("row", PhotoWidgetPrefs.getCustomRowSize(context, id));
                params.putString("column", PhotoWidgetPrefs.getCustomColumnSize(context, id));
                params.putInt("white_space", PhotoWidgetPrefs.getSpacingBetweenPhotos(context, id));
                params.putInt("corner_radius", PhotoWidgetPrefs.getPhotoCornerRadius(context, id));
                params.putString("animation_mode", PhotoWidgetPrefs.getAnimationType(context, id));
                params.putString("animation_interval", PhotoWidgetPrefs.getAnimationInterval(context, id));
                FirebaseAnalytics.getInstance(context).logEvent("config_widget", params);
            } catch (Exception e) {}
        }
    }

    public static void logMediaChooserTap(Context context) {
        if (AppPreferences.getUsageStatsCollect(context)) {
            // The current chooser view mode is sent as item_id of a generic select_item event. The
            // source value separates it from video tutorial taps, which use the same event name.
            String viewMode = AppPreferences.getChooserViewMode(context);
            Bundle params = new Bundle();
            params.putString("source", "tap_media_chooser_view_mode");
            params.putString("item_id", viewMode);
            FirebaseAnalytics.getInstance(context).logEvent("select_item", params);
        }
    }

    public static void logVideoTutorialTap(Context context, String itemId) {
        if (AppPreferences.getUsageStatsCollect(context)) {
            Bundle params = new Bundle();
            params.putString("source", "tap_video_tutorial");
            params.putString("item_id", itemId);
            FirebaseAnalytics.getInstance(context).logEvent("select_item", params);
        }
    }

    public static void logGridCalculateError(Context context,
                                             String caller,
                                             int width, int height,
                                             int photoCount,
                                             boolean isCustom, int column, int row) {
        if (AppPreferences.getUsageStatsCollect(context)) {
            Bundle bundle = new Bundle();
            bundle.putString("algorithm", caller);
            bundle.putInt("widget_width", width);
            bundle.putInt("widget_height", height);
            bundle.putInt("image_count", photoCount);
            bundle.putBoolean("custom_mode", isCustom);
            // Column comes before row in the parameter list, but each is written under its own
            // key, so the order of these puts does not matter.
            bundle.putInt("custom_row", row);
            bundle.putInt("custom_column", column);
            FirebaseAnalytics.getInstance(context).logEvent("error_grid_calculate", bundle);
        }
    }

    /**
     * App.onCreate calls this only when the decoded name differs from the real package name. Both
     * names are joined with a comma into the single data value.
     */
    public static void logInit(Context context, String decodedPackageName, String packageName) {
        if (AppPreferences.getUsageStatsCollect(context)) {
            Bundle params = new Bundle();
            params.putString("data", decodedPackageName + "," + packageName);
            FirebaseAnalytics.getInstance(context).logEvent("init", params);
        }
    }

    public static void logInternalError(Context context, String source, String reason, String data) {
        if (AppPreferences.getUsageStatsCollect(context)) {
            Bundle params = new Bundle();
            params.putString("source", source);
            params.putString("reason", reason);
            params.putString("data", data);
            // Device maker, model, brand and API level are attached so each error can be tied to
            // the hardware and OS it came from.
            params.putString("device_maker", Build.MANUFACTURER);
            params.putString("device_model", Build.MODEL);
            params.putString("device_brand", Build.BRAND);
            params.putInt("api_level", Build.VERSION.SDK_INT);
            // The version is a literal, so it does not follow the installed package's version
            // unless this line changes.
            params.putString("app_version", "1.6.4");
            FirebaseAnalytics.getInstance(context).logEvent("internal_error", params);
        }
    }

}
