/*
 * Keeps two page lists built from the same photo ids, one sized for the portrait widget box and
 * one for the landscape box, using the orientation-specific sizes from the base class. Primary
 * pages come from the landscape list and secondary pages from the portrait list. Both lookups wrap
 * the position with modulo, so one index can address lists of different lengths.
 */
package net.zenbetia.photowidget.services;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zenbetia.photowidget.DebugLog;

public class DualPageArranger extends PageArranger {

    private final List<Page> portraitPages = new ArrayList<>();
    private final List<Page> landscapePages = new ArrayList<>();

    @Override
    public int getCount() {
        // When both lists have n pages, position i pairs page i with page i. Otherwise the count
        // is the product and position p walks both lists at once: with 3 landscape and 2 portrait
        // pages the count is 6, and position 5 maps to landscape page 2 and portrait page 1.
        if (portraitPages.size() == landscapePages.size()) {
            return landscapePages.size();
        }
        else {
            return landscapePages.size() * portraitPages.size();
        }
    }

    @Override
    public Page getPrimaryPage(int position) {
        // getViewAt calls this only after checking position < getCount(), and an empty list makes
        // that count 0, so the modulo never runs on an empty list.
        int pagePosition = position % landscapePages.size();
        DebugLog.logDebug("input position %s and size is %s and output position %s", position, landscapePages.size(), pagePosition);
        return landscapePages.get(pagePosition);
    }

    @Override
    public void loadPhotos(List<Long> photoIds) {
        splitOnePerPage(portraitPages, photoIds);
        splitOnePerPage(landscapePages, photoIds);
    }

    @Override
    public Page getSecondaryPage(int position) {
        int pagePosition = position % portraitPages.size();
        DebugLog.logDebug("input position %s and size is %s and output position %s", position, portraitPages.size(), pagePosition);
        return portraitPages.get(pagePosition);
    }

    @Override
    public void finishLoading() {

    }

    @Override
    public void arrangeBeehivePages(Context context, int appWidgetId, List<Long> photoIds) {
        int[][] size = getBeehiveGridSizes(context, appWidgetId, photoIds);
        splitByGrid(portraitPages, photoIds, size[0]);
        splitByGrid(landscapePages, photoIds, size[1]);
    }

    @Override
    public void arrangeCircleGridPages(Context context, int appWidgetId, List<Long> photoIds) {
        int[][] size = getCircleGridSizes(context, appWidgetId, photoIds);
        splitByGrid(portraitPages, photoIds, size[0]);
        splitByGrid(landscapePages, photoIds, size[1]);
    }

    @Override
    public void arrangeGridPages(Context context, int appWidgetId, List<Long> photoIds) {
        int[][] size = getGridSizes(context, appWidgetId, photoIds);
        splitByGrid(portraitPages, photoIds, size[0]);
        splitByGrid(landscapePages, photoIds, size[1]);
    }

    @Override
    public void arrangeTreemapPages(Context context, int appWidgetId, List<Long> photoIds) {
        int grid = getTreemapPageSize(context, appWidgetId, photoIds);
        // Treemap paging uses one count for both lists, so they always end up with the same number
        // of pages.
        splitByCount(portraitPages, photoIds, grid);
        splitByCount(landscapePages, photoIds, grid);
    }
}
