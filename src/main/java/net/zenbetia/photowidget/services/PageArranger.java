/*
 * Base for the arrangers that turn a widget's photo id list into pages. Subclasses call sizing
 * helpers, which read the widget's size and custom paging preferences and ask the hex, grid or
 * treemap sizer how many photos fit. They then fill page lists through the split helpers. The
 * plural helpers return a portrait size and then a landscape size, while the singular ones size
 * for the widget's current box. Every split helper clears its target list first, so re-arranging
 * replaces the pages rather than appending to them.
 */
package net.zenbetia.photowidget.services;

import android.content.Context;

import java.util.List;

import net.zenbetia.photowidget.Utils;
import net.zenbetia.photowidget.layout.grid.GridSizer;
import net.zenbetia.photowidget.hexagon.HexGrid;
import net.zenbetia.photowidget.layout.tree.TreemapLayout;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.widgets.PhotoWidget;
import net.zenbetia.photowidget.widgets.WidgetSizeInfo;

public abstract class PageArranger {

    public abstract int getCount();
    public abstract Page getPrimaryPage(int position);
    public abstract void loadPhotos(List<Long> photoIds);
    public abstract Page getSecondaryPage(int position);
    /**
     * Page i gets only photo i, so n photos yield n pages and an empty list yields none.
     */
    protected void splitOnePerPage(List<Page> pages, List<Long> photoIds) {
        pages.clear();
        for (int i = 0; i < photoIds.size(); i++) {
            Page page = new Page(i);
            page.photoIds.add(photoIds.get(i));
            pages.add(page);
        }
    }

    protected void splitByCount(List<Page> pages, List<Long> photoIds, int maxPerPage) {
        pages.clear();
        // Ceiling division: 10 photos at 4 per page give (10 + 3) / 4 = 3 pages holding 4, 4 and 2
        // photos, while 8 photos give exactly 2.
        int pageCount = (photoIds.size() + (maxPerPage - 1)) / maxPerPage;
        for (int i = 0; i < pageCount; i++) {
            Page page = new Page(i);
            for (int j = i * maxPerPage; j < (i + 1) * maxPerPage; j++) {
                // The last page can be partly filled, so indices past the end of the list are
                // skipped.
                if (j < photoIds.size()) {
                    page.photoIds.add(photoIds.get(j));
                }
            }
            pages.add(page);
        }
    }

    protected void splitByGrid(List<Page> pages, List<Long> photoIds, int[] gridSize) {
        // gridSize is read as columns then rows, the order Page stores it and returns it through
        // getGridSize for rendering; a 3 by 2 grid holds 6 photos per page.
        int maxPerPage = gridSize[0] * gridSize[1];
        pages.clear();
        // Same ceiling division as splitByCount: 13 photos in a 6-photo grid make 3 pages of 6, 6
        // and 1.
        int pageCount = (photoIds.size() + (maxPerPage - 1)) / maxPerPage;
        for (int i = 0; i < pageCount; i++) {
            Page page = new Page(i, gridSize[0], gridSize[1]);
            for (int j = i * maxPerPage; j < (i + 1) * maxPerPage; j++) {
                if (j < photoIds.size()) {
                    page.photoIds.add(photoIds.get(j));
                }
            }
            pages.add(page);
        }
    }

