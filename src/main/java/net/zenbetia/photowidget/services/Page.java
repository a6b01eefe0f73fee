/*
 * Holds one widget page: its index, the photo ids drawn on it and, for grid arrangements, the
 * column and row counts, which getGridSize returns columns first.
 */
package net.zenbetia.photowidget.services;

import java.util.ArrayList;
import java.util.List;

public class Page {
    int position;
    int rows, columns;
    List<Long> photoIds;

    public Page(int position) {
        this.position = position;
        this.photoIds = new ArrayList<>();
    }

    public Page(int position, int columns, int rows) {
        this.position = position;
        this.photoIds = new ArrayList<>();
        this.columns = columns;
        this.rows = rows;
    }

    public int[] getGridSize() {
        return new int[] {columns, rows};
    }
}
