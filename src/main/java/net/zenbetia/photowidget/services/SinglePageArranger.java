/*
 * Keeps one page list that serves both orientations, so primary and secondary lookups return the
 * same page. Its arrange methods use the single-size helpers, so pages are sized for the widget's
 * current box. Treemap paging splits by a photo count rather than by a grid.
 */
package net.zenbetia.photowidget.services;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SinglePageArranger extends PageArranger {
    private final List<Page> pages = new ArrayList<>();

    /**
     * Returns null for a negative or too-large position instead of throwing, and getViewAt shows
     * the broken-image drawable for a null page.
     */
    private Page getPageChecked(int position) {
        Page page;
        if (position < 0 || position >= pages.size()) {
            page = null;
        }
        else {
            page = pages.get(position);
        }
        return page;
    }

    @Override
    public int getCount() {
        // Zero before the first arrange or load call, since the list starts empty.
        return pages.size();
    }

    @Override
    public Page getPrimaryPage(int position) {
        return getPageChecked(position);
    }

    @Override
    public void loadPhotos(List<Long> photoIds) {
        splitOnePerPage(pages, photoIds);
    }

    @Override
    public Page getSecondaryPage(int position) {
        return getPageChecked(position);
    }

    @Override
    public void finishLoading() {

    }

    @Override
    public void arrangeBeehivePages(Context context, int appWidgetId, List<Long> photoIds) {
        int[] size = getBeehiveGridSize(context, appWidgetId, photoIds);
        splitByGrid(pages, photoIds, size);
    }

    @Override
    public void arrangeCircleGridPages(Context context, int appWidgetId, List<Long> photoIds) {
        int[] size = getCircleGridSize(context, appWidgetId, photoIds);
        splitByGrid(pages, photoIds, size);
    }

    @Override
    public void arrangeGridPages(Context context, int appWidgetId, List<Long> photoIds) {
        int[] size = getGridSize(context, appWidgetId, photoIds);
        splitByGrid(pages, photoIds, size);
    }

    @Override
    public void arrangeTreemapPages(Context context, int appWidgetId, List<Long> photoIds) {
        int grid = getTreemapPageSize(context, appWidgetId, photoIds);
        splitByCount(pages, photoIds, grid);
    }
}
