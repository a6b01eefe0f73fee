/*
 * Application class that migrates each widget's stored preferences through numbered schema
 * versions and checks the package name at start. migrateWidget runs four steps in a fixed order,
 * from version 0 up to 4. Each step returns at once unless the stored version equals its own
 * start, and it ends by writing the next version, so one call lifts an old widget all the way to
 * 4. A later call changes nothing for a widget already at 4. onCreate compares the package name
 * with a decoded one and reports any mismatch through AnalyticsLogger.
 */
package net.zenbetia.photowidget;

import android.content.Context;
import android.graphics.Point;

import androidx.multidex.MultiDexApplication;

import net.zenbetia.photowidget.hexagon.HexGrid;
import net.zenbetia.photowidget.layout.grid.GridSizer;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.WidgetSourceConfig;
import net.zenbetia.photowidget.widgets.PhotoWidget;

public class App extends MultiDexApplication {

    /**
     * Turns the old paging settings into custom page or grid sizes. perPage defaults to 0, and any
     * value of 0 or less turns custom paging off further down.
     */
    private static void migrateV0ToV1(Context context, int widgetId) {
        if (PhotoWidgetPrefs.getWidgetVersion(context, widgetId) != 0) {
            return;
        }
        DebugLog.logDebug("migrating widget %s pref_photo_widget from version 0 to 1", widgetId);
        WidgetSourceConfig sourceConfig = WidgetSourceConfig.parseJson(PhotoWidgetPrefs.getPhotoSource(context, widgetId));
        int sourceCount = sourceConfig.getSourceCount();
        int perPage = Utils.parseIntOrDefault(PhotoWidgetPrefs.getPhotosPerPage(context, widgetId), 0);
        boolean customPagingMode = PhotoWidgetPrefs.isCustomPagingOn(context, widgetId);
        String arrangementStr = PhotoWidgetPrefs.getArrangeMode(context, widgetId);
        // The widget size is read before anything is written, because the square and hexagon grids
        // are computed from it.
        Point size = PhotoWidget.getWidgetSizeInfo(context, widgetId).getSize();

        // reset to the default scale type unless a single photo is shown
        if (sourceCount != 1 && perPage != 1) {
            PhotoWidgetPrefs.setPhotoScaleType(context, widgetId, 0);
            DebugLog.logDebug("change widget %s scale type to 0", widgetId);
        }

        // if custom paging disable, just change the version
        if (customPagingMode) {
            // if custom paging enable calculate a grid for the old arrangement
            if (perPage > 0) {

                // Old modes are "0", "1" and "2". Any other value writes no page or grid size and
                // leaves custom paging on.
                switch (arrangementStr) {
                    case "0":
                        PhotoWidgetPrefs.setCustomPageSize(context, widgetId, perPage);
                        DebugLog.logDebug("change widget %s custom page size %s", widgetId, perPage);
                        break;
                    case "1":
                        // calculate the best solution for square mode
                        int[] grid = GridSizer.gridSize(size, Math.min(perPage, sourceCount));
                        // grid[0] is the column count and grid[1] the row count. The page is
                        // capped at the number of sources, so 2 photos at 6 per page size a grid
                        // for 2.
                        PhotoWidgetPrefs.setCustomColumnSize(context, widgetId, grid[0]);
                        PhotoWidgetPrefs.setCustomRowSize(context, widgetId, grid[1]);
                        DebugLog.logDebug("change widget %s custom row to %s column to %s",
                                widgetId, grid[1], grid[0]);
                        break;
                    case "2":
                        // calculate the best solution for hexagon mode
                        int[] hexagonGrid = HexGrid.computeHexGridSize(size, Math.min(perPage, sourceCount));
                        // computeHexGridSize may return null. In that case custom paging is
                        // switched off instead of storing sizes.
                        if (hexagonGrid != null) {
                            PhotoWidgetPrefs.setCustomColumnSize(context, widgetId, hexagonGrid[0]);
                            PhotoWidgetPrefs.setCustomRowSize(context, widgetId, hexagonGrid[1]);
                            DebugLog.logDebug("change widget %s custom row to %s column to %s",
                                    widgetId, hexagonGrid[1], hexagonGrid[0]);
                        } else {
                            PhotoWidgetPrefs.setCustomPagingOn(context, widgetId, false);
                            DebugLog.logDebug("change widget %s custom paging off due to null hexagon grid",
                                    widgetId);
                        }
                        break;
                }
            } else {
                // set back to false if unable to continue with invalid data
                PhotoWidgetPrefs.setCustomPagingOn(context, widgetId, false);
                DebugLog.logDebug("change widget %s custom paging off due to invalid old number per page",
                        widgetId);
            }
        }

        // Reached on every path, including unknown arrangement strings. If an exception is thrown
        // earlier, the widget stays at version 0 and this step runs again on the next
        // migrateWidget call.
        PhotoWidgetPrefs.setWidgetVersion(context, widgetId, 1);
        DebugLog.logDebug("Done! Change widget %s version to 1", widgetId);
    }

