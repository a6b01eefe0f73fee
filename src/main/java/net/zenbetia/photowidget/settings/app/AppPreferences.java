/*
 * Stores and reads app-wide user choices in the app's default SharedPreferences. Every key comes
 * from a string resource, so these accessors and any preference screen inflated with the same keys
 * share one value. Each getter supplies its own default for a key that was never written. Each
 * setter writes through apply(), which updates the in-memory value at once and saves to disk in
 * the background. The chooser view-mode and sort settings are written by index into a resource
 * value array, but they are read back as the stored value itself.
 */
package net.zenbetia.photowidget.settings.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import net.zenbetia.photowidget.R;

/**
 * Holds no state; each call looks up the default preferences again from the given Context.
 */
public class AppPreferences {

    /**
     * Get the chooser's view mode
     */
    public static String getChooserViewMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When the key is unset, the first entry of the view-mode value array is returned.
        String[] defaultValues = context.getResources().getStringArray(R.array.pref_chooser_view_mode_value);
        return prefs.getString(context.getString(R.string.pref_chooser_view_mode), defaultValues[0]);

    }

    /**
     * Set the chooser's view mode by its index in the value array
     */
    public static void setChooserViewMode(Context context, int sel) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // sel is an index into the value array and must lie in 0..length-1, or the array access
        // throws. The stored string is the array element: sel 1 stores the second value, so
        // getChooserViewMode later returns that string, not 1.
        String[] defaultValues = context.getResources().getStringArray(R.array.pref_chooser_view_mode_value);
        prefs.edit().putString(context.getString(R.string.pref_chooser_view_mode), defaultValues[sel]).apply();
    }

    public static boolean getOpenWidgetMenuOnDoubleTap(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so double-tap opening stays off until the user enables it.
        return prefs.getBoolean(context.getString(R.string.pref_open_widget_menu_on_double_tap), false);
    }

    public static void setSavedConfigs(Context context, String configs) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // configs is stored as an opaque string; the caller owns its format.
        prefs.edit().putString(context.getString(R.string.pref_saved_configs), configs).apply();
    }

    public static String getSavedConfigs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the empty string when nothing has been saved, so callers must treat "" as
        // meaning no saved configurations.
        return prefs.getString(context.getString(R.string.pref_saved_configs), "");
    }

    public static void setSharedFontColors(Context context, String fontColors) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(context.getString(R.string.pref_shared_font_colors), fontColors).apply();
    }

    public static String getSharedFontColors(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses the same empty-string default as getSavedConfigs.
        return prefs.getString(context.getString(R.string.pref_shared_font_colors), "");
    }

    public static void setTextTutorialVisibleOnStart(Context context, boolean visible) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(context.getString(R.string.pref_text_tutorial_visible_on_start), visible).apply();
    }

    public static boolean getTextTutorialVisibleOnStart(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the tutorial shows until setTextTutorialVisibleOnStart(context,
        // false) is called.
        return prefs.getBoolean(context.getString(R.string.pref_text_tutorial_visible_on_start), true);
    }

    public static void setSkipTemplateDeletionConfirm(Context context, boolean skip) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(context.getString(R.string.pref_skip_template_deletion_confirm), skip).apply();
    }

    public static boolean getSkipTemplateDeletionConfirm(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the deletion confirmation shows until it is explicitly skipped.
        return prefs.getBoolean(context.getString(R.string.pref_skip_template_deletion_confirm), false);
    }

    /**
     * Get chooser's sorting preference
     */
    public static int getChooserSortBy(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int[] defaultValues = context.getResources().getIntArray(R.array.pref_chooser_sort_by_value);
        // The default is the element at index 1 of the sort-by value array, not the first element
        // as for the view mode.
        return prefs.getInt(context.getString(R.string.pref_chooser_sort_by), defaultValues[1]);
    }

    /**
     * Set sorting option
     */
    public static void setChooserSortBy(Context context, int sel) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int[] defaultValues = context.getResources().getIntArray(R.array.pref_chooser_sort_by_value);
        // Stores the integer at index sel, not sel itself, and a sel outside the array throws.
        // Because getChooserSortBy returns this stored integer, pass an index here but compare the
        // getter's result against array values.
        prefs.edit().putInt(context.getString(R.string.pref_chooser_sort_by), defaultValues[sel]).apply();
    }

    /**
     * Get whether usage statistics may be collected
     */
    public static boolean getUsageStatsCollect(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Collection is allowed by default, as long as the key has never been written.
        return prefs.getBoolean(context.getString(R.string.pref_usage_stats_collect), true);
    }

    /**
     * Get chooser's sorting order preference
     */
    public static int getChooserSortOrder(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int[] defaultValues = context.getResources().getIntArray(R.array.pref_chooser_sort_order_value);
        // Like the sort-by key, this defaults to the element at index 1 of its own value array.
        return prefs.getInt(context.getString(R.string.pref_chooser_sort_order), defaultValues[1]);
    }

    /**
     * Set sorting order option
     */
    public static void setChooserSortOrder(Context context, int sel) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int[] defaultValues = context.getResources().getIntArray(R.array.pref_chooser_sort_order_value);
        // Uses the same index-to-value mapping as setChooserSortBy: sel 0 stores the first array
        // entry.
        prefs.edit().putInt(context.getString(R.string.pref_chooser_sort_order), defaultValues[sel]).apply();
    }
}
