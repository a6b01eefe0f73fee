/*
 * Runs the arrangement validation for a template id against bound widget 40 and checks which
 * entries fail as settings change one at a time. Each step changes a single pref and compares the
 * complete failure list, so the order of entries in the result matters as much as their content.
 */
package net.zenbetia.photowidget.settings.fragment;

import static net.zenbetia.photowidget.TestHost.*;
import static org.junit.Assert.*;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.SettingEntry;
import net.zenbetia.photowidget.widgets.PhotoWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValidationTest {
    /**
     * Template prefs id shared by every step; all settings in the test are written under it.
     */
    private static final int PRESET = -1221;

    /** The texts of the failed entries, and the ids of the failed masters. */
    private static List<Object> failures() {
        List<Object> failed = new ArrayList<>();
        // Widget 40 supplies the size the checks compare against, so bind must run before the
        // first call.
        for (SettingEntry entry : ArrangementBaseFragment.getValidationResults(app(), PRESET, 40)) {
            if (!entry.enabled) {
                // Entries with ids of 100 and up are masters and are recorded by id; all other
                // entries are recorded by their message text.
                failed.add(entry.id >= 100 ? (Object) entry.id : entry.value);
            }
        }
        return failed;
    }

    private static String text(int id) {
        return app().getString(id);
    }

    @Test
    public void eachSettingIsCheckedForItsArrangementAndTheWidgetSize() {
        // a 200 x 200 widget
        bind(PhotoWidget.class, 40, 200, 150, 300, 200);
        // With no photo source, the source entry fails and takes its master, 100, with it.
        assertEquals(Arrays.asList(text(R.string.act_config_validation_no_source), 100), failures());

        // Twenty photos, enough for every page size tried below.
        PhotoWidgetPrefs.setPhotoSource(app(), PRESET, source(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20));
        // An empty list means every entry passed.
        assertEquals(Arrays.asList(), failures());

        // grid arrangements check rows and columns, only with custom paging
        PhotoWidgetPrefs.setPhotoArrangement(app(), PRESET, 201);
        PhotoWidgetPrefs.setCustomPagingOn(app(), PRESET, true);
        PhotoWidgetPrefs.setCustomColumnSize(app(), PRESET, 5);
        // The row size was never set, so it fails along with the five columns, and both failures
        // mark master 101.
        assertEquals(Arrays.asList(text(R.string.act_config_validation_wrong_custom_row_size),
                text(R.string.act_config_validation_big_custom_col_size), 101), failures());
        PhotoWidgetPrefs.setCustomColumnSize(app(), PRESET, 4);
        PhotoWidgetPrefs.setCustomRowSize(app(), PRESET, 4);
        // Four rows and four columns pass.
        assertEquals(Arrays.asList(), failures());

        // the treemap checks the page size against the widget's area, 2500 px a photo at least
        PhotoWidgetPrefs.setPhotoArrangement(app(), PRESET, 1);
        // Custom paging on with no page size stored is a failure.
        assertEquals(Arrays.asList(text(R.string.act_config_validation_no_custom_page_size), 101), failures());
        PhotoWidgetPrefs.setCustomPageSize(app(), PRESET, 20);
        // 200 × 200 px is 40000 px, room for 16 photos at 2500 px each, so a page of 20 is too
        // big.
        assertEquals(Arrays.asList(text(R.string.act_config_validation_big_custom_page_size), 101), failures());
        PhotoWidgetPrefs.setCustomPagingOn(app(), PRESET, false);
        // Turning paging off drops the page size check.
        assertEquals(Arrays.asList(), failures());

        // a name is needed only while it is shown
        prefs(PRESET).edit().putBoolean(text(R.string.pref_widget_name_on), true).apply();
        // Writing the flag straight into prefs shows the name while none is set, so it fails under
        // master 102.
        assertEquals(Arrays.asList(text(R.string.act_config_validation_no_widget_name), 102), failures());
    }
}
