/*
 * Describes one setting as a numeric id, the preference-key string resources it covers, an enabled
 * flag and a string value. The factory methods bind ids 0 to 4 to one key each. addMasterSettings
 * reads those entries back out of a list and appends master entries with ids 100 to 102, so it
 * must run after the base entries have been added.
 */
package net.zenbetia.photowidget.settings;

import java.util.List;

import net.zenbetia.photowidget.R;

public class SettingEntry {

    public int id;
    /**
     * This is an array, although every factory here supplies exactly one resource.
     */
    public int[] resourceIds;
    public boolean enabled;
    /**
     * Holds the setting's value as text; the master entries always carry an empty string.
     */
    public String value;

    public SettingEntry(int id, int[] resourceId, boolean enabled, String value) {
        this.id = id;
        this.resourceIds = resourceId;
        this.enabled = enabled;
        this.value = value;
    }

    public static SettingEntry createPhotoSource(boolean enabled, String value) {
        return new SettingEntry(0, new int[]{R.string.pref_photo_source},
                enabled, value);
    }

    public static SettingEntry createPageSize(boolean enabled, String value) {
        return new SettingEntry(1, new int[]{R.string.pref_custom_page_size},
                enabled, value);
    }

    public static SettingEntry createRowSize(boolean enabled, String value) {
        return new SettingEntry(2, new int[]{R.string.pref_custom_row_size},
                enabled, value);
    }

    public static SettingEntry createColumnSize(boolean enabled, String value) {
        return new SettingEntry(3, new int[]{R.string.pref_custom_column_size},
                enabled, value);
    }

    public static SettingEntry createWidgetName(boolean enabled, String value) {
        return new SettingEntry(4, new int[]{R.string.pref_widget_name},
                enabled, value);
    }

    /**
     * Only appends and never replaces anything, so calling this twice on the same list adds each
     * master entry twice.
     */
    public static void addMasterSettings(List<SettingEntry> settingEntries) {
        SettingEntry settingEntry;

        if ((settingEntry = findById(0, settingEntries)) != null) {
            settingEntries.add(new SettingEntry(100,
                    new int[]{R.string.pref_photo_source_master},
                    settingEntry.enabled, ""));
        }

        SettingEntry pageSize, rowSize, columnSize;
        // The arrangement master needs all of ids 1, 2 and 3, and if any is missing none is added.
        // Its enabled flag is the AND of all three, so enabled page and row sizes with a disabled
        // column size give false.
        if ((pageSize = findById(1, settingEntries)) != null
                && (rowSize = findById(2, settingEntries)) != null
                && (columnSize = findById(3, settingEntries)) != null) {
            settingEntries.add(new SettingEntry(101,
                    new int[]{R.string.pref_arrangement_master},
                    pageSize.enabled && rowSize.enabled && columnSize.enabled, ""));
        }

        // Mirrors the photo source case, deriving id 102 from the widget name entry with id 4.
        if ((settingEntry = findById(4, settingEntries)) != null) {
            settingEntries.add(new SettingEntry(102,
                    new int[]{R.string.pref_widget_name_master},
                    settingEntry.enabled, ""));
        }
    }

    /**
     * A linear scan that returns the first match. Master entries use ids 100 and up, so they never
     * match the lookups for ids 0 to 4.
     */
    private static SettingEntry findById(int id, List<SettingEntry> settingEntries) {
        for (SettingEntry entry : settingEntries) {
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }

}
