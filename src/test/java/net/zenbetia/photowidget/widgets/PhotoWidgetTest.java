/*
 * Drives PhotoWidget the way the launcher would, by calling onReceive and update directly with
 * intents and widget IDs, then inspects the views last pushed to each widget. TestHost supplies
 * the shared steps: binding an ID to a provider with four size values, configuring it (optionally
 * with photo IDs), per-widget prefs and the rendered view. Each test binds and, where needed,
 * configures and updates a widget before tapping it, because the taps and checks read what those
 * steps stored. Together the tests cover drawing by state, menu taps and page flips, the layout
 * choice, clean-up on delete and the pin callback's toast.
 */
package net.zenbetia.photowidget.widgets;

import static net.zenbetia.photowidget.TestHost.*;
import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import androidx.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.WidgetPhotoCache;
import net.zenbetia.photowidget.settings.PhotoWidgetConfigActivity;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.widgets.shell.PhotoWidgetShell3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoWidgetTest {
    /**
     * One provider instance receives every intent in a test. JUnit builds a new test object per
     * test method, so it is not carried between tests.
     */
    private final PhotoWidget provider = new PhotoWidget();

    @Before
    public void setUp() {
        // Runs before every test, so the photo() calls in the tests have TestHost's media store to
        // add images to.
        mediaStore();
    }

    /**
     * Reads from the widget's latest rendered view. It throws a NullPointerException if that
     * layout has no view with the given ID.
     */
    private static int visibility(int widgetId, int viewId) {
        return widgetView(widgetId).findViewById(viewId).getVisibility();
    }

    private static String blankText(int widgetId) {
        return ((TextView) widgetView(widgetId).findViewById(R.id.txtBlank)).getText().toString();
    }

    /**
     * Builds the intent a widget button would send: the action name plus the widget's ID under
     * "widget.id", which is the key PhotoWidget has to read. The intent is delivered straight to
     * onReceive, with no broadcast queue in between.
     */
    private void tap(String action, int widgetId) {
        Intent intent = new Intent(action);
        intent.putExtra("widget.id", widgetId);
        provider.onReceive(app(), intent);
    }

    @Test
    public void updateDrawsEachOwnWidgetByItsState() throws Exception {
        long red = photo("red.png", RED);
        bind(PhotoWidget.class, 1, 200, 150, 300, 200);
        bind(PhotoWidgetShell3.class, 2, 200, 150, 300, 200);
        bind(PhotoWidget.class, 3, 200, 150, 300, 200);
        // Widget 2 is configured with no photo IDs, and widget 3 with the one red photo.
        configure(2, 0, 2);
        configure(3, 0, 2, red);
        // An empty photo source leaves widget 2 configured but invalid, so it shows the validation
        // message instead of photos.
        PhotoWidgetPrefs.setPhotoSource(app(), 2, "");
        prefs(3).edit().putBoolean(app().getString(R.string.pref_widget_name_on), true)
                .putString(app().getString(R.string.pref_widget_name), "Holiday").apply();
        // A single update covers all three IDs, and each is drawn from its own state. Widget 1 was
        // never configured and gets the brand-new text, widget 2 gets the no-source text, and
        // widget 3 gets the page flipper.
        update(provider, 1, 2, 3);

        // brand new, invalid (no photos), valid
        assertEquals(app().getString(R.string.sev_widget_brand_new_message), blankText(1));
        assertEquals(View.GONE, visibility(1, R.id.page_flipper));
        assertEquals(app().getString(R.string.act_config_validation_no_source), blankText(2));
        assertEquals(View.GONE, visibility(2, R.id.page_flipper));
        assertEquals(View.GONE, visibility(3, R.id.blankView));
        assertEquals(View.VISIBLE, visibility(3, R.id.page_flipper));
        // With the name pref turned on, the name "Holiday" is drawn as an image, so the name view
        // ends up holding a drawable.
        assertNotNull(((ImageView) widgetView(3).findViewById(R.id.imgWidgetName)).getDrawable());
    }

    /** Directions of the page flips in the views last pushed to the widget (true: next). */
    private static List<Boolean> flips(int widgetId) {
        // Reads Robolectric's private record of each widget's state by reflection, so these field
        // names must match the Robolectric and framework internals in use.
        Map<Integer, Object> infos = ReflectionHelpers.getField(shadowOf(AppWidgetManager.getInstance(app())), "widgetInfos");
        RemoteViews views = ReflectionHelpers.getField(infos.get(widgetId), "lastRemoteViews");
        List<Boolean> flips = new ArrayList<>();
        // RemoteViews.showNext and showPrevious each record a ViewContentNavigation action, and
        // its mNext field tells which of the two it was.
        for (Object action : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
            if (action.getClass().getSimpleName().equals("ViewContentNavigation")) {
                flips.add(ReflectionHelpers.<Boolean>getField(action, "mNext"));
            }
        }
        return flips;
    }

    @Test
    public void tapsOpenAndHideTheMenuAndFlipPagesWhenAllowed() throws Exception {
        bind(PhotoWidget.class, 4, 200, 150, 300, 200);
        configure(4, 0, 2, photo("red.png", RED));
        update(provider, 4);

        // A single tap on the centre opens the menu at once, since double-tap mode is off by
        // default.
        tap("widget_center", 4);
        assertEquals(View.VISIBLE, visibility(4, R.id.viewWidgetMenu));
        assertNotNull(((ImageView) widgetView(4).findViewById(R.id.btnOpenApp)).getDrawable());
        // Advancing the main looper by 4 seconds runs the delayed hide, so the menu closes without
        // another tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, visibility(4, R.id.viewWidgetMenu));

        tap("widget_center", 4);
        // The hide action closes the menu at once, without waiting for the delay.
        tap("widget_hide", 4);
        assertEquals(View.GONE, visibility(4, R.id.viewWidgetMenu));

        // side taps do nothing until manual flipping is on
        tap("widget_right", 4);
        // No navigation action was pushed, so the list is empty.
        assertTrue(flips(4).isEmpty());
        prefs(4).edit().putBoolean(app().getString(R.string.pref_manual_flip), true).apply();
        tap("widget_right", 4);
        // Only the last pushed views are read, so each flip list holds just the latest tap. A
        // right tap gives [true], and the left tap after it gives [false], not [true, false].
        assertEquals(Arrays.asList(true), flips(4));
        tap("widget_left", 4);
        assertEquals(Arrays.asList(false), flips(4));
    }

    @Test
    public void withDoubleTapOnlyAQuickSecondTapOpensTheMenu() throws Exception {
        // The double-tap setting is written to the app-wide default prefs, not to widget 6's own
        // prefs.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.pref_open_widget_menu_on_double_tap), true).apply();
        bind(PhotoWidget.class, 6, 200, 150, 300, 200);
        configure(6, 0, 2, photo("red.png", RED));
        update(provider, 6);

        // The first tap only records its time, so the menu stays hidden. The second tap, made
        // right away, falls inside the rapid window and opens it.
        tap("widget_center", 6);
        assertEquals(View.GONE, visibility(6, R.id.viewWidgetMenu));
        tap("widget_center", 6);
        assertEquals(View.VISIBLE, visibility(6, R.id.viewWidgetMenu));
    }

    @Test
    public void menuButtonsOpenSettingsAndTheChosenApp() {
        bind(PhotoWidget.class, 7, 200, 150, 300, 200);
        // Widget 7 is never configured, so the menu buttons work even on a brand-new widget.
        update(provider, 7);

        tap("widget_setting", 7);
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(PhotoWidgetConfigActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(7, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The settings activity is started from a receiver's context, which has no task of its
        // own, so FLAG_ACTIVITY_NEW_TASK must be set.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // the app chosen by default is this one
        tap("widget_open_app", 7);
        assertEquals(app().getPackageName(), shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());

        // The package named here is not installed, so nothing is started and the toast names the
        // missing package.
        prefs(7).edit().putString(app().getString(R.string.pref_open_app_package_name), "com.example.gone").apply();
        tap("widget_open_app", 7);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(app().getString(R.string.error_widget_open_app_invalid_package, "com.example.gone"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resizingRedrawsAndOtherProvidersAreSkipped() throws Exception {
        bind(PhotoWidget.class, 9, 200, 150, 300, 200);
        configure(9, 0, 2, photo("red.png", RED));
        update(provider, 9);
        // The normal layout's button is 48 wide, and the compact layout further down makes it 32.
        assertEquals(48, widgetView(9).findViewById(R.id.btnOpenApp).getLayoutParams().width);

        Bundle small = sizes(100, 100, 140, 140);
        // getLayoutId takes only a context and an ID, so the new sizes are stored in the manager
        // as well as carried in the broadcast's extras.
        AppWidgetManager.getInstance(app()).updateAppWidgetOptions(9, small);
        Intent changed = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED);
        changed.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9);
        changed.putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, small);
        provider.onReceive(app(), changed);
        // the compact layout's controls
        assertEquals(32, widgetView(9).findViewById(R.id.btnOpenApp).getLayoutParams().width);

        // Widget 10 belongs to another app's provider, so update leaves it alone and it never gets
        // a view.
        bind(new ComponentName("com.example.other", "com.example.other.Widget"), 10, 200, 150, 300, 200);
        update(provider, 10);
        assertNull(widgetView(10));
    }

    @Test
    public void layoutFollowsTransitionIntervalAndTheCompactRule() {
        bind(PhotoWidget.class, 11, 150, 150, 150, 150);
        // With default prefs the layout is photo_widget_1_0. Type "2" with interval 10 selects
        // photo_widget_2_10, so the layout name is built from the type and the interval.
        assertEquals(R.layout.photo_widget_1_0, PhotoWidget.getLayoutId(app(), 11));
        PhotoWidgetPrefs.setAnimationType(app(), 11, "2");
        PhotoWidgetPrefs.setAnimationInterval(app(), 11, 10);
        assertEquals(R.layout.photo_widget_2_10, PhotoWidget.getLayoutId(app(), 11));
        // A first size value of 149, one below widget 11's 150, is what turns on the compact
        // variant: type 2 with interval 60 gives photo_widget_2_60_compact.
        bind(PhotoWidget.class, 12, 149, 300, 300, 300);
        PhotoWidgetPrefs.setAnimationType(app(), 12, "2");
        PhotoWidgetPrefs.setAnimationInterval(app(), 12, 60);
        assertEquals(R.layout.photo_widget_2_60_compact, PhotoWidget.getLayoutId(app(), 12));
        // a pair without a layout falls back
        PhotoWidgetPrefs.setAnimationInterval(app(), 12, 7);
        // No layout exists for type 2 with interval 7, so the default is used, and without the
        // compact suffix even though widget 12 is narrow.
        assertEquals(R.layout.photo_widget_1_0, PhotoWidget.getLayoutId(app(), 12));
    }

    @Test
    public void deletingAWidgetClearsWhatItKept() throws Exception {
        long red = photo("red.png", RED);
        bind(PhotoWidget.class, 13, 200, 150, 300, 200);
        configure(13, 0, 2, red);
        // Caching is turned on before the update, and rendering page 0 through pages() fills the
        // cache with the red photo's file.
        prefs(13).edit().putBoolean(app().getString(R.string.pref_cache_photo_source), true).apply();
        update(provider, 13);
        pages(13).getViewAt(0);
        WidgetPhotoCache cache = WidgetPhotoCache.getInstance(app());
        assertNotNull(cache.findOriginalFile(13, red));
        assertTrue(cache.getCacheSize(13) > 0);
        // Records a tap time for 13. Once the delete has removed that record, the check further
        // down is not rapid, although it comes right after this tap.
        assertFalse(ClickDebouncer.isRapidClick(13));

        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
        deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 13);
        provider.onReceive(app(), deleted);
        assertFalse(PhotoWidgetPrefs.isConfigured(app(), 13));
        assertEquals(0, cache.getCacheSize(13));
        assertNull(cache.findOriginalFile(13, red));
        assertFalse(ClickDebouncer.isRapidClick(13));
    }

    @Test
    public void pinCallbackToastsSuccessUpToTheLatestWidget() {
        bind(PhotoWidget.class, 3, 200, 150, 300, 200);
        bind(PhotoWidget.class, 5, 200, 150, 300, 200);
        PinnedPhotoWidgetReceiver receiver = new PinnedPhotoWidgetReceiver();
        // Widget 4 is never bound, yet pinning it succeeds just as pinning 5 does. Widget 6, above
        // the highest bound ID of 5, fails, so the check compares against the latest widget rather
        // than testing membership.
        for (int id : new int[]{5, 4}) {
            receiver.onReceive(app(), new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
            assertEquals(app().getString(R.string.error_widget_pinning_success), ShadowToast.getTextOfLatestToast());
        }
        receiver.onReceive(app(), new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 6));
        assertEquals(app().getString(R.string.error_widget_pinning_failed_to_open_configure), ShadowToast.getTextOfLatestToast());
    }
}
