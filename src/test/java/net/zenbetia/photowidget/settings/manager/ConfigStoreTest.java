/*
 * Covers ConfigStore's parsing, id handing and removal, and PhotoWidgetPrefs.moveSettings between
 * two widget ids. The store is round-tripped through toJson and parse, so ids and removals are
 * checked on loaded data rather than only in memory.
 */
package net.zenbetia.photowidget.settings.manager;

import static net.zenbetia.photowidget.TestHost.*;
import static org.junit.Assert.*;

import android.content.res.Configuration;

import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

    @Test
    public void storeParsesKnownVersionsAndGivesIdsDownwards() {
        assertTrue(ConfigStore.parse("").entries.isEmpty());
        assertTrue(ConfigStore.parse("not json").entries.isEmpty());
        // Empty, malformed and unknown-version input all give an empty store rather than an error.
        assertTrue(ConfigStore.parse("{\"version\":2,\"entries\":[{\"prefId\":-2000}]}").entries.isEmpty());

        ConfigStore store = new ConfigStore();
        // An empty store starts at -2000, and each new id is one below the lowest in use, so after
        // -2003 comes -2004, not -2001.
        assertEquals(-2000, store.nextId());
        assertTrue(store.addEntry(-2000, "a"));
        assertTrue(store.addEntry(-2003, "b"));
        // An id already in the store is refused.
        assertFalse(store.addEntry(-2000, "again"));
        assertEquals(-2004, store.nextId());

        ConfigStore saved = ConfigStore.parse(store.toJson());
        assertEquals(1, saved.removeEntry(-2003));
        assertEquals(-1, saved.removeEntry(-2003));
        // Removing -2003 leaves -2000 as the lowest id, so the next is -2001; a second removal of
        // the same id returns -1.
        assertEquals(-2001, saved.nextId());
    }

    @Test
    public void movingSettingsKeepsTheTargetsOwnStateFlags() {
        PhotoWidgetPrefs.setPhotoArrangement(app(), 80, 201);
        PhotoWidgetPrefs.setSizeSignature(app(), 80, Configuration.ORIENTATION_PORTRAIT, "source");
        PhotoWidgetPrefs.setNewlyAdded(app(), 81, true);
        PhotoWidgetPrefs.setSizeSignature(app(), 81, Configuration.ORIENTATION_PORTRAIT, "1,2,3,4");
        PhotoWidgetPrefs.setPhotoCornerRadius(app(), 81, 9);

        // Settings from 80 overwrite those of 81: the arrangement moves across and 81's own corner
        // radius of 9 is not kept.
        PhotoWidgetPrefs.moveSettings(app(), 80, 81);
        assertEquals(201, PhotoWidgetPrefs.getArrangement(app(), 81).id);
        assertEquals(3, PhotoWidgetPrefs.getPhotoCornerRadius(app(), 81));
        // The newly-added flag and the size signatures stay with the target: 81 keeps its portrait
        // signature, and the landscape one, which neither id set, stays empty.
        assertTrue(PhotoWidgetPrefs.isWidgetNewlyAdded(app(), 81));
        assertEquals("1,2,3,4", PhotoWidgetPrefs.getSizeSignature(app(), 81, Configuration.ORIENTATION_PORTRAIT));
        assertEquals("", PhotoWidgetPrefs.getSizeSignature(app(), 81, Configuration.ORIENTATION_LANDSCAPE));
    }
}
