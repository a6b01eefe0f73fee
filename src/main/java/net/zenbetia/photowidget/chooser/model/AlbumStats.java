/*
 * Name plus size and date bounds, compared by Album.matchesStats.
 */
package net.zenbetia.photowidget.chooser.model;

public class AlbumStats {
    public String name;
    public long minSize;
    public long maxSize;
    public long minDate;
    public long maxDate;
}
