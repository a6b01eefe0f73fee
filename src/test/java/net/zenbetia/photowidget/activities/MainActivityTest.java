/*
 * Drives MainActivity through Robolectric to check its menu routing, the tutorial card's
 * remembered state, the device tip cards, the video buttons and widget pinning. start builds a
 * fresh, fully set-up activity each time. A check that depends on device state first changes the
 * shadowed system (memory info, installed packages, manufacturer, application flags, power
 * manager) and then starts again. The power tip is the exception: it is re-checked on the same
 * activity after a pause and resume.
 */
package net.zenbetia.photowidget.activities;

import static android.os.Looper.getMainLooper;
import static net.zenbetia.photowidget.TestHost.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.settings.app.AppSettingsActivity;
import net.zenbetia.photowidget.settings.manager.ConfigManagerActivity;
import net.zenbetia.photowidget.youtube.PlayerViewDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        // setup runs the activity through create, start and resume, so its views and cards are
        // ready to inspect.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void totalMemory(long bytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = bytes;
        // Only totalMem is set; the other MemoryInfo fields keep their defaults.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private static void install(String packageName, String activity) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        // Passing null installs just the package. Passing a name also registers that activity
        // component, so a lookup for the component finds it.
        if (activity != null) {
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, activity));
        }
    }

    @Test
    public void launcherStartsTheHomeScreenWithItsMenu() throws Exception {
        Context context = app();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The package's launch intent must resolve to MainActivity, as the manifest's launcher
        // entry.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Menu menu = new RoboMenu(activity);
        // The activity inflates its own menu into the RoboMenu, so the item ids found below are
        // the real ones.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.appSettings));
        assertEquals(AppSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(menu.findItem(R.id.widgetManager));
        Intent manager = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigManagerActivity.class.getName(), manager.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(manager.getBooleanExtra("selection.mode", true));
    }

    @Test
    public void tutorialCardKeepsItsStateAcrossLaunches() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtTextTutorial).getVisibility());
        activity.findViewById(R.id.txtCardShowHideButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.txtTextTutorial).getVisibility());
        // Collapsing the card also swaps its button icon to expand_more.
        assertEquals(R.drawable.expand_more, shadowOf(((ImageButton) activity.findViewById(R.id.txtCardShowHideButton)).getDrawable()).getCreatedFromResId());

        // A new activity reads the stored collapsed state and starts with the tutorial hidden.
        activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.txtTextTutorial).getVisibility());
    }

    @Test
    public void deviceCardsFollowTheirChecks() {
        // battery optimisation on: the tip shows and opens the battery settings
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.powerManagementTipCard).getVisibility());
        activity.findViewById(R.id.btnOpenPowerSettings).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        // The power tip is re-checked on resume, so a pause and resume after the power manager
        // change hides it without recreating the activity.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.powerManagementTipCard).getVisibility());

        // 4L << 30 is 4 GiB, 4,294,967,296 bytes; 2L << 30 below is 2 GiB.
        totalMemory(4L << 30);
        assertEquals(View.GONE, start().findViewById(R.id.missingWidget).getVisibility());
        // a device of 2 GB counts as low on memory
        totalMemory(2L << 30);
        assertEquals(View.VISIBLE, start().findViewById(R.id.missingWidget).getVisibility());
        totalMemory(4L << 30);
        // Memory is back to 4 GiB, so this installed package alone makes the card show.
        install("com.google.android.apps.searchlite", null);
        assertEquals(View.VISIBLE, start().findViewById(R.id.missingWidget).getVisibility());

        assertEquals(View.GONE, start().findViewById(R.id.oppoMultipleWidgets).getVisibility());
        // Only the manufacturer changes here, and the card shows for it.
        ShadowBuild.setManufacturer("realme");
        assertEquals(View.VISIBLE, start().findViewById(R.id.oppoMultipleWidgets).getVisibility());

        // The flag is set on the application info the activity reads when created; start is called
        // only for the toast it raises.
        app().getApplicationInfo().flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        start();
        assertEquals(app().getString(R.string.act_main_error_install_on_sd_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoButtonsOpenThePlayerWithTheirVideo() {
        MainActivity activity = start();
        activity.findViewById(R.id.videoButton3).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerViewDemoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("video3", video.getStringExtra("token"));
        // The click's analytics event is the first log under the FirebaseAnalytics tag and carries
        // the video's id.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("item_id=video3"));
    }

    @Test
    public void pinningIsOfferedWhereTheLauncherSupportsIt() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        // The shadow manager reports pin requests as unsupported by default, so the button stays
        // hidden.
        assertEquals(View.GONE, start().findViewById(R.id.fabPinWidget).getVisibility());

        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabPinWidget).getVisibility());
        activity.findViewById(R.id.fabPinWidget).performClick();
        // Idling the main looper lets the posted result of the pin request raise its toast.
        shadowOf(getMainLooper()).idle();
        assertEquals(app().getString(R.string.error_widget_pinning_success), ShadowToast.getTextOfLatestToast());

        // a launcher that stops supporting it gets a toast instead of a request
        shadowOf(manager).setRequestPinAppWidgetSupported(false);
        // The same activity is clicked again, so support is checked at click time, not only when
        // the button was shown.
        activity.findViewById(R.id.fabPinWidget).performClick();
        assertEquals(app().getString(R.string.error_widget_pinning_not_supported_by_launcher), ShadowToast.getTextOfLatestToast());

        // MIUI launchers do not pin
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        // Even with pinning supported, the presence of this installed component hides the button
        // on a new start.
        install("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        assertEquals(View.GONE, start().findViewById(R.id.fabPinWidget).getVisibility());
    }
}
