package net.zenbetia.photowidget.chooser.loader;

import net.zenbetia.photowidget.chooser.model.AlbumList;

/**
 * On failure albums is null and errorMessage is shown to the user. On success the message is empty.
 */
public class AlbumLoadResult {
    public AlbumList albums;
    public boolean success;
    public String errorMessage;

    public AlbumLoadResult(AlbumList albums, boolean success, String errorMessage) {
        this.albums = albums;
        this.success = success;
        this.errorMessage = errorMessage;
    }
}
