/*
 * Checks the summary texts that the widget settings screens build from stored values, and the
 * colour history's save and load. Each setting is written through PhotoWidgetPrefs for widget id
 * 60 before its summary is read, so every assertion traces one stored value to the text it
 * produces.
 */
package net.zenbetia.photowidget.settings.fragment;

import static net.zenbetia.photowidget.TestHost.app;
import static org.junit.Assert.*;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.colorpicker.history.ColorHistory;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    @Test
    public void arrangementSummaryShowsTheSizesOfCustomPaging() {
        // The custom sizes are stored up front but appear in a summary only once custom paging is
        // on.
        PhotoWidgetPrefs.setCustomPageSize(app(), 60, 4);
        PhotoWidgetPrefs.setCustomRowSize(app(), 60, 2);
        PhotoWidgetPrefs.setCustomColumnSize(app(), 60, 3);
        // Arrangement 100 is summarised as "Circle" with no sizes, because paging is still off.
        PhotoWidgetPrefs.setPhotoArrangement(app(), 60, 100);
        assertEquals("Circle", PhotoWidgetFragment.getArrangementSummary(app(), 60));
        PhotoWidgetPrefs.setPhotoArrangement(app(), 60, 1);
        assertEquals("Treemap", PhotoWidgetFragment.getArrangementSummary(app(), 60));
        PhotoWidgetPrefs.setCustomPagingOn(app(), 60, true);
        // With paging on, the treemap (arrangement 1) shows its page size of 4, while the beehive
        // (201) shows the row and column sizes, 2 and 3, instead.
        assertEquals(app().getString(R.string.pref_arrangement_master_summary1, "Treemap", "4"),
                PhotoWidgetFragment.getArrangementSummary(app(), 60));
        PhotoWidgetPrefs.setPhotoArrangement(app(), 60, 201);
        assertEquals(app().getString(R.string.pref_arrangement_master_summary2, "Beehive", "2", "3"),
                PhotoWidgetFragment.getArrangementSummary(app(), 60));
    }

    @Test
    public void percentagesColoursAndOffValues() {
        // 128 shows as "50%", while 256, past the range of one byte, gives "NA".
        assertEquals("50%", PhotoWidgetFragment.getTransparencySummary(128));
        assertEquals("NA", PhotoWidgetFragment.getTransparencySummary(256));
        // Zero spacing and a zero corner radius get their own words rather than "0%".
        assertEquals(app().getString(R.string.frag_config_no_spacing), PhotoWidgetFragment.getSpacingSummary(app(), 0));
        assertEquals("12%", PhotoWidgetFragment.getSpacingSummary(app(), 12));
        assertEquals(app().getString(R.string.frag_config_square_corner), PhotoWidgetFragment.getCornerRadiusSummary(app(), 0));
        assertEquals("#FFFF0000", WidgetNameFragment.toHexColor(0xFFFF0000));
        // The alpha byte is printed even when it is zero, so the colour always comes out as eight
        // hex digits.
        assertEquals("#00FF0000", WidgetNameFragment.toHexColor(0x00FF0000));
    }

    @Test
    public void savedPaletteKeepsTheTenNewestColours() {
        // An empty string loads as an empty history.
        ColorHistory palette = ColorHistory.fromJson(app(), "");
        for (int color = 1; color <= 11; color++) {
            palette.addColor(color);
        }
        // After eleven adds, only ten survive the round trip: the newest, 11, comes first and 2
        // comes last, so colour 1 is dropped.
        ColorHistory saved = ColorHistory.fromJson(app(), palette.toJson());
        assertEquals(10, saved.colors.size());
        assertEquals(11, (int) saved.colors.get(0));
        assertEquals(2, (int) saved.colors.get(9));
        // A version the loader does not know yields an empty list instead of its colours.
        assertTrue(ColorHistory.fromJson(app(), "{\"version\":2,\"colors\":[1]}").colors.isEmpty());
    }
}
