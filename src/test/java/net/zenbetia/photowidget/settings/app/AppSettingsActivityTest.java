/*
 * Drives the app settings screen under Robolectric and checks what each preference click stores or
 * starts. Each test builds AppSettingsActivity from its own intent and finds preferences through
 * the hosted preference fragment. Started intents are read back from the activity's shadow in
 * launch order. The document intents are then handed to HtmlDocActivity to check the title and
 * page each one opens. Every preference lookup idles the main looper first, so pref may be called
 * right after open or right after a click.
 */
package net.zenbetia.photowidget.settings.app;

import static android.os.Looper.getMainLooper;
import static net.zenbetia.photowidget.TestHost.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import net.zenbetia.photowidget.AnalyticsLogger;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.activities.HtmlDocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

    /**
     * Set by open and read by pref, so open must run before any lookup.
     */
    private AppSettingsActivity activity;

    private Preference pref(int key) {
        // Idling runs pending fragment transactions and preference binding; without it the
        // fragment may not be attached yet and the lookup fails with a null pointer.
        shadowOf(getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // Preference keys are string resources, so the id is turned into its key text before the
        // search.
        return fragment.findPreference(app().getString(key));
    }

    private AppSettingsActivity open() {
        // setup takes the activity through create, start and resume so the settings fragment is in
        // place before any lookup.
        activity = Robolectric.buildActivity(AppSettingsActivity.class, AppSettingsActivity.newIntent(app())).setup().get();
        return activity;
    }

    @Test
    public void switchesPersistAndTakeEffect() {
        open();
        assertEquals(app().getString(R.string.act_app_setting_title), activity.getTitle());
        assertEquals("1.6.4", pref(R.string.app_pref_version).getSummary());

        // The switch starts off, so one click turns the double-tap menu setting on and the stored
        // value must follow.
        pref(R.string.pref_open_widget_menu_on_double_tap).performClick();
        assertTrue(AppPreferences.getOpenWidgetMenuOnDoubleTap(app()));

        // One event logged while collection is on gives exactly one FirebaseAnalytics log line,
        // the baseline for the count below.
        AnalyticsLogger.logVideoTutorialTap(app(), "a");
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        // Clicking the collection switch turns it off; the three events logged afterwards, each of
        // a different kind, must add no line, so the count stays at 1.
        pref(R.string.pref_usage_stats_collect).performClick();
        assertFalse(((SwitchPreferenceCompat) pref(R.string.pref_usage_stats_collect)).isChecked());
        AnalyticsLogger.logVideoTutorialTap(app(), "b");
        AnalyticsLogger.logWidgetConfig(app(), 1, true);
        AnalyticsLogger.logInternalError(app(), "x", "y", "z");
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());

        // The home button in the action bar must finish the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void documentsOpenWithTheirTitles() {
        open();
        pref(R.string.pref_user_agreement).performClick();
        Intent user = shadowOf(activity).getNextStartedActivity();
        // The document is passed as a raw resource id under "doc.id"; 0 is the fallback when the
        // extra is missing.
        assertEquals(R.raw.user, user.getIntExtra("doc.id", 0));
        pref(R.string.pref_privacy_agreement).performClick();
        // Each click starts one intent, so this second getNextStartedActivity returns the privacy
        // intent, not the user one again.
        Intent privacy = shadowOf(activity).getNextStartedActivity();

        HtmlDocActivity doc = Robolectric.buildActivity(HtmlDocActivity.class, user).setup().get();
        assertEquals(app().getString(R.string.app_pref_user_agreement), doc.getTitle());
        assertTrue(shadowOf((WebView) doc.findViewById(R.id.web_view)).getLastLoadData().data.contains("User agreement"));
        doc = Robolectric.buildActivity(HtmlDocActivity.class, privacy).setup().get();
        assertEquals(app().getString(R.string.app_pref_privacy_agreement), doc.getTitle());
        // Id 0 names no document, so the screen falls back to the "Unknown Document" title.
        doc = Robolectric.buildActivity(HtmlDocActivity.class, HtmlDocActivity.createIntent(app(), 0)).setup().get();
        assertEquals("Unknown Document", doc.getTitle());
    }

    @Test
    public void shareAndRateOpenTheirIntents() {
        open();
        pref(R.string.pref_share_app).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, whose subject and text are what the test
        // checks.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app().getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app().getString(R.string.app_pref_share_app_promo)));

        pref(R.string.pref_rate_app).performClick();
        // By default the shadow records started intents whether or not anything can handle them,
        // so the market link goes out unchanged.
        assertEquals(Uri.parse("market://details?id=" + app().getPackageName()), shadowOf(activity).getNextStartedActivity().getData());

        // without a store app the web page opens
        shadowOf(app()).checkActivities(true);
        // Once activity checks are on, starting an intent that nothing resolves fails, which
        // forces the screen onto the web link.
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + app().getPackageName());
        // A browser entry registered for the web link alone gives that URL one handler while the
        // market link still has none.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        pref(R.string.pref_rate_app).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }
}