    private static void migrateV1ToV2(Context context, int widgetId) {
        if (PhotoWidgetPrefs.getWidgetVersion(context, widgetId) != 1) {
            return;
        }
        DebugLog.logDebug("migrating widget %s pref_photo_widget from version 1 to 2", widgetId);
        // The only change for version 2 is clearing the newly-added flag.
        PhotoWidgetPrefs.setNewlyAdded(context, widgetId, false);
        PhotoWidgetPrefs.setWidgetVersion(context, widgetId, 2);
        DebugLog.logDebug("Done! Change widget %s version to 2", widgetId);
    }

    private static void migrateV2ToV3(Context context, int widgetId) {
        if (PhotoWidgetPrefs.getWidgetVersion(context, widgetId) != 2) {
            return;
        }
        DebugLog.logDebug("migrating widget %s pref_photo_widget from version 2 to 3", widgetId);
        // When round corners are off, the radius is set to 0, so the radius alone carries that
        // setting from version 3 on.
        if (!PhotoWidgetPrefs.isRoundCorner(context, widgetId)) {
            PhotoWidgetPrefs.setPhotoCornerRadius(context, widgetId, 0);
        }
        // update the no animation type to interval 0
        if ("0".equals(PhotoWidgetPrefs.getAnimationType(context, widgetId))) {
            PhotoWidgetPrefs.setAnimationInterval(context, widgetId, 0);
            // The old "0" type becomes the first entry of array_photo_anim_mode_value with
            // interval 0. This relies on that array being non-empty.
            String[] values = context.getResources().getStringArray(R.array.array_photo_anim_mode_value);
            PhotoWidgetPrefs.setAnimationType(context, widgetId, values[0]);
        }
        PhotoWidgetPrefs.setWidgetVersion(context, widgetId, 3);
        DebugLog.logDebug("Done! Change widget %s version to 3", widgetId);
    }

    private static void migrateV3ToV4(Context context, int widgetId) {
        if (PhotoWidgetPrefs.getWidgetVersion(context, widgetId) != 3) {
            return;
        }
        DebugLog.logDebug("migrating widget %s preferences from version 3 to 4", widgetId);

        String oldArrangementStr = PhotoWidgetPrefs.getArrangeMode(context, widgetId);

        int newArrangementId = 0;
        // Maps the old mode strings to arrangement ids: "0" to 1, "1" to 2 and "2" to 201. Any
        // other string stores 0.
        switch (oldArrangementStr) {
            case "0":
                newArrangementId = 1;
                break;
            case "1":
                newArrangementId = 2;
                break;
            case "2":
                newArrangementId = 201;
                break;
            default:
                break;
        }
        PhotoWidgetPrefs.setPhotoArrangement(context, widgetId, newArrangementId);

        PhotoWidgetPrefs.setWidgetVersion(context, widgetId, 4);
        DebugLog.logDebug("Done! Change widget %s version to 4", widgetId);
    }

    /**
     * Runs only for configured widgets. The steps must stay in this order, because each reads the
     * version the previous step wrote. An exception is logged with its message and skips the
     * remaining steps, leaving the widget at the last version written.
     */
    public static void migrateWidget(Context context, int widgetId) {
        try {
            if (PhotoWidgetPrefs.isConfigured(context, widgetId)) {
                migrateV0ToV1(context, widgetId);
                migrateV1ToV2(context, widgetId);
                migrateV2ToV3(context, widgetId);
                migrateV3ToV4(context, widgetId);
            } else {
                DebugLog.logDebug("this widget id %s has no preference", widgetId);
            }
        } catch (Exception e) {
            DebugLog.logError("migration exception for %s with %s", widgetId, e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.logDebug("Application onCreate()");
        String packageName = getPackageName();
        String decodedPackageName = Utils.getDecodedPackageName();
        // equals is called on the decoded name, so Utils.getDecodedPackageName must not return
        // null here.
        if (!decodedPackageName.equals(packageName)) {
            AnalyticsLogger.logInit(getApplicationContext(), decodedPackageName, packageName);
        }
    }

}
