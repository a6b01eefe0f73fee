/*
 * Drives a home-screen photo widget by rebuilding a complete RemoteViews from the per-widget
 * preferences on every change. The layout is chosen by animation type, interval and size, each tap
 * target is wired to a broadcast back to this provider, and PhotoWidgetService becomes the
 * flipper's adapter only when the widget's settings validate. Taps reach onReceive as custom
 * actions that carry the widget id. Each handler rebuilds the views, changes one part (menu
 * visibility or flipper page) and pushes the result with updateAppWidget. onDeleted clears the
 * preferences, debounce state and cached photos of removed ids.
 */
package net.zenbetia.photowidget.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.List;

import net.zenbetia.photowidget.App;
import net.zenbetia.photowidget.AnalyticsLogger;
import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.Utils;
import net.zenbetia.photowidget.WidgetPhotoCache;
import net.zenbetia.photowidget.apppicker.AppPickerPreference;
import net.zenbetia.photowidget.services.PhotoWidgetService;
import net.zenbetia.photowidget.settings.PhotoWidgetConfigActivity;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.SettingEntry;
import net.zenbetia.photowidget.settings.app.AppPreferences;
import net.zenbetia.photowidget.settings.fragment.ArrangementBaseFragment;

public class PhotoWidget extends AppWidgetProvider {
    /**
     * Each tap target gets a broadcast to this provider whose action names the target and whose
     * "widget.id" extra carries the id that onReceive reads back.
     */
    private static PendingIntent createPendingIntent(Context context, String action, int appWidgetId) {
        final Intent intent = new Intent(context, PhotoWidget.class);
        intent.setAction(action);
        intent.putExtra("widget.id", appWidgetId);
        //'Note that if the intent is explicit and has extras, it must also have Intent#setData(Uri) to make it unique (i.e., different from any other PendingIntent launching a different service).'
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // Every target uses request code 0 and flags 0, so only action plus data tell
        // PendingIntents apart. Without the data URI, widgets would share one PendingIntent per
        // action and all deliver the widget id it was first created with.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Decides whether the photo flipper may show, and writes the blank overlay into the passed
     * views when it may not. A newly added widget always gets the brand-new message. Otherwise the
     * first validation entry whose enabled is false supplies the overlay text. The method returns
     * true and hides the overlay only when no entry is disabled.
     */
    private static boolean checkWidgetIntegrity(Context context, int appWidgetId, RemoteViews views) {
        if (!PhotoWidgetPrefs.isWidgetNewlyAdded(context, appWidgetId)) {
            List<SettingEntry> result = ArrangementBaseFragment.getValidationResults(context, appWidgetId, appWidgetId);
            for (SettingEntry entry : result) {
                // Checking stops at the first disabled entry, so later failures are neither logged
                // nor shown.
                if (!entry.enabled) {
                    DebugLog.logError("widget data integrity check: %s", entry.value);
                    views.setViewVisibility(R.id.blankView, View.VISIBLE);
                    views.setTextViewText(R.id.txtBlank, entry.value);
                    return false;
                }
            }
            views.setViewVisibility(R.id.blankView, View.GONE);
            return true;
        } else {
            DebugLog.logDebug("widgetIntegrityCheck() %s", "a brand new widget");
            views.setViewVisibility(R.id.blankView, View.VISIBLE);
            views.setTextViewText(R.id.txtBlank, context.getText(R.string.sev_widget_brand_new_message));
            return false;
        }
    }

    /**
     * Shows the overlay menu with the chosen app's icon, then posts hideMenu 4000 ms later through
     * a Handler on the current thread's looper. Each tap schedules its own delayed hide.
     */
    private void showMenuTemporarily(final Context context, final int appWidgetId) {
        String openAppPkgName = PhotoWidgetPrefs.getOpenAppPackageName(context, appWidgetId);
        RemoteViews views = createRemoteViews(context, appWidgetId);
        views.setViewVisibility(R.id.viewWidgetMenu, View.VISIBLE);

        //load custom icon at runtime
        Bitmap openApp = AppPickerPreference.loadAppIcon(context, openAppPkgName);
        views.setImageViewBitmap(R.id.btnOpenApp, openApp);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(appWidgetId, views);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideMenu(context, appWidgetId);
            }
        }, 4000);

    }

    /**
     * Renders the widget name into a bitmap.
     *
     * @return the name bitmap, or null when the widget name is turned off
     */
    public static Bitmap createNameBitmap(Context context, int appWidgetId) {
        if (PhotoWidgetPrefs.isWidgetNameOn(context, appWidgetId)) {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            int fontSize = PhotoWidgetPrefs.getWidgetNameFontSize(context, appWidgetId);
            paint.setTextSize(Utils.pointsToPx(context, fontSize));
            paint.setTypeface(Typeface.DEFAULT);
            int color = PhotoWidgetPrefs.getWidgetNameFontColor(context, appWidgetId);
            paint.setColor(color);

            // The name is ellipsized in the middle to the widget's pixel width for the current
            // orientation, so a long name keeps its start and end with an ellipsis between them.
            WidgetSizeInfo info = PhotoWidget.getWidgetSizeInfo(context, appWidgetId);
            Point size = info.getSize();

            String text = TextUtils.ellipsize(PhotoWidgetPrefs.getWidgetName(context, appWidgetId), paint, size.x, TextUtils.TruncateAt.MIDDLE).toString();
            DebugLog.logDebug("display widget name: %s", text);

            // The bitmap adds 3 px of padding on each side. For example, text measured at 100.4 px
            // gives (int)(106.4) = 106 px of bitmap width.
            float height = paint.descent() - paint.ascent();
            float width = paint.measureText(text, 0, text.length());

            final int padding = 3;
            Bitmap bmp = Bitmap.createBitmap((int) (width + padding * 2), (int) (height + padding * 2), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            // Ascent is negative, so placing the baseline at padding minus ascent puts the top of
            // the tallest glyph exactly at the padding.
            canvas.drawText(text, padding * 1f, padding * 1f - paint.ascent(), paint);

            return bmp;
        }
        return null;
    }

    /**
     * Builds a layout name from the animation type, interval and size suffix and looks it up at
     * runtime. For example, type 2 and interval 5 on a small widget give photo_widget_2_5_compact.
     * A name with no matching resource yields id 0 and falls back to photo_widget_1_0, which drops
     * the size suffix. Both preferences must parse as integers, or parseInt throws.
     */
    public static int getLayoutId(Context context, int appWidgetId) {
        int transition = Integer.parseInt(PhotoWidgetPrefs.getAnimationType(context, appWidgetId));
        int duration = Integer.parseInt(PhotoWidgetPrefs.getAnimationInterval(context, appWidgetId));
        String compact = getLayoutSuffix(context, appWidgetId);
        String transitionSuffix = "_" + transition;
        String durationSuffix = "_" + duration;
        String layoutName = String.format("photo_widget%s%s%s", transitionSuffix, durationSuffix, compact);
        int id = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
        if (id <= 0) {
            DebugLog.logDebug("can't find layout " + layoutName);
            id = R.layout.photo_widget_1_0;
        } else {
            DebugLog.logDebug("found layout " + layoutName + " with id " + id);
        }
        return id;
    }

    /**
     * Returns "_compact" unless width and height, each converted to dp and rounded, both reach
     * 150. For example, 200×140 dp is compact because the height falls short.
     */
    private static String getLayoutSuffix(Context context, int appWidgetId) {
        String suffix = "";
        WidgetSizeInfo info = getWidgetSizeInfo(context, appWidgetId);
        Point size = info.getSize();
        final int minFullSizeDp = 150;
        boolean enoughWidth = Math.round(Utils.pxToDp(size.x, context)) >= minFullSizeDp;
        boolean enoughHeight = Math.round(Utils.pxToDp(size.y, context)) >= minFullSizeDp;
        final String compactSuffix = "_compact";
        if (!(enoughWidth && enoughHeight)) {
            suffix = compactSuffix;
        }
        return suffix;
    }

    /**
     * Every update path builds its views here, so the pushed views always carry the full click
     * wiring. The flipper is first set GONE, and checkWidgetIntegrity then decides whether it
     * becomes visible again.
     */
    public static RemoteViews createRemoteViews(Context context, int appWidgetId) {
        DebugLog.logDebug("create RemoteView for %s", appWidgetId);
        int layoutId = getLayoutId(context, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        //reset view states
        views.setViewVisibility(R.id.viewWidgetMenu, View.GONE);
        views.setViewVisibility(R.id.page_flipper, View.GONE);

        //set click handlers
        views.setOnClickPendingIntent(R.id.photo_widget_middle, createPendingIntent(context, "widget_center", appWidgetId));
        views.setOnClickPendingIntent(R.id.photo_widget_left, createPendingIntent(context, "widget_left", appWidgetId));
        views.setOnClickPendingIntent(R.id.photo_widget_right, createPendingIntent(context, "widget_right", appWidgetId));
        views.setOnClickPendingIntent(R.id.btnOpenWidgetSettings, createPendingIntent(context, "widget_setting", appWidgetId));
        views.setOnClickPendingIntent(R.id.btnCloseWidgetSettings, createPendingIntent(context, "widget_hide", appWidgetId));
        views.setOnClickPendingIntent(R.id.btnOpenApp, createPendingIntent(context, "widget_open_app", appWidgetId));

        //remote adapter
        boolean canDisplay = checkWidgetIntegrity(context, appWidgetId, views);
        // Only a widget that passes validation gets the adapter and the name image. Otherwise the
        // flipper stays hidden behind the blank overlay's message.
        if (canDisplay) {
            views.setViewVisibility(R.id.page_flipper, View.VISIBLE);
            Intent intent = new Intent(context, PhotoWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            //Note that if the intent is explicit and has extras, it must also have Intent#setData(Uri) to make it unique (i.e., different from any other PendingIntent launching a different service).
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.page_flipper, intent);
            // When the name is off, createNameBitmap returns null, which leaves the name image
            // empty.
            views.setImageViewBitmap(R.id.imgWidgetName, createNameBitmap(context, appWidgetId));
        }
        return views;
    }

    /**
     * Converts the launcher-reported dp bounds into pixels for both orientations. Portrait pairs
     * the minimum width with the maximum height, and landscape pairs the maximum width with the
     * minimum height. A missing option reads as 0, which gives a 0 px size.
     */
    public static WidgetSizeInfo getWidgetSizeInfo(Context context, int appWidgetId) {
        Bundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
        int orientation = context.getResources().getConfiguration().orientation;
        //portrait
        int portraitWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int portraitHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        int portraitSizeX = (int) Utils.dipToPx(context, portraitWidth);
        int portraitSizeY = (int) Utils.dipToPx(context, portraitHeight);

        //landscape
        int landscapeWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int landscapeHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int landscapeSizeX = (int) Utils.dipToPx(context, landscapeWidth);
        int landscapeSizeY = (int) Utils.dipToPx(context, landscapeHeight);

        return new WidgetSizeInfo(orientation, portraitSizeX, portraitSizeY, landscapeSizeX, landscapeSizeY);
    }

    /**
     * Rebuilds the views and queues a showNext on the flipper before pushing them;
     * showPreviousPage mirrors this with showPrevious.
     */
    private void showNextPage(Context context, int appWidgetId) {
        RemoteViews views = createRemoteViews(context, appWidgetId);
        views.showNext(R.id.page_flipper);
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }

    private void showPreviousPage(Context context, int appWidgetId) {
        RemoteViews views = createRemoteViews(context, appWidgetId);
        views.showPrevious(R.id.page_flipper);
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }

    /**
     * Called from the close-button action and from the delayed task in showMenuTemporarily.
     * createRemoteViews already sets the menu GONE, so the extra call gives the same result.
     */
    public static void hideMenu(Context context, int appWidgetId) {
        RemoteViews views = createRemoteViews(context, appWidgetId);
        views.setViewVisibility(R.id.viewWidgetMenu, View.GONE);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(appWidgetId, views);
    }

    /**
     * A package that is not installed or has no launcher activity yields a null intent, and a
     * toast naming the package replaces the launch.
     */
    private void openApp(Context context, int appWidgetId) {
        String pkgName = PhotoWidgetPrefs.getOpenAppPackageName(context, appWidgetId);
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
        if (launchIntent == null) {
            String msg = String.format(context.getString(R.string.error_widget_open_app_invalid_package), pkgName);
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            return;
        }
        context.startActivity(launchIntent);
    }

    /**
     * Compares the provider package of the bound id with this app's package. A mismatch returns
     * false after logging an analytics error. So does any exception, such as reading the provider
     * of an unbound id whose info is null.
     */
    public boolean isOwnWidget(Context context, int appWidgetId) {
        try {
            AppWidgetProviderInfo widgetInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
            String widgetPkgName = widgetInfo.provider.getPackageName();
            boolean isOurWidget = context.getPackageName().equals(widgetPkgName);
            if (isOurWidget) {
                return true;
            } else {
                AnalyticsLogger.logInternalError(context, "error_not_our_widget_id_in_on_update", widgetPkgName, context.getPackageName());
                DebugLog.logError("this widget[%s] is not ours", widgetPkgName);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logInternalError(context, "error_not_our_widget_id_in_on_update", e.getMessage(), context.getPackageName());
            DebugLog.logError("Exception when verifying app widget ownership");
            return false;
        }
    }

    /**
     * A resize can change the size suffix and so the layout. The views are rebuilt, and the
     * flipper's collection is marked changed so its adapter data is requested again.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        DebugLog.logDebug("onAppWidgetOptionsChanged()", appWidgetId);
        if (isOwnWidget(context, appWidgetId)) {
            appWidgetManager.updateAppWidget(appWidgetId, createRemoteViews(context, appWidgetId));
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.page_flipper);
        } else {
            DebugLog.logDebug("widget %s is not valid", appWidgetId);
        }
    }

    /**
     * For each id, removes preferences, the debounce entry, cached photos and stored original
     * photos.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        DebugLog.logDebug("onDelete()");
        for (int appWidgetId : appWidgetIds) {
            DebugLog.logDebug("Remove pref_photo_widget and resources for widget %s.", appWidgetId);
            //clear pref data
            PhotoWidgetPrefs.clearPrefs(context, appWidgetId);
            //clear click debounce
            ClickDebouncer.removeWidget(appWidgetId);
            //remove original photo files
            WidgetPhotoCache.getInstance(context).clearWidget(appWidgetId);
            WidgetPhotoCache.getInstance(context).deleteOriginalPhotos(appWidgetId);
        }
    }

    /**
     * super.onReceive first handles the standard widget broadcasts. The custom tap actions from
     * createPendingIntent are then dispatched by action, and each ignores intents without a
     * "widget.id" extra.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        DebugLog.logDebug("intent action %s", action);
        if (action == null) {
            return;
        }
        // Must match the extra key written in createPendingIntent.
        final String WIDGET_ID_KEY = "widget.id";
        int appWidgetId = intent.getIntExtra(WIDGET_ID_KEY, AppWidgetManager.INVALID_APPWIDGET_ID);
        DebugLog.logDebug("intent %s app widget id %s", action, appWidgetId);
        switch (action) {
            // super.onReceive already routes the system delete broadcast to onDeleted. This branch
            // acts only when the intent also carries a "widget.id" extra.
            case AppWidgetManager.ACTION_APPWIDGET_DELETED: {
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    onDeleted(context, new int[]{appWidgetId});
                }
                break;
            }
            case "widget_setting": {
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    Intent settingIntent = PhotoWidgetConfigActivity.createIntent(context, appWidgetId);
                    context.startActivity(settingIntent);
                }
                break;
            }
            case "widget_center": {
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // open the menu on every tap, or only on a rapid second tap when double tap is required
                    boolean shouldOpenMenu = (
                            !AppPreferences.getOpenWidgetMenuOnDoubleTap(context)
                            || ClickDebouncer.isRapidClick(appWidgetId)
                    );
                    // The short-circuit means isRapidClick runs, and records tap times, only when
                    // double tap is required. The first tap then only records its time, and a tap
                    // at most 200 ms later opens the menu.
                    if (shouldOpenMenu) {
                        showMenuTemporarily(context, appWidgetId);
                    }
                }
                break;
            }
            case "widget_left": {
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    //ignore unless manual flipping is on
                    if (PhotoWidgetPrefs.isManualFlip(context, appWidgetId)) {
                        DebugLog.logDebug("go to previous page");
                        showPreviousPage(context, appWidgetId);
                    }
                }
                break;
            }
            case "widget_right": {
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    //ignore unless manual flipping is on
                    if (PhotoWidgetPrefs.isManualFlip(context, appWidgetId)) {
                        DebugLog.logDebug("go to next page");
                        showNextPage(context, appWidgetId);
                    }
                }
                break;
            }
            case "widget_hide": {
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    hideMenu(context, appWidgetId);
                }
                break;
            }
            case "widget_open_app": {
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    openApp(context, appWidgetId);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        DebugLog.logDebug("onUpdate()");
        for (int appWidgetId : appWidgetIds) {
            // skip widget ids that do not belong to this app
            if (!isOwnWidget(context, appWidgetId)) {
                DebugLog.logDebug("widget %s is not valid", appWidgetId);
                continue;
            }

            // migrate before update view
            App.migrateWidget(context, appWidgetId);
            RemoteViews views = createRemoteViews(context, appWidgetId);
            AppWidgetManager.getInstance(context).updateAppWidget(new int[]{appWidgetId}, views);
            DebugLog.logDebug("updated widget view: %s", appWidgetId);
        }
    }
}
