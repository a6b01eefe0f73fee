/*
 * Holds one bucket of images, or the aggregate folder, with its count, its size and date bounds
 * and the ids of its selected images. Selection writes go through the parent AlbumList so the
 * bucket and the aggregate stay in step, while containsId reads only this album.
 */
package net.zenbetia.photowidget.chooser.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Album {
    public AlbumList parent;

    public long bucketId;
    public String name;
    public Uri thumbnailUri;
    public int count;
    public long latestDate;
    public boolean isAggregate;

    public long maxSize;
    public long minSize;
    public long minDate;
    public long maxDate;

    public AlbumStats stats;
    public List<Long> itemIds;

    public Album(AlbumList parent, long bucketId, String name, Uri thumbnailUri, int count,
                 long latestDate, boolean isAggregate) {
        this.parent = parent;
        this.bucketId = bucketId;
        this.name = name;
        this.thumbnailUri = thumbnailUri;
        this.count = count;
        this.isAggregate = isAggregate;
        this.latestDate = latestDate;

        // Set to opposite extremes so the first compared value replaces each one; an album that
        // never sees a row keeps them.
        maxSize = Long.MIN_VALUE;
        minSize = Long.MAX_VALUE;
        minDate = Long.MAX_VALUE;
        maxDate = Long.MIN_VALUE;
        stats = null;
        itemIds = new ArrayList<>();
    }

    /**
     * Copies the bounds with an empty name, so matchesStats on the result is true for this same
     * album until its bounds change.
     */
    public AlbumStats buildStats() {
        AlbumStats stats = new AlbumStats();
        stats.name = "";
        stats.minSize = minSize;
        stats.maxSize = maxSize;
        stats.minDate = minDate;
        stats.maxDate = maxDate;
        return stats;
    }

    public void addItemId(long id) {
        // Adding an id that is already present does nothing.
        if (itemIds.contains(id)) {
            return;
        }
        itemIds.add(id);
    }

    public void addItemToBucket(long bucketId, long itemId) {
        parent.addItemToAlbum(bucketId, itemId);
    }

    public boolean matchesStats(AlbumStats stats) {
        // Only stats with an empty name can match.
        return "".equals(stats.name) &&
                minSize == stats.minSize &&
                maxSize == stats.maxSize &&
                minDate == stats.minDate &&
                maxDate == stats.maxDate;
    }

    public boolean containsId(long id) {
        for (Long itemId : itemIds) {
            if (id == itemId) {
                return true;
            }
        }
        return false;
    }

    public void removeItem(long itemId) {
        parent.removeItem(itemId);
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