    /**
     * Both hex grid sizes use the same photo count and the same custom row and column values and
     * differ only in the box size. The result is {portrait, landscape}, the index order
     * DualPageArranger reads.
     */
    protected int[][] getBeehiveGridSizes(Context context, int appWidgetId, List<Long> photoIds) {
        WidgetSizeInfo sizeInfo = PhotoWidget.getWidgetSizeInfo(context, appWidgetId);
        boolean isCustomPaging = PhotoWidgetPrefs.isCustomPagingOn(context, appWidgetId);
        // The custom sizes pass 1 as the default argument to parseIntOrDefault before going to the
        // sizer with the paging flag.
        int customRowSize = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomRowSize(context, appWidgetId), 1);
        int customColumnSize = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomColumnSize(context, appWidgetId), 1);

        int portraitGrid[] = HexGrid.computeGridSize(context, sizeInfo.portraitSize, photoIds.size(), isCustomPaging, customRowSize, customColumnSize);
        int landscapeGrid[] = HexGrid.computeGridSize(context, sizeInfo.landscapeSize, photoIds.size(), isCustomPaging, customRowSize, customColumnSize);

        return new int[][]{portraitGrid, landscapeGrid};
    }

    /**
     * Single-orientation counterpart of getBeehiveGridSizes, sizing from sizeInfo.getSize()
     * instead of from each orientation's box.
     */
    protected int[] getBeehiveGridSize(Context context, int appWidgetId, List<Long> photoIds) {
        WidgetSizeInfo sizeInfo = PhotoWidget.getWidgetSizeInfo(context, appWidgetId);
        boolean isCustomPaging = PhotoWidgetPrefs.isCustomPagingOn(context, appWidgetId);
        int customRowSize = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomRowSize(context, appWidgetId), 1);
        int customColumnSize = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomColumnSize(context, appWidgetId), 1);

        int grid[] = HexGrid.computeGridSize(context, sizeInfo.getSize() , photoIds.size(), isCustomPaging, customRowSize, customColumnSize);
        return grid;
    }

    /**
     * Sized by GridSizer, for arrangement 101.
     */
    protected int[][] getCircleGridSizes(Context context, int appWidgetId, List<Long> photoIds) {
        WidgetSizeInfo sizeInfo = PhotoWidget.getWidgetSizeInfo(context, appWidgetId);
        boolean isCustomPaging = PhotoWidgetPrefs.isCustomPagingOn(context, appWidgetId);
        int customRowSize = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomRowSize(context, appWidgetId), 1);
        int customColumnSize = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomColumnSize(context, appWidgetId), 1);

        // Portrait and landscape grids are computed separately, so the two orientations may hold
        // different numbers of photos per page and end up with different page counts.
        int portraitGrid[] = GridSizer.gridSize(context, sizeInfo.portraitSize, photoIds.size(), isCustomPaging, customRowSize, customColumnSize);
        int landscapeGrid[] = GridSizer.gridSize(context, sizeInfo.landscapeSize, photoIds.size(), isCustomPaging, customRowSize, customColumnSize);

        return new int[][]{portraitGrid, landscapeGrid};
    }

    protected int[] getCircleGridSize(Context context, int appWidgetId, List<Long> photoIds) {
        WidgetSizeInfo sizeInfo = PhotoWidget.getWidgetSizeInfo(context, appWidgetId);
        boolean isCustomPaging = PhotoWidgetPrefs.isCustomPagingOn(context, appWidgetId);
        int customRowSize = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomRowSize(context, appWidgetId), 1);
        int customColumnSize = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomColumnSize(context, appWidgetId), 1);

        int grid[] = GridSizer.gridSize(context, sizeInfo.getSize() , photoIds.size(), isCustomPaging, customRowSize, customColumnSize);
        return grid;
    }

    /**
     * Sized by GridSizer too, for arrangement 2.
     */
    protected int[][] getGridSizes(Context context, int appWidgetId, List<Long> photoIds) {
        WidgetSizeInfo sizeInfo = PhotoWidget.getWidgetSizeInfo(context, appWidgetId);
        boolean isCustomPaging = PhotoWidgetPrefs.isCustomPagingOn(context, appWidgetId);
        int customRowSize = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomRowSize(context, appWidgetId), 1);
        int customColumnSize = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomColumnSize(context, appWidgetId), 1);

        // The body matches getCircleGridSizes line for line.
        int portraitGrid[] = GridSizer.gridSize(context, sizeInfo.portraitSize, photoIds.size(), isCustomPaging, customRowSize, customColumnSize);
        int landscapeGrid[] = GridSizer.gridSize(context, sizeInfo.landscapeSize, photoIds.size(), isCustomPaging, customRowSize, customColumnSize);

        return new int[][]{portraitGrid, landscapeGrid};
    }

    protected int[] getGridSize(Context context, int appWidgetId, List<Long> photoIds) {
        WidgetSizeInfo sizeInfo = PhotoWidget.getWidgetSizeInfo(context, appWidgetId);
        boolean isCustomPaging = PhotoWidgetPrefs.isCustomPagingOn(context, appWidgetId);
        int customRowSize = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomRowSize(context, appWidgetId), 1);
        int customColumnSize = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomColumnSize(context, appWidgetId), 1);

        int grid[] = GridSizer.gridSize(context, sizeInfo.getSize() , photoIds.size(), isCustomPaging, customRowSize, customColumnSize);
        return grid;
    }

    /**
     * Returns one photo count per page rather than a grid, taken from the widget's current size,
     * so treemap paging uses the same page size for both orientations.
     */
    protected int getTreemapPageSize(Context context, int appWidgetId, List<Long> photoIds) {
        WidgetSizeInfo sizeInfo = PhotoWidget.getWidgetSizeInfo(context, appWidgetId);
        boolean isCustomPaging = PhotoWidgetPrefs.isCustomPagingOn(context, appWidgetId);
        int customPageSize = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomPageSize(context, appWidgetId), 1);

        return TreemapLayout.computeCellCount(sizeInfo.getSize(), photoIds.size(), isCustomPaging, customPageSize);
    }

    /**
     * refreshData calls finishLoading after the arrange or load call; both subclasses shown leave
     * it empty.
     */
    public abstract void finishLoading();
    public abstract void arrangeBeehivePages(Context context, int appWidgetId, List<Long> photoIds);
    public abstract void arrangeCircleGridPages(Context context, int appWidgetId, List<Long> photoIds);
    public abstract void arrangeGridPages(Context context, int appWidgetId, List<Long> photoIds);
    public abstract void arrangeTreemapPages(Context context, int appWidgetId, List<Long> photoIds);
}
