package net.zenbetia.photowidget.chooser.loader;

import net.zenbetia.photowidget.chooser.model.AlbumList;

/**
 * On failure album is null and errorMessage is shown to the user. On success the message is empty.
 */
public class AlbumLoadResult {
    public AlbumList album;
    public boolean success;
    public String errorMessage;

    public AlbumLoadResult(AlbumList album, boolean success, String errorMessage) {
        this.album = album;
        this.success = success;
        this.errorMessage = errorMessage;
    }
}
