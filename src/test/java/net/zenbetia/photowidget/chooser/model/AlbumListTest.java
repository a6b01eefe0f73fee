/*
 * Checks the chooser's album model: an all-photos folder that sums the bucket albums' counts, size
 * and date bounds and IDs, and keeps picks and removals in step with those albums. It also checks
 * that MediaQuery filters the media store by an album's bucket, its inclusive date bounds and a
 * name search. The album helper sets each Album's bounds and IDs directly and registers it with
 * the list, so the tests control every statistic without a database.
 */
package net.zenbetia.photowidget.chooser.model;

import static net.zenbetia.photowidget.TestHost.*;
import static org.junit.Assert.*;

import android.database.Cursor;

import net.zenbetia.photowidget.chooser.album.MediaQuery;
import net.zenbetia.photowidget.settings.app.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlbumListTest {

    /**
     * Builds an Album named "b" plus the bucket number, whose count is the number of IDs given,
     * then overwrites its size and date bounds with the arguments and adds each ID before
     * registering it with the list.
     */
    private static Album album(AlbumList list, long bucket, long minSize, long maxSize, long minDate, long maxDate, long... ids) {
        Album album = new Album(list, bucket, "b" + bucket, null, ids.length, maxDate, false);
        album.minSize = minSize;
        album.maxSize = maxSize;
        album.minDate = minDate;
        album.maxDate = maxDate;
        for (long id : ids) {
            album.addItemId(id);
        }
        list.addAlbum(album);
        return album;
    }

    @Test
    public void allPhotosFolderTotalsTheAlbumsAndSelectionsCountOnce() {
        AlbumList list = new AlbumList();
        list.addAllFolder("All");
        // An all-photos folder built over no albums leaves getAlbumCount at zero.
        assertEquals(0, list.getAlbumCount());

        Album a = album(list, 1, 10, 50, 100, 300, 1, 2);
        album(list, 2, 5, 40, 200, 900, 3);
        list.selectedIds = Arrays.asList(99L);
        // Built again once both buckets exist, the folder sits at position 0 and combines them:
        // count 2 + 1 = 3, minSize min(10, 5) = 5, maxSize 50, earliest date 100, latest 900.
        // collectIds(true) appends the selected 99 after the three album IDs, while countItems
        // leaves it out.
        list.addAllFolder("All");
        Album all = list.getAlbums().get(0);
        assertTrue(all.isAggregate);
        assertEquals(3, all.count);
        assertEquals(5, all.minSize);
        assertEquals(50, all.maxSize);
        assertEquals(100, all.minDate);
        assertEquals(900, all.latestDate);
        assertEquals(3, list.countItems());
        assertEquals(Arrays.asList(1L, 2L, 3L, 99L), list.collectIds(true));

        // a pick joins its bucket and the all-photos folder; removal clears it everywhere
        a.addItemToBucket(2, 7);
        // Although the call is made on bucket 1's album, ID 7 is expected in bucket 2's album and
        // in the folder, not in the album it was called on.
        assertTrue(all.containsId(7) && list.findByBucket(2).containsId(7) && !a.containsId(7));
        // Removing ID 1 through the folder must also take it out of bucket 1, so
        // collectIds(false), which leaves out the selected 99, gives 2, 3 and the added 7.
        all.removeItem(1);
        assertEquals(Arrays.asList(2L, 3L, 7L), list.collectIds(false));
        // Stats built from the folder's current state must match that state.
        assertTrue(all.matchesStats(all.buildStats()));
    }

    @Test
    public void queryTakesTheBucketAndTheSearchBoundsInclusive() throws Exception {
        // Three photos: old and fresh in bucket 1 and other in bucket 2, with the dates 100, 500
        // and 300 that the date filter below relies on.
        mediaStore();
        long old = photo("old.png", RED, 10, 10, 1, "A", 100);
        long fresh = photo("fresh.png", RED, 10, 10, 1, "A", 500);
        long other = photo("other.png", RED, 10, 10, 2, "B", 300);
        AlbumList list = new AlbumList();
        Album bucket = album(list, 1, 0, 1000, 100, 500);
        list.addAllFolder("All");
        Album all = list.getAlbums().get(0);
        all.minSize = 0;
        all.maxSize = 1000;
        all.minDate = 100;
        all.maxDate = 500;
        // With these sort settings, each expected list below runs in date order: 100, 300, 500.
        AppPreferences.setChooserSortBy(app(), 1);
        AppPreferences.setChooserSortOrder(app(), 0);

        // Bucket 1 with bounds 100..500 keeps both of its photos, dated exactly 100 and 500, so
        // both ends are inclusive. The folder query takes the bucket 2 photo as well.
        assertEquals(Arrays.asList(old, fresh), ids(MediaQuery.queryImages(app(), bucket)));
        assertEquals(Arrays.asList(old, other, fresh), ids(MediaQuery.queryImages(app(), all)));
        // Once stats are attached, the query follows them: raising minDate to 300 drops the photo
        // dated 100, and the name "fre" then leaves only fresh.png.
        AlbumStats stats = all.buildStats();
        stats.minDate = 300;
        all.stats = stats;
        assertEquals(Arrays.asList(other, fresh), ids(MediaQuery.queryImages(app(), all)));
        stats.name = "fre";
        assertEquals(Arrays.asList(fresh), ids(MediaQuery.queryImages(app(), all)));
    }

    /**
     * Reads column 0 of every row as an ID, then closes the cursor.
     */
    private static java.util.List<Long> ids(Cursor cursor) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }
}
