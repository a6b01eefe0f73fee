/*
 * Checks that widget settings stored in the version 0 layout reach version 4, both through the
 * launcher's update broadcast and through a direct App.migrateWidget call. oldWidget writes the
 * old keys straight into a widget's settings file, bypassing PhotoWidgetPrefs. Each widget is
 * bound with its launcher sizes before migrating, so the migration can choose a grid for that
 * size. The results are then read back through PhotoWidgetPrefs getters.
 */
package net.zenbetia.photowidget;

import static net.zenbetia.photowidget.TestHost.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.widgets.PhotoWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppMigrationTest {

    /** Settings as a widget of version 0 stored them. */
    private static void oldWidget(int id, String arrangeMode, String perPage, String animation, long... photos) {
        // Raw string values go in exactly as the old settings pages stored them, including ones
        // that cannot be parsed, which widget 34 relies on.
        SharedPreferences.Editor editor = prefs(id).edit();
        editor.putInt(app().getString(R.string.widget_pref_version), 0);
        editor.putString(app().getString(R.string.pref_photo_source), source(photos));
        editor.putBoolean(app().getString(R.string.pref_custom_paging_on), true);
        editor.putString(app().getString(R.string.pref_number_photo_per_page), perPage);
        editor.putString(app().getString(R.string.pref_photo_rearrange_mode), arrangeMode);
        editor.putBoolean(app().getString(R.string.pref_photo_round_corner), false);
        editor.putString(app().getString(R.string.pref_animation_type), animation);
        // apply updates the in-memory preferences at once, so a migration that runs right after
        // reads these values.
        editor.apply();
    }

    @Test
    public void updateBringsAnOldGridWidgetToVersion4() {
        // Sizes in dp: the widget is 200 x 150 at its smallest and 300 x 200 at its largest.
        bind(PhotoWidget.class, 31, 200, 150, 300, 200);
        oldWidget(31, "1", "4", "0", 1, 2);
        // Going through onReceive, not migrateWidget, shows that an update of an old widget
        // migrates it first and clears the newly-added flag.
        update(new PhotoWidget(), 31);

        assertEquals(4, PhotoWidgetPrefs.getWidgetVersion(app(), 31));
        // old square mode: arrangement 2 with the grid that fits 2 photos in 200 x 200
        assertEquals(2, PhotoWidgetPrefs.getArrangement(app(), 31).id);
        assertEquals("2", PhotoWidgetPrefs.getCustomColumnSize(app(), 31));
        assertEquals("1", PhotoWidgetPrefs.getCustomRowSize(app(), 31));
        assertEquals("0", PhotoWidgetPrefs.getScaleType(app(), 31));
        assertFalse(PhotoWidgetPrefs.isWidgetNewlyAdded(app(), 31));
        // square corners and "no animation" become radius 0 and interval 0
        assertEquals(0, PhotoWidgetPrefs.getPhotoCornerRadius(app(), 31));
        assertEquals("0", PhotoWidgetPrefs.getAnimationInterval(app(), 31));
        assertEquals("1", PhotoWidgetPrefs.getAnimationType(app(), 31));
    }

    @Test
    public void stepsMapOldModesAndTurnOffPagingTheyCannotKeep() {
        bind(PhotoWidget.class, 32, 200, 150, 300, 200);
        oldWidget(32, "0", "3", "2", 5);
        // Old mode "0" with one photo maps to arrangement 1 and keeps its page size of 3 with
        // custom paging still on.
        App.migrateWidget(app(), 32);
        assertEquals(1, PhotoWidgetPrefs.getArrangement(app(), 32).id);
        assertEquals("3", PhotoWidgetPrefs.getCustomPageSize(app(), 32));
        assertTrue(PhotoWidgetPrefs.isCustomPagingOn(app(), 32));
        // a single photo keeps its scale type
        assertEquals("2", PhotoWidgetPrefs.getScaleType(app(), 32));
        assertEquals("2", PhotoWidgetPrefs.getAnimationType(app(), 32));

        bind(PhotoWidget.class, 33, 200, 150, 300, 200);
        oldWidget(33, "2", "6", "1", 1, 2, 3, 4, 5, 6);
        App.migrateWidget(app(), 33);
        // Old mode "2" with six photos maps to arrangement 201. Only the grid's capacity is
        // checked (cols x rows must hold all 6 photos), not its exact shape.
        assertEquals(201, PhotoWidgetPrefs.getArrangement(app(), 33).id);
        int cols = Integer.parseInt(PhotoWidgetPrefs.getCustomColumnSize(app(), 33));
        int rows = Integer.parseInt(PhotoWidgetPrefs.getCustomRowSize(app(), 33));
        assertTrue(cols * rows >= 6);

        // Widget 34 is never bound and its page size cannot be parsed. Custom paging is expected
        // to be turned off, while the version still advances to 4, so a bad value does not halt
        // the migration.
        oldWidget(34, "1", "not a number", "1", 1, 2);
        App.migrateWidget(app(), 34);
        assertFalse(PhotoWidgetPrefs.isCustomPagingOn(app(), 34));
        assertEquals(4, PhotoWidgetPrefs.getWidgetVersion(app(), 34));

        // a repeated call changes nothing
        App.migrateWidget(app(), 33);
        assertEquals(201, PhotoWidgetPrefs.getArrangement(app(), 33).id);
    }
}
