/*
 * Reads and writes per-widget settings, each widget keeping its own private SharedPreferences file
 * whose name getPrefsName builds from the widget id. Every getter supplies a fallback that is
 * returned when its key is absent, and every setter commits with apply, so a write is visible at
 * once to later reads in the same process while the disk write happens in the background. Keys
 * come from string resources rather than literals, so renaming a resource string changes which
 * stored entry is read. moveSettings combines migrateWidget, copyPrefs and the size-signature and
 * newly-added accessors to carry one widget's settings onto another while keeping the target's own
 * values for those keys. Callers can attach listeners to a widget's file to react to changes.
 */
package net.zenbetia.photowidget.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;

import java.util.Map;

import net.zenbetia.photowidget.App;
import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.arrangementpicker.Arrangement;
import net.zenbetia.photowidget.cropping.editor.CropSettings;

/**
 * Holds only static accessors and keeps no state of its own; each call fetches the widget's file
 * again through the Context instead of caching a SharedPreferences instance.
 */
public class PhotoWidgetPrefs {

    public static  boolean isShufflePhotoSource(Context context, int appWidgetId) {
        String prefName = PhotoWidgetPrefs.getPrefsName(appWidgetId);
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Returns false when the key has never been written.
        return pref.getBoolean(context.getString(R.string.pref_shuffle_photo_source), false);
    }

    public static String getWidgetName(Context context, int appWidgetId) {
        String prefName = PhotoWidgetPrefs.getPrefsName(appWidgetId);
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Returns an empty string when no name has been stored.
        return pref.getString(context.getString(R.string.pref_widget_name), "");
    }

    public static int getWidgetNameFontColor(Context context, int appWidgetId) {
        String prefName = PhotoWidgetPrefs.getPrefsName(appWidgetId);
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Falls back to Color.WHITE when no colour has been stored.
        return pref.getInt(context.getString(R.string.pref_widget_name_font_color), Color.WHITE);
    }

    public static int getWidgetNameFontSize(Context context, int appWidgetId) {
        String prefName = PhotoWidgetPrefs.getPrefsName(appWidgetId);
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // The stored int is an offset from 5, so a stored 1 (also the fallback when absent) yields
        // 6 and a stored 10 yields 15; no upper or lower bound is applied to the result.
        return 5 + pref.getInt(context.getString(R.string.pref_widget_name_font_size), 1);
    }

    public static int getWidgetVersion(Context context, int appWidgetId) {
        String prefName = PhotoWidgetPrefs.getPrefsName(appWidgetId);
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Returns 0 when no version has been written; isConfigured checks only whether this key
        // exists, not what value it holds.
        return pref.getInt(context.getString(R.string.widget_pref_version), 0);
    }

    public static boolean isWidgetNewlyAdded(Context context, int appWidgetId) {
        String prefName = PhotoWidgetPrefs.getPrefsName(appWidgetId);
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Returns true when the flag is absent, so a widget counts as newly added until
        // setNewlyAdded writes false.
        return pref.getBoolean(context.getString(R.string.widget_is_newly_added), true);
    }

    public static boolean isConfigured(Context context, int appWidgetId) {
        String prefName = PhotoWidgetPrefs.getPrefsName(appWidgetId);
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Both the version key and the photo source key must exist. Their values are not
        // inspected, so an empty photo source string still counts as configured.
        return pref.contains(context.getString(R.string.widget_pref_version))
                && pref.contains(context.getString(R.string.pref_photo_source));
    }

    public static String getPrefsName(int appWidgetId) {
        // Widget id 42 maps to the file name pw_pref_42. Every accessor here goes through this
        // method, so changing the format leaves files written under the old names unreachable.
        return String.format("pw_pref_%s", appWidgetId);
    }

    public static void clearPrefs(Context context, int appWidgetId) {
        String prefsName = PhotoWidgetPrefs.getPrefsName(appWidgetId);
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Removes every key, including the version and photo source, so afterward isConfigured
        // returns false and isWidgetNewlyAdded returns true again.
        pref.edit().clear().apply();
    }

