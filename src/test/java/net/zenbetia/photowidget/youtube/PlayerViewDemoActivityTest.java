/*
 * Runs PlayerViewDemoActivity against the YouTube classes under stubs, where YouTubePlayerView
 * initialises only if the YouTube package is installed. When it is installed, the cued video ID
 * shows up as the player view's text. When it is not, the activity shows an error dialog with
 * three choices: open the video in a browser, cancel, or recover through the store page. The
 * recovery choice comes back through onActivityResult. The main looper is idled after each click,
 * so posted work has run before anything is asserted.
 */
package net.zenbetia.photowidget.youtube;

import static android.os.Looper.getMainLooper;
import static net.zenbetia.photowidget.TestHost.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.zenbetia.photowidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewDemoActivityTest {

    /**
     * Puts the YouTube package into Robolectric's package manager. YouTubePlayerView.initialize
     * checks only for this package, so it decides between success and SERVICE_MISSING.
     */
    private static void installYouTube() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.youtube";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    private static Activity play(String video) {
        // setup() takes the activity through create, start and resume, so the player is
        // initialised and any error dialog is created during this call.
        return Robolectric.buildActivity(PlayerViewDemoActivity.class, PlayerViewDemoActivity.createIntent(app(), video)).setup().get();
    }

    private static void click(android.app.Dialog dialog, int button) {
        // The activity's own dialog is an androidx AlertDialog. The dialog from
        // YouTubeInitializationResult.getErrorDialog is a platform AlertDialog, so both kinds must
        // be handled.
        Button view = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button) : ((android.app.AlertDialog) dialog).getButton(button);
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static AlertDialog errorDialog() {
        // Lets queued main-thread work run first, so a dialog shown through that work is already
        // the latest one.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void thePlayerCuesTheTutorialsVideo() {
        installYouTube();
        Activity activity = play("video5");
        // The player's cueVideo sets the view's text to the ID, so reading the text shows which
        // video was cued.
        assertEquals("video5", ((TextView) activity.findViewById(R.id.ytPlayer)).getText().toString());
    }

    @Test
    public void withoutTheServiceTheErrorOffersTheBrowserOrCancel() {
        Activity activity = play("video2");
        // The positive button opens the browser. With nothing to resolve the link, a toast is
        // shown instead and the activity finishes.
        click(errorDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.browser_error_not_install), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/video2"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "com.example.browser";
        // The package manager resolves exactly this youtu.be intent, so the next attempt finds a
        // browser and starts it.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(browse, browser);
        activity = play("video2");
        click(errorDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(browse.getData(), shadowOf(activity).getNextStartedActivity().getData());

        activity = play("video2");
        // The neutral button cancels and finishes the activity.
        click(errorDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recoveryRetriesOnceTheServiceIsThere() {
        Activity activity = play("video1");
        // The negative button takes the recovery path, which shows SERVICE_MISSING's dialog. Its
        // OK button starts the store page for a result with request code 1.
        click(errorDialog(), DialogInterface.BUTTON_NEGATIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, store.requestCode);

        installYouTube();
        // Once the package is installed, a RESULT_OK for that request makes the activity
        // initialise again, and this time video1 is cued.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, null);
        assertEquals("video1", ((TextView) activity.findViewById(R.id.ytPlayer)).getText().toString());
    }
}
