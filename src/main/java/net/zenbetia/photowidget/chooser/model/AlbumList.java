/*
 * Keeps the albums of one load, plus the saved ids that matched no image. Bucket albums hold their
 * own selected ids, and the aggregate folder that addAllFolder puts at index 0 holds copies of
 * them. So counting and collecting skip the aggregate, while adding and removing update it along
 * with the buckets.
 */
package net.zenbetia.photowidget.chooser.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class AlbumList {

    List<Album> albums;

    public List<Long> selectedIds;

    public AlbumList() {
        albums = new ArrayList<>();
        selectedIds = new ArrayList<>();
    }

    public int getAlbumCount() {
        return albums.size();
    }

    /**
     * The aggregate is skipped so ids aren't counted twice, e.g. buckets [1, 2] and [3] with
     * selectedIds [9] give [1, 2, 3, 9] when withSelected is true.
     */
    public List<Long> collectIds(boolean withSelected) {
        List<Long> result = new ArrayList<>();
        for (Album album : albums) {
            if (album.isAggregate) {
                continue;
            }
            result.addAll(album.itemIds);
        }
        if (withSelected) {
            result.addAll(selectedIds);
        }
        return result;
    }

    public Album findByBucket(long bucketId) {
        for (Album album : albums) {
            if (album.bucketId == bucketId) {
                return album;
            }
        }
        return null;
    }

    public void addItemToAlbum(long bucketId, long itemId) {
        for (Album album : albums) {
            // The aggregate folder holds the items of every bucket
            if (album.isAggregate) {
                album.addItemId(itemId);
                continue;
            }

            if (album.bucketId == bucketId) {
                // addItemId ignores an id the album already holds, so a repeated add leaves it
                // unchanged.
                album.addItemId(itemId);
            }
        }
    }

    public void addAllFolder(String allFolderName) {
        // No aggregate folder is added when there are no albums.
        if (albums.size() <= 0) {
            return;
        }

        // Takes the first album's thumbnail and starts latestDate at Long.MIN_VALUE, then sets it
        // to the largest maxDate once the bounds are summed.
        Uri imageUri = albums.get(0).thumbnailUri;
        Album allFolder = new Album(this, -1, allFolderName, imageUri,
                0, Long.MIN_VALUE, true);
        for (Album album : albums) {
            allFolder.count += album.count;
            if (album.minSize < allFolder.minSize) {
                allFolder.minSize = album.minSize;
            }
            if (album.maxSize > allFolder.maxSize) {
                allFolder.maxSize = album.maxSize;
            }
            if (album.minDate < allFolder.minDate) {
                allFolder.minDate = album.minDate;
            }
            if (album.maxDate > allFolder.maxDate) {
                allFolder.maxDate = album.maxDate;
            }
            allFolder.itemIds.addAll(album.itemIds);
        }
        allFolder.latestDate = allFolder.maxDate;
        albums.add(0, allFolder);
    }

    public void addAlbum(Album album) {
        albums.add(album);
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public int countItems() {
        int count = 0;
        for (Album album : albums) {
            if (album.isAggregate) {
                continue;
            }
            count += album.itemIds.size();
        }
        return count;
    }

    public void removeItem(long itemId) {
        for (Album album : albums) {
            // A long argument can't become an int, so List.remove(Object) is chosen and the id is
            // removed by value, not by index.
            album.itemIds.remove(itemId);
        }
    }
}