    public static void moveSettings(Context context, int migrateAppWidgetId, int appWidgetId) {
        App.migrateWidget(context, migrateAppWidgetId);
        // Keep the target widget's own newly-added flag and size signatures across the copy
        boolean isNewlyAdded = isWidgetNewlyAdded(context, appWidgetId);
        String sizeSignPort = getSizeSignature(context, appWidgetId,
                Configuration.ORIENTATION_PORTRAIT);
        String sizeSignLand = getSizeSignature(context, appWidgetId,
                Configuration.ORIENTATION_LANDSCAPE);
        // copyPrefs clears the target before copying, which is why the target's three values are
        // read first. Restoring them afterward stops the source widget's flag and signatures from
        // replacing the target's. A target that had no signature ends up with an empty string
        // stored under that key rather than no key at all.
        copyPrefs(context, migrateAppWidgetId, appWidgetId);
        setNewlyAdded(context, appWidgetId, isNewlyAdded);
        setSizeSignature(context, appWidgetId, Configuration.ORIENTATION_PORTRAIT, sizeSignPort);
        setSizeSignature(context, appWidgetId, Configuration.ORIENTATION_LANDSCAPE, sizeSignLand);
    }

    public static void setSizeSignature(Context context, int appWidgetId, int orientation,
                                   String sign) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Any orientation value other than portrait selects the landscape key, including
        // ORIENTATION_UNDEFINED.
        int resId = orientation == Configuration.ORIENTATION_PORTRAIT ?
                R.string.widget_size_signature_port :
                R.string.widget_size_signature_land;
        pref.edit().putString(context.getString(resId), sign).apply();
    }

    public static void registerListener(Context context, int appWidgetId,
                                            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                    Context.MODE_PRIVATE);
        // SharedPreferences keeps registered listeners only weakly, so the caller must hold its
        // own reference to the listener or callbacks can stop once it is garbage collected.
        pref.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void setAnimationType(Context context, int appWidgetId, String value) {
            SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                    Context.MODE_PRIVATE);
            pref.edit().putString(context.getString(R.string.pref_animation_type), value).apply();
    }

    public static void setNewlyAdded(Context context, int appWidgetId, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        pref.edit().putBoolean(context.getString(R.string.widget_is_newly_added), value)
                .apply();
    }

    public static String getAnimationInterval(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // The interval is kept as a string with "0" as the fallback; setAnimationInterval stores
        // the decimal text of an int, so callers must parse the result.
        return pref.getString(context.getString(R.string.pref_animation_interval), "0");
    }

    public static void copyPrefs(Context context, int migrateAppWidgetId, int appWidgetId) {
        DebugLog.logDebug("copy pref from %s to %s", migrateAppWidgetId, appWidgetId);

        SharedPreferences sPref = context.getSharedPreferences(
                PhotoWidgetPrefs.getPrefsName(migrateAppWidgetId),
                Context.MODE_PRIVATE);
        SharedPreferences dPref = context.getSharedPreferences(
                PhotoWidgetPrefs.getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = dPref.edit();
        // Because clear and the puts go through one editor, the clear is applied first when the
        // edit is committed, whatever the call order. The target ends up with the source's keys
        // and none of its own earlier keys.
        editor.clear();

        // getAll returns the source's current entries; if the source file is empty, the target is
        // simply left empty.
        Map<String, ?> prefsMap = sPref.getAll();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            Object v = entry.getValue();
            String key = entry.getKey();

            // Each value is written back with the typed putter that matches its runtime class, so
            // every copied key keeps the same type it had in the source.
            if (v instanceof Boolean)
                editor.putBoolean(key, (Boolean) v);
            else if (v instanceof Float)
                editor.putFloat(key, (Float) v);
            else if (v instanceof Integer)
                editor.putInt(key, (Integer) v);
            else if (v instanceof Long)
                editor.putLong(key, (Long) v);
            else if (v instanceof String)
                editor.putString(key, ((String) v));
        }
        // apply returns before the disk write finishes, so the log line below can run while that
        // write is still pending.
        editor.apply();
        DebugLog.logDebug("finish copying");
    }

    public static void unregisterListener(Context context, int appWidgetId,
                                          SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Pass the same widget id used when registering; a different id fetches another file, and
        // the listener would stay registered on the first one.
        pref.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static void setPhotoSource(Context context, int appWidgetId, String pathStr) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Writing this key meets one of the two conditions that isConfigured checks.
        pref.edit().putString(context.getString(R.string.pref_photo_source), pathStr).apply();
    }

    public static void setCustomPagingOn(Context context, int appWidgetId, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        pref.edit().putBoolean(context.getString(R.string.pref_custom_paging_on), value).apply();
    }

    public static String getSizeSignature(Context context, int appWidgetId, int orientation) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        int resId = orientation == Configuration.ORIENTATION_PORTRAIT ?
                R.string.widget_size_signature_port :
                R.string.widget_size_signature_land;
        // Returns an empty string when no signature has been stored for the chosen orientation.
        return pref.getString(context.getString(resId), "");
    }

    public static Arrangement getArrangement(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // The stored int is an arrangement id, with 0 as the fallback, and it is resolved through
        // Arrangement.findById.
        int order = pref.getInt(context.getString(R.string.pref_photo_arrangement), 0);
        return Arrangement.findById(context, order);
    }

    public static void setAnimationInterval(Context context, int appWidgetId, int value) {
            SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                    Context.MODE_PRIVATE);
        // Stored as decimal text, so 30 becomes "30", which matches the string that
        // getAnimationInterval reads back.
        pref.edit().putString(context.getString(R.string.pref_animation_interval),
                String.valueOf(value)).apply();

    }

    public static boolean isCacheGeneratedPhoto(Context context, int appWidgetId) {
            SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                    Context.MODE_PRIVATE);
            // Returns true when the key is absent.
            return pref.getBoolean(context.getString(R.string.pref_cache_generated_photo), true);
    }

    public static void setPhotoArrangement(Context context, int appWidgetId, int value) {
            SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                    Context.MODE_PRIVATE);
            pref.edit().putInt(context.getString(R.string.pref_photo_arrangement), value).apply();
    }

    public static boolean isCachePhotoSource(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                    Context.MODE_PRIVATE);
        // Returns false when the key is absent.
        return pref.getBoolean(context.getString(R.string.pref_cache_photo_source), false);
    }

    public static String getCustomColumnSize(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Returns an empty string when the size was never set, which keeps an unset size apart
        // from any number written by setCustomColumnSize.
        return pref.getString(context.getString(R.string.pref_custom_column_size), "");
    }

    public static void setCustomColumnSize(Context context, int appWidgetId, int value) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // The int is stored as its decimal string, as the page and row sizes are.
        pref.edit().putString(context.getString(R.string.pref_custom_column_size),
                String.valueOf(value)).apply();

    }

    public static String getCustomCrop(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // With nothing stored, the default is the serialized form of a freshly constructed
        // CropSettings.
        return pref.getString(context.getString(R.string.pref_custom_crop), new CropSettings().toJson());
    }

    public static void setCustomPageSize(Context context, int appWidgetId, int value) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Stored as decimal text; getCustomPageSize returns an empty string until this has been
        // called.
        pref.edit().putString(
                context.getString(R.string.pref_custom_page_size),
                String.valueOf(value))
                .apply();
    }

    public static String getCustomPageSize(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Returns an empty string when no page size has been stored.
        return pref.getString(context.getString(R.string.pref_custom_page_size), "");
    }

    public static void setCustomRowSize(Context context, int appWidgetId, int value) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Stored as decimal text, so getCustomRowSize returns a string that the caller must parse.
        pref.edit().putString(
                context.getString(R.string.pref_custom_row_size),
                String.valueOf(value)
        ).apply();
    }

    public static String getCustomRowSize(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Returns an empty string when no row size has been stored.
        return pref.getString(context.getString(R.string.pref_custom_row_size), "");
    }

    public static void setPhotoCornerRadius(Context context, int appWidgetId, int value) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Stored as an int, unlike the page, row and column sizes, which are strings;
        // getPhotoCornerRadius falls back to 3.
        pref.edit().putInt(context.getString(R.string.pref_photo_corner_radius), value).apply();
    }

    public static void setPhotoScaleType(Context context, int appWidgetId, int index) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // The caller passes a position in the scale-type value array and the string at that
        // position is stored. An index outside the array throws ArrayIndexOutOfBoundsException
        // before any edit is opened.
        String[] options = context.getResources().getStringArray(R.array.array_photo_scale_type_value);
        pref.edit().putString(context.getString(R.string.pref_photo_scale_type), options[index])
                .apply();
    }

    public static boolean isWidgetNameOn(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Returns false when the key is absent.
        return pref.getBoolean(context.getString(R.string.pref_widget_name_on), false);
    }

    public static void setWidgetVersion(Context context, int appWidgetId, int value) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Writing the version meets one of the two conditions that isConfigured checks.
        pref.edit().putInt(context.getString(R.string.widget_pref_version), value).apply();
    }

    public static boolean isManualFlip(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Returns false when the key is absent.
        return pref.getBoolean(context.getString(R.string.pref_manual_flip), false);
    }

    public static boolean isForceBothOrientation(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Returns false when the key is absent.
        return pref.getBoolean(context.getString(R.string.pref_force_both_orientation), false);
    }

    /**
     * @return number of photo per page
     */
    @Deprecated
    public static String getPhotosPerPage(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Falls back to "8" when no value has been stored.
        return pref.getString(
                context.getString(R.string.pref_number_photo_per_page),
                "8");
    }

    public static String getOpenAppPackageName(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Falls back to this app's own package name when no package has been stored.
        return pref.getString(
                context.getString(R.string.pref_open_app_package_name),
                context.getPackageName());
    }

    public static boolean isCustomPagingOn(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Returns false when the key is absent.
        return pref.getBoolean(context.getString(R.string.pref_custom_paging_on), false);
    }

    public static String getAnimationType(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        String[] options = context.getResources()
                .getStringArray(R.array.array_photo_anim_mode_value);
        // Falls back to the first entry of the animation mode value array.
        return pref.getString(context.getString(R.string.pref_animation_type), options[0]);
    }

    @Deprecated
    public static String getArrangeMode(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        String[] options = context.getResources()
                .getStringArray(R.array.array_photo_arrange_mode_value);
        // Falls back to the first entry of the arrange-mode value array.
        return pref.getString(
                context.getString(R.string.pref_photo_rearrange_mode), options[0]);
    }

    public static int getPhotoCornerRadius(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Returns 3 when no radius has been stored.
        return pref.getInt(context.getString(R.string.pref_photo_corner_radius), 3);
    }

    public static String getRotation(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        String[] options = context.getResources()
                .getStringArray(R.array.array_photo_rotation_value);
        // Falls back to the first entry of the rotation value array.
        return pref.getString(context.getString(R.string.pref_photo_rotation), options[0]);
    }

    @Deprecated
    public static boolean isRoundCorner(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Returns false when the key is absent.
        return pref.getBoolean(
                context.getString(R.string.pref_photo_round_corner),
                false);
    }

    public static String getScaleType(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        String[] options = context.getResources()
                .getStringArray(R.array.array_photo_scale_type_value);
        // Falls back to the entry at index 2 of the scale-type value array, which
        // setPhotoScaleType would store when passed index 2.
        return pref.getString(context.getString(R.string.pref_photo_scale_type), options[2]);
    }

    public static String getScaleTypeLabel(Context context, int appWidgetId) {
        String typeStr = getScaleType(context, appWidgetId);
        String[] labels = context.getResources()
                .getStringArray(R.array.array_photo_scale_type_label);
        // The stored scale type is parsed as a decimal index into the label array, so a stored "2"
        // returns labels[2]. This relies on the value strings being numeric and on the value and
        // label arrays keeping the same order; a non-numeric value throws NumberFormatException.
        return labels[Integer.parseInt(typeStr)];
    }

    public static String getPhotoSource(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        return pref.getString(
                context.getString(R.string.pref_photo_source), "");
    }

    public static int getSpacingBetweenPhotos(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Returns 10 when no spacing has been stored.
        return pref.getInt(
                    context.getString(R.string.pref_spacing_btw_photos), 10);
    }

    public static int getPhotoTransparency(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Returns 255 when no value has been stored.
        return pref.getInt(context.getString(R.string.pref_photo_transparency), 255);
    }

    public static boolean isShowLoadingIndicator(Context context, int appWidgetId) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(appWidgetId),
                Context.MODE_PRIVATE);
        // Returns true when the key is absent.
        return pref.getBoolean(context.getString(R.string.pref_show_loading_indicator), true);
    }
}
