/*
 * Serves the widget's page collection. On each data change the factory reloads photo ids from
 * preferences and splits them into pages with a page arranger. On each view request it renders one
 * bitmap per orientation for the requested page, or loads it from the disk cache. Rendering picks
 * a layout and renderer by arrangement id and then applies per-widget drawing preferences. Cached
 * bitmaps are keyed by page position and orientation, so refreshData clears a widget's cache
 * whenever its stored size signature no longer matches the current size.
 */
package net.zenbetia.photowidget.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.Utils;
import net.zenbetia.photowidget.WidgetPhotoCache;
import net.zenbetia.photowidget.arrangementpicker.Arrangement;
import net.zenbetia.photowidget.layout.CellGrid;
import net.zenbetia.photowidget.layout.PhotoRenderer;
import net.zenbetia.photowidget.layout.line.CenterRowLayout;
import net.zenbetia.photowidget.layout.line.CircleDrawer;
import net.zenbetia.photowidget.layout.column.ColumnLayout;
import net.zenbetia.photowidget.layout.fill.FillLayout;
import net.zenbetia.photowidget.layout.grid.GridSizer;
import net.zenbetia.photowidget.hexagon.HexGrid;
import net.zenbetia.photowidget.hexagon.HexagonLayout;
import net.zenbetia.photowidget.hexagon.HexagonRenderer;
import net.zenbetia.photowidget.layout.hex.HexDrawer;
import net.zenbetia.photowidget.layout.hex.HexLayout;
import net.zenbetia.photowidget.layout.tree.RandomTreemap;
import net.zenbetia.photowidget.layout.tree.TreemapLayout;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.WidgetSourceConfig;
import net.zenbetia.photowidget.widgets.PhotoWidget;
import net.zenbetia.photowidget.widgets.WidgetSizeInfo;

/**
 * Collections service for homescreen widget.
 */
public class PhotoWidgetService extends RemoteViewsService {



    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each factory is bound to the widget id carried in the intent's extras.
        return new ViewFactory(intent);
    }

    /**
     * Returns null for a non-positive size and a text bitmap for an empty photo list, an unknown
     * arrangement id or any exception; otherwise it returns the rendered page. Only arrangements
     * 2, 101 and 201 read gridSize, and those are the ids whose pages refreshData splits by grid.
     */
    private Bitmap renderWidgetBitmap(int appWidgetId, Point size, List<Long> photoIds, int[] gridSize) {
        // A zero or negative dimension, such as the height left after subtracting a title, cannot
        // be drawn, so no bitmap is produced at all.
        if (size.x <= 0 || size.y <= 0) {
            DebugLog.logError("Your widget is too small. Activate resizing by long press on your widget.");
            return null;
        }

        if (photoIds == null || photoIds.size() <= 0) {
            DebugLog.logError("There is no images to display from selected folder. Double tap your widget to access its settings.");
            return Utils.createTextBitmap(getApplicationContext(), size.x, size.y, "No Image");
        }

        final int photoCount = photoIds.size();
        PhotoRenderer renderer;



        try {
            Arrangement arrangement = PhotoWidgetPrefs.getArrangement(getApplicationContext(), appWidgetId);
            // Each case builds a geometry object, lays it out and wraps it in the renderer for
            // that shape; cases 2, 101 and 201 size the layout from the page's column and row
            // counts.
            switch (arrangement.id) {
                case 0:
                {
                    CellGrid grid = new CellGrid(size, photoCount);
                    FillLayout fill = new FillLayout();
                    fill.layoutFill(grid);
                    renderer = new PhotoRenderer(getApplicationContext(), grid);
                    break;
                }
                case 1:
                {
                    RandomTreemap treemap = new RandomTreemap(size, photoCount);
                    TreemapLayout layout = new TreemapLayout();
                    layout.layoutTreemap(treemap);
                    renderer = new PhotoRenderer(getApplicationContext(), treemap);
                    break;
                }
                case 2:
                {
                    CellGrid grid = new CellGrid(size, photoCount);
                    ColumnLayout columnLayout = new ColumnLayout();
                    columnLayout.layoutItems(grid, gridSize[0], gridSize[1]);

                    renderer = new PhotoRenderer(getApplicationContext(), grid);
                    break;
                }
                case 100:
                {
                    CellGrid grid = new CellGrid(size, photoCount);
                    CenterRowLayout centerRow = new CenterRowLayout();
                    centerRow.layout(grid);

                    renderer = new CircleDrawer(getApplicationContext(), grid);
                    break;
                }
                case 101:
                {
                    CellGrid grid = new CellGrid(size, photoCount);
                    GridSizer sizer = new GridSizer();
                    sizer.fitGrid(grid, gridSize[0], gridSize[1]);

                    renderer = new CircleDrawer(getApplicationContext(), grid);
                    break;
                }

                case 201:
                {

                    HexagonLayout layout = new HexagonLayout(size, photoCount);
                    HexGrid hexGrid = new HexGrid();
                    hexGrid.layoutItems(layout, gridSize[0], gridSize[1]);
                    renderer = new HexagonRenderer(getApplicationContext(), layout);
                    break;
                }
                case 200:
                {

                    HexagonLayout hexagonLayout = new HexagonLayout(size, photoCount);
                    HexLayout layout = new HexLayout();
                    layout.layoutHex(hexagonLayout);
                    renderer = new HexDrawer(getApplicationContext(), hexagonLayout);
                    break;
                }
                default:
                    // Returning here keeps renderer definitely assigned for the setup below.
                    return Utils.createTextBitmap(getApplicationContext(), size.x, size.y, "Unknown Arrangement");
            }

            renderer.setSourceId(appWidgetId);
            renderer.setScaleType(PhotoWidgetPrefs.getScaleType(getApplicationContext(), appWidgetId));
            renderer.setPlaceholder(R.drawable.image_broken);
            renderer.setCornerRadiusPercent(PhotoWidgetPrefs.getPhotoCornerRadius(getApplicationContext(), appWidgetId));
            renderer.setShrinkPercent(PhotoWidgetPrefs.getSpacingBetweenPhotos(getApplicationContext(), appWidgetId));
            // Integer.parseInt throws on a non-numeric rotation value, and the catch below turns
            // that into a text bitmap of the exception message.
            renderer.setRotationOffset(Integer.parseInt(PhotoWidgetPrefs.getRotation(getApplicationContext(), appWidgetId)));
            renderer.setAlpha(PhotoWidgetPrefs.getPhotoTransparency(getApplicationContext(), appWidgetId));

            return renderer.drawPhotos(photoIds).getOutput();

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("failed to generate widget bitmap unexpectedly.");
            // Any failure in layout or drawing becomes a bitmap showing the exception message, so
            // the page still displays something.
            return Utils.createTextBitmap(getApplicationContext(), size.x, size.y, e.getMessage());
        }
    }

    /**
     * Provides bitmaps for each widget page if needed.
     */
    private class ViewFactory implements RemoteViewsFactory {

        /**
         * Replaced with a new arranger on every refreshData; until the first refresh, the empty
         * SinglePageArranger makes getCount return 0.
         */
        private PageArranger pageArranger;
        private final int appWidgetId;

        ViewFactory(Intent intent) {
            pageArranger = new SinglePageArranger();
            // Falls back to INVALID_APPWIDGET_ID when the extra is absent.
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            DebugLog.logDebug("view factory constructor called by widget id %s", appWidgetId);
        }

        /**
         * Looks up the cache by widget id, page position, current orientation and the orientation
         * being drawn. On a miss it renders the page at the given size minus the title bitmap's
         * height and may save the result. The key has no size in it, which is why refreshData
         * clears the cache when the size signature changes.
         */
        private Bitmap loadPageBitmap(Context context, int appWidgetId, Point size, Page page, int orientation, int orientationType) {

            WidgetPhotoCache cacheManager = WidgetPhotoCache.getInstance(context);
            Bitmap bitmap = cacheManager.loadBitmap(appWidgetId, page.position, orientation, orientationType);
            if (bitmap == null) {
                DebugLog.logDebug("No cached image found for widget %s at position %s", appWidgetId, page.position);
                Bitmap titleBitmap = PhotoWidget.createNameBitmap(context, appWidgetId);
                // A widget with no title bitmap keeps its full height; a 400 by 300 box with a 40
                // pixel title renders photos at 400 by 260.
                int titleHeight = (titleBitmap == null) ? 0 : titleBitmap.getHeight();
                Point imageSize = new Point(size.x, size.y - titleHeight);
                bitmap = renderWidgetBitmap(appWidgetId, imageSize, page.photoIds, page.getGridSize());

                if (PhotoWidgetPrefs.isCacheGeneratedPhoto(context, appWidgetId)) {
                    // cached image must reflect current widget size.
                    WidgetSizeInfo sizeInfo = PhotoWidget.getWidgetSizeInfo(getApplicationContext(), appWidgetId);
                    // size was read earlier in getViewAt, so comparing it with a fresh read of the
                    // same orientation's size keeps a bitmap rendered for an outdated size out of
                    // the cache.
                    Point currentSize = sizeInfo.getSize(orientationType);

                    if (currentSize.x == size.x && currentSize.y == size.y) {
                        WidgetPhotoCache.getInstance(getApplicationContext()).saveBitmap(appWidgetId, page.position, orientation, orientationType, bitmap);
                        DebugLog.logDebug("this image was disk-cached.");
                    }
                    else {
                        DebugLog.logDebug("image widget size %s, %s", size.x, size.y);
                        DebugLog.logDebug("current widget size %s, %s", currentSize.x, currentSize.y);
                        DebugLog.logError("this image was not cached for size ambiguity.");
                    }
                }
                else {
                    DebugLog.logDebug("this generated image was not cached for widget setting.");    
                }
                
            } else {
                DebugLog.logDebug("Found cached image of widget %s at position %s", appWidgetId, page.position);
            }

            return bitmap;
        }

        /**
         * Runs on each onDataSetChanged and rebuilds all pages from preferences; getCount and
         * getViewAt read the arranger it leaves behind.
         */
        private void refreshData() {
            Context context = getApplicationContext();
            WidgetSizeInfo sizeInfo = PhotoWidget.getWidgetSizeInfo(context, appWidgetId);

            // Signatures are stored per orientation, so after a rotation the current size is
            // compared with that orientation's last signature, not the other one's.
            String sizeSignature = PhotoWidgetPrefs.getSizeSignature(context, appWidgetId, sizeInfo.orientation);
            String currentSignature = sizeInfo.describe();
            DebugLog.logDebug("current size: %s new size: %s", sizeSignature, currentSignature);

            if (!sizeSignature.equals(currentSignature)) {
                DebugLog.logDebug("widget %s size signature changed. cache will be cleaned", appWidgetId);
                WidgetPhotoCache.getInstance(context).clearWidget(appWidgetId);
            } else {
                DebugLog.logDebug("widget %s size remain the same", appWidgetId);
            }
            // Stored after the comparison, so the next refresh clears the cache only if the size
            // changes again.
            PhotoWidgetPrefs.setSizeSignature(context, appWidgetId, sizeInfo.orientation, currentSignature);

            Arrangement arrangementType = PhotoWidgetPrefs.getArrangement(context, appWidgetId);
            boolean isShuffleSource = PhotoWidgetPrefs.isShufflePhotoSource(context, appWidgetId);
            boolean isForceBothOrientation = PhotoWidgetPrefs.isForceBothOrientation(context, appWidgetId);

            String currentSource = PhotoWidgetPrefs.getPhotoSource(context, appWidgetId);
            WidgetSourceConfig config = WidgetSourceConfig.parseJson(currentSource);
            List<Long> photoIds = config.getPhotoIds();
            DebugLog.logDebug("user selected %s photos", photoIds.size());

            // Shuffling happens before paging, so each refresh can put different photos on each
            // page position.
            if (isShuffleSource) { Collections.shuffle(photoIds); }
            // Forcing both orientations keeps separate portrait and landscape page lists;
            // otherwise one list serves both.
            pageArranger = (isForceBothOrientation) ? new DualPageArranger() : new SinglePageArranger();

            // Only arrangements 1, 2, 101 and 201 get sized paging; 0, 100, 200 and any other id
            // fall back to one photo per page.
            switch (arrangementType.id) {
                case 1: {
                    pageArranger.arrangeTreemapPages(context, appWidgetId, photoIds);
                    break;
                }
                case 2: {
                    pageArranger.arrangeGridPages(context, appWidgetId, photoIds);
                    break;
                }
                case 101: {
                    pageArranger.arrangeCircleGridPages(context, appWidgetId, photoIds);
                    break;
                }
                case 201: {
                    pageArranger.arrangeBeehivePages(context, appWidgetId, photoIds);
                    break;
                }
                default: {
                    pageArranger.loadPhotos(photoIds);
                    break;
                }
            }

            pageArranger.finishLoading();
        }

        @Override
        public void onCreate() {
            DebugLog.logDebug("onCreate()");
        }

        @Override
        public void onDataSetChanged() {
            DebugLog.logDebug("onDataSetChange()");
            refreshData();
        }

        @Override
        public void onDestroy() {
            DebugLog.logDebug("onDestroy()");
        }

        @Override
        public int getCount() {
            int count = this.pageArranger.getCount();
            DebugLog.logDebug("getCount() -> %s", count);
            return count;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            DebugLog.logDebug("appId %s called getViewAt() %s", appWidgetId, position);

            Context context = getApplicationContext();
            WidgetSizeInfo sizeInfo = PhotoWidget.getWidgetSizeInfo(context, appWidgetId);

            RemoteViews rv = new RemoteViews(getPackageName(), R.layout.flipper_page);
            boolean isForceBothOrientation = PhotoWidgetPrefs.isForceBothOrientation(getApplicationContext(), appWidgetId);

            // A position at or past the count gets the bare page layout with no images set.
            int count = pageArranger.getCount();
            if (position >= count) {
                DebugLog.logError("Position index %s is out of range", position);
                return rv;
            }

            int actualPosition = position;
            // With shuffle on and at least 3 pages, the page shown is random: with 5 pages, any of
            // 0 to 4 can appear at any position. With 1 or 2 pages, the position is used as is.
            if (PhotoWidgetPrefs.isShufflePhotoSource(getApplicationContext(), appWidgetId) && count >= 3) {
                Random rand = new Random();
                actualPosition = rand.nextInt(count);
            }
            DebugLog.logDebug("get view at %s and real position is %s", position, actualPosition);

            // The portrait slot shows the secondary page and the landscape slot shows the primary
            // page; with a single list, both calls return the same page.
            Page page = pageArranger.getSecondaryPage(actualPosition);
            // SinglePageArranger returns a null page for an out of range position; that case and a
            // zero-sized box both get the broken-image drawable.
            if (sizeInfo.portraitSize.x <= 0 || sizeInfo.portraitSize.y <= 0 || page == null) {
                rv.setImageViewResource(R.id.flipper_page_image_port, R.drawable.image_broken);
                DebugLog.logError("portrait size is 0");
            }
            else {
                // Without forced orientations, only the slot matching the current orientation is
                // rendered, and the other gets a text bitmap with the error message string, sized
                // to its box.
                Bitmap bitmapPort = (!isForceBothOrientation && sizeInfo.orientation != Configuration.ORIENTATION_PORTRAIT) ?
                        Utils.createTextBitmap(context, sizeInfo.portraitSize.x, sizeInfo.portraitSize.y, getString(R.string.pref_force_both_orientation_error_message)) :
                        loadPageBitmap(context, appWidgetId, sizeInfo.portraitSize, page, sizeInfo.orientation, Configuration.ORIENTATION_PORTRAIT);
                rv.setImageViewBitmap(R.id.flipper_page_image_port, bitmapPort);
            }


            page = pageArranger.getPrimaryPage(actualPosition);
            if (sizeInfo.landscapeSize.x <= 0 || sizeInfo.landscapeSize.y <= 0 || page == null) {
                rv.setImageViewResource(R.id.flipper_page_image_land, R.drawable.image_broken);
                DebugLog.logError("landscape size is 0");
            }
            else {
                Bitmap bitmapLand = (!isForceBothOrientation && sizeInfo.orientation != Configuration.ORIENTATION_LANDSCAPE) ?
                        Utils.createTextBitmap(context, sizeInfo.landscapeSize.x, sizeInfo.landscapeSize.y, getString(R.string.pref_force_both_orientation_error_message)) :
                        loadPageBitmap(context, appWidgetId, sizeInfo.landscapeSize, page, sizeInfo.orientation, Configuration.ORIENTATION_LANDSCAPE);
                rv.setImageViewBitmap(R.id.flipper_page_image_land, bitmapLand);
            }

            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // The loading layout is used only when the preference is on; otherwise the empty page
            // layout stands in while getViewAt runs.
            return PhotoWidgetPrefs.isShowLoadingIndicator(getApplicationContext(), appWidgetId) ?
                    new RemoteViews(getPackageName(), R.layout.flipper_loading) : new RemoteViews(getPackageName(), R.layout.flipper_page);
        }

        @Override
        public int getViewTypeCount() {
            // Every item, including the out of range case, uses the flipper_page layout.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are the positions themselves.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

}
