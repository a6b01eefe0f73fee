/*
 * Drives the widget configuration activity under Robolectric: the main settings page and its
 * master entries, and the sub-pages they open. It also covers the dialogs for photo permission and
 * source, arrangement, name, colour, custom crop and open app, plus the save and load-saved menu
 * actions. Each test starts the activity through open, then finds preferences in whichever
 * PreferenceFragmentCompat fills the settings container at that moment. Edits made on the page are
 * read back under -1221, while saving must copy them to the bound widget and return RESULT_OK with
 * its id.
 */
package net.zenbetia.photowidget.settings;

import static android.os.Looper.getMainLooper;
import static net.zenbetia.photowidget.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.chooser.MediaStoreChooserActivity;
import net.zenbetia.photowidget.cropping.editor.CustomCropEditView;
import net.zenbetia.photowidget.settings.manager.ConfigManagerActivity;
import net.zenbetia.photowidget.widgets.PhotoWidget;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PhotoWidgetConfigActivityTest {
    /**
     * Bound at 300 x 200 before every test; the activity is always started for this id.
     */
    private static final int WIDGET = 51;
    /**
     * Kept so the tests can reach the current activity's fragments and recreate it.
     */
    private ActivityController<PhotoWidgetConfigActivity> controller;

    @Before
    public void setUp() {
        mediaStore();
        bind(PhotoWidget.class, WIDGET, 300, 200, 300, 200);
    }

    /**
     * createIntent carries the widget id, and setup takes the activity to resumed. Idling the main
     * looper then runs queued work, such as fragment transactions, before the caller looks for
     * preferences.
     */
    private PhotoWidgetConfigActivity open() {
        Intent intent = PhotoWidgetConfigActivity.createIntent(app(), WIDGET);
        controller = Robolectric.buildActivity(PhotoWidgetConfigActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Looks the fragment up on every call because clicking a master entry swaps the container's
     * fragment and going back swaps it again. The cast fails if anything but a preference fragment
     * is shown.
     */
    private PreferenceFragmentCompat shown() {
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.setting_container);
        return (PreferenceFragmentCompat) fragment;
    }

    /**
     * Resolves a preference by its key string in the page shown now, so a key that belongs to
     * another page is not found.
     */
    private Preference pref(int key) {
        return shown().findPreference(app().getString(key));
    }

    @Test
    public void settingsPageShowsTheWidgetsSettings() throws Exception {
        // Two photos with arrangement 2, which the page names as the grid.
        configure(WIDGET, 2, 0, photo("a.png", RED), photo("b.png", BLUE));
        PhotoWidgetConfigActivity activity = open();
        assertEquals(app().getString(R.string.frag_photo_widget_config_title), activity.getTitle());
        // The source summary is formatted from the photo count 2 and the pref_cache_status3 and
        // pref_off strings.
        assertEquals(app().getString(R.string.pref_photo_source_master_summary, 2,
                app().getString(R.string.pref_cache_status3), app().getString(R.string.pref_off)),
                pref(R.string.pref_photo_source_master).getSummary());
        assertEquals(app().getString(R.string.arrangement_name_grid), pref(R.string.pref_arrangement_master).getSummary());
        assertEquals("Center crop", pref(R.string.pref_cropping_master).getSummary());
    }

    @Test
    public void mastersOpenTheirPagesAndIconsFollowValidation() throws Exception {
        PhotoWidgetConfigActivity activity = open();
        // a new widget has no photos yet
        assertNotNull(pref(R.string.pref_photo_source_master).getIcon());
        // getCreatedFromResId tells which drawable resource made each icon.
        assertEquals(R.drawable.error, shadowOf(pref(R.string.pref_photo_source_master).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.text, shadowOf(pref(R.string.pref_widget_name_master).getIcon()).getCreatedFromResId());

        // Opening the arrangement master replaces the page and its title, and back restores both.
        pref(R.string.pref_arrangement_master).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof net.zenbetia.photowidget.settings.fragment.ArrangementSettingsFragment);
        assertEquals(app().getString(R.string.pref_arrangement_master_title), activity.getTitle());
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(app().getString(R.string.frag_photo_widget_config_title), activity.getTitle());

        // icons refresh as settings change while the page is shown
        PhotoWidgetPrefs.setPhotoSource(app(), -1221, source(1));
        // The looper is idled after each change so that queued refreshes run before the icon is
        // read. A source of one photo swaps the error icon for the photo source icon, and turning
        // the name on, with no name stored here, gives the name entry the error icon.
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.photo_source, shadowOf(pref(R.string.pref_photo_source_master).getIcon()).getCreatedFromResId());
        prefs(-1221).edit().putBoolean(app().getString(R.string.pref_widget_name_on), true).apply();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.error, shadowOf(pref(R.string.pref_widget_name_master).getIcon()).getCreatedFromResId());
    }

    @Test
    public void photoSourceAsksForPermissionThenTakesTheChosenPhotos() throws Exception {
        // Storage permission is denied first, so tapping the photo source must explain and ask
        // before any chooser opens.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoWidgetConfigActivity activity = open();
        pref(R.string.pref_photo_source_master).performClick();
        shadowOf(getMainLooper()).idle();
        pref(R.string.pref_photo_source).performClick();

        // the reason first, then the request
        android.app.AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.frag_config_permission_reason), shadowOf(reason).getMessage());
        // Confirming the reason dialog makes the permission request with request code 2.
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is passed straight to onRequestPermissionsResult with the same code and
        // permissions. The activity then starts the chooser with request code 1.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStoreChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(1, chooser.requestCode);

        // The chooser's result holds the chosen source under the image.json extra. Receiving it
        // stores the source, sets the plural subtitle for 3 photos as the summary and removes the
        // icon.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("image.json", source(7, 8, 9)));
        assertEquals(source(7, 8, 9), PhotoWidgetPrefs.getPhotoSource(app(), -1221));
        Preference photos = pref(R.string.pref_photo_source);
        assertEquals(app().getResources().getQuantityString(R.plurals.act_chooser_subtitle, 3, 3), photos.getSummary());
        assertNull(photos.getIcon());
    }

    /**
     * Idles the looper so a dialog shown by a click has been added, then finds it by tag in the
     * shown page's parent fragment manager. Returns null once the dialog is dismissed.
     */
    private DialogFragment dialog(String tag) {
        shadowOf(getMainLooper()).idle();
        return (DialogFragment) shown().getParentFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Measures the dialog's list at exactly 1000 wide and at most 3000 tall, then lays it out.
     * findViewHolderForAdapterPosition only finds holders that layout has bound, so the lookups
     * below depend on this.
     */
    private static RecyclerView list(DialogFragment dialog, int id) {
        RecyclerView list = dialog.getDialog().findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    @Test
    public void arrangementPickerStoresTheTappedArrangementAndShowsItsPagingOptions() throws Exception {
        PhotoWidgetConfigActivity activity = open();
        pref(R.string.pref_arrangement_master).performClick();
        shadowOf(getMainLooper()).idle();
        // The paging options are hidden before any arrangement is picked.
        assertFalse(pref(R.string.pref_custom_paging_on).isVisible());

        pref(R.string.pref_photo_arrangement).performClick();
        DialogFragment picker = dialog("ArrangementPickerDialogFragment");
        RecyclerView arrangements = list(picker, R.id.arrangementList);
        // Seven arrangements are listed, and position 4 is the circular grid.
        assertEquals(7, arrangements.getAdapter().getItemCount());
        View circularGrid = arrangements.findViewHolderForAdapterPosition(4).itemView;
        assertEquals(app().getString(R.string.arrangement_name_circular_grid),
                ((TextView) circularGrid.findViewById(R.id.arrangementName)).getText().toString());
        // The help button shows that arrangement's help text inside the picker window without
        // choosing it.
        circularGrid.findViewById(R.id.btnHelp).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shows(picker.getDialog().getWindow().getDecorView(), app().getString(R.string.arrangement_help_circular_grid)));
        // Tapping the row stores arrangement 101 and closes the picker.
        circularGrid.performClick();
        shadowOf(getMainLooper()).idle();

        assertNull(dialog("ArrangementPickerDialogFragment"));
        assertEquals(101, PhotoWidgetPrefs.getArrangement(app(), -1221).id);
        // Visibility follows the stored arrangement, with no looper idle needed. 101 shows paging
        // and row size but not page size, 1 shows page size but not row size, and 200 hides paging
        // entirely.
        assertTrue(pref(R.string.pref_custom_paging_on).isVisible());
        assertTrue(pref(R.string.pref_custom_row_size).isVisible());
        assertFalse(pref(R.string.pref_custom_page_size).isVisible());
        PhotoWidgetPrefs.setPhotoArrangement(app(), -1221, 1);
        assertTrue(pref(R.string.pref_custom_page_size).isVisible());
        assertFalse(pref(R.string.pref_custom_row_size).isVisible());
        PhotoWidgetPrefs.setPhotoArrangement(app(), -1221, 200);
        assertFalse(pref(R.string.pref_custom_paging_on).isVisible());
        // Set to 2 before the row size dialog is opened.
        PhotoWidgetPrefs.setPhotoArrangement(app(), -1221, 2);

        // sizes are typed as plain numbers
        pref(R.string.pref_custom_row_size).performClick();
        // The tag the preference library gives its own dialogs. The field accepts plain numbers
        // only.
        EditText rows = dialog("androidx.preference.PreferenceFragment.DIALOG").getDialog().findViewById(android.R.id.edit);
        assertEquals(InputType.TYPE_CLASS_NUMBER, rows.getInputType());
    }

    @Test
    public void widgetNamePageTakesTheNameColourAndFontSize() throws Exception {
        open();
        pref(R.string.pref_widget_name_master).performClick();
        shadowOf(getMainLooper()).idle();
        // The summary is not the raw value: the default reads 6 pt, and a change to 7 reads 12 pt.
        // callChangeListener runs the listener that updates the summary without the preference
        // saving the value itself.
        assertEquals("6 pt", pref(R.string.pref_widget_name_font_size).getSummary());
        pref(R.string.pref_widget_name_font_size).callChangeListener(7);
        assertEquals("12 pt", pref(R.string.pref_widget_name_font_size).getSummary());

        pref(R.string.pref_widget_name).performClick();
        EditText name = dialog("androidx.preference.PreferenceFragment.DIALOG").getDialog().findViewById(android.R.id.edit);
        assertEquals(1, name.getMaxLines());
        // A 61-character string is cut to 50 characters, so the field has a length limit of 50 as
        // well as a single line.
        name.setText("0123456789012345678901234567890123456789012345678901234567890");
        assertEquals(50, name.getText().length());
        // Dismissed so that the only dialog open next is the colour picker.
        dialog("androidx.preference.PreferenceFragment.DIALOG").dismiss();

        // the palette marks the current colour (white) among the 21 fixed ones
        pref(R.string.pref_widget_name_font_color).performClick();
        DialogFragment picker = dialog("ColorDialog");
        RecyclerView colours = list(picker, R.id.colorPickerColorList);
        assertEquals(21, colours.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, colours.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selectStatus).getVisibility());

        // a custom colour from the sliders is chosen and joins the saved palette
        picker.getDialog().findViewById(R.id.button2).performClick();
        // button2 opens the custom sliders. Starting from white, zeroing green and blue leaves
        // full alpha and red, #FFFF0000.
        assertEquals(View.VISIBLE, picker.getDialog().findViewById(R.id.uiCustomColor).getVisibility());
        ((Slider) picker.getDialog().findViewById(R.id.greenSlider)).setValue(0);
        ((Slider) picker.getDialog().findViewById(R.id.blueSlider)).setValue(0);
        assertEquals("#FFFF0000", ((TextView) picker.getDialog().findViewById(R.id.customColorHexName)).getText().toString());
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming stores RED as the font colour and shows the hex string as the summary.
        assertEquals(RED, PhotoWidgetPrefs.getWidgetNameFontColor(app(), -1221));
        assertEquals("#FFFF0000", pref(R.string.pref_widget_name_font_color).getSummary());

        // Reopened, the palette has 22 entries: the 21 fixed colours plus the saved custom one at
        // position 21, which is marked.
        pref(R.string.pref_widget_name_font_color).performClick();
        colours = list(dialog("ColorDialog"), R.id.colorPickerColorList);
        assertEquals(22, colours.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, colours.findViewHolderForAdapterPosition(21).itemView.findViewById(R.id.selectStatus).getVisibility());
    }

    @Test
    public void aPaletteClickSurvivesRecreation() {
        // Clicking swatch 2 only marks it. After recreate, the restored dialog must still show
        // swatch 2 marked and swatch 0 unmarked, and confirming stores that swatch's colour.
        open();
        pref(R.string.pref_widget_name_master).performClick();
        shadowOf(getMainLooper()).idle();
        pref(R.string.pref_widget_name_font_color).performClick();
        RecyclerView colours = list(dialog("ColorDialog"), R.id.colorPickerColorList);
        colours.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgColorItem).performClick();

        controller.recreate();
        shadowOf(getMainLooper()).idle();
        DialogFragment picker = dialog("ColorDialog");
        colours = list(picker, R.id.colorPickerColorList);
        assertEquals(View.VISIBLE, colours.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.selectStatus).getVisibility());
        assertEquals(View.GONE, colours.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selectStatus).getVisibility());
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.parseColor("#FFE31927"), PhotoWidgetPrefs.getWidgetNameFontColor(app(), -1221));
    }

    /**
     * Sends one synthetic touch at (x, y) straight through dispatchTouchEvent, then recycles the
     * event.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void customCropIsDraggedOnTheFirstPhoto() throws Exception {
        // A single 400 x 300 photo, the same size the editor is laid out at below.
        configure(WIDGET, 0, 2, photo("a.png", RED, 400, 300, 1, "Camera", 1000));
        open();
        pref(R.string.pref_cropping_master).performClick();
        shadowOf(getMainLooper()).idle();
        // The custom crop entry appears only once scale type 3 is chosen, and its default covers
        // the whole photo.
        assertFalse(pref(R.string.pref_custom_crop).isVisible());
        ((ListPreference) pref(R.string.pref_photo_scale_type)).setValue("3");
        shadowOf(getMainLooper()).idle();
        assertTrue(pref(R.string.pref_custom_crop).isVisible());
        assertEquals("X:0% Y:0% Width:100% Height:100%", pref(R.string.pref_custom_crop).getSummary());

        pref(R.string.pref_custom_crop).performClick();
        DialogFragment crop = dialog("CustomCropDialogFragment");
        CustomCropEditView editor = crop.getDialog().findViewById(R.id.cropEditor);
        // Picasso delivers its results in batches, 200 ms apart on the clock
        waitUntilGone(crop.getDialog().findViewById(R.id.progressbar));
        assertNotNull(editor.getDrawable());
        // Laid out by hand at 400 x 300 so that touch positions line up with the photo's pixels.
        editor.layout(0, 0, 400, 300);
        // the top-left handle is dragged a quarter in and a third down
        touch(editor, MotionEvent.ACTION_DOWN, 10, 10);
        touch(editor, MotionEvent.ACTION_MOVE, 110, 110);
        touch(editor, MotionEvent.ACTION_UP, 110, 110);
        crop.dismiss();
        shadowOf(getMainLooper()).idle();
        // The corner moves from (10, 10) to (110, 110), 100 pixels each way: 100 / 400 = 25%
        // across and 100 / 300 = 33% down, leaving 75% width and 67% height. Dismissing the dialog
        // is enough to store the crop.
        assertEquals("X:25% Y:33% Width:75% Height:67%", pref(R.string.pref_custom_crop).getSummary());
    }

    /** Runs the main looper until the view is gone, while background work finishes. */
    private static void waitUntilGone(View view) throws InterruptedException {
        // Up to 250 rounds of a 20 ms real sleep plus 50 ms of looper time, about 5 s of wall
        // time, before the view must be GONE.
        for (int i = 0; i < 250 && view.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void openAppPickerListsLaunchableAppsAndStoresTheTappedOne() throws Exception {
        // A launchable app is faked by installing a package with a label and giving it an activity
        // with a MAIN/LAUNCHER filter.
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = gallery.getPackageName();
        info.versionName = "2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = gallery.getPackageName();
        info.applicationInfo.nonLocalizedLabel = "Gallery";
        shadowOf(app().getPackageManager()).installPackage(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(gallery, launcher);

        open();
        pref(R.string.pref_open_app_package_name).performClick();
        DialogFragment picker = dialog("AppPickerDialogFragment");
        // The app list loads in the background, so the progress view must be gone before any row
        // is read.
        waitUntilGone(picker.getDialog().findViewById(R.id.loadingProgress));
        RecyclerView apps = list(picker, R.id.appList);
        View row = null;
        // Scans every row for the label; the last matching row wins.
        for (int i = 0; i < apps.getAdapter().getItemCount(); i++) {
            View item = apps.findViewHolderForAdapterPosition(i).itemView;
            if ("Gallery".equals(((TextView) item.findViewById(R.id.txtAppName)).getText().toString())) {
                row = item;
            }
        }
        assertNotNull(((ImageView) row.findViewById(R.id.imgAppIcon)).getDrawable());
        // Tapping the row stores the package name, closes the picker and shows the label as the
        // summary.
        row.performClick();
        shadowOf(getMainLooper()).idle();

        assertNull(dialog("AppPickerDialogFragment"));
        assertEquals("com.example.gallery", PhotoWidgetPrefs.getOpenAppPackageName(app(), -1221));
        assertEquals("Gallery", pref(R.string.pref_open_app_package_name).getSummary());
    }

    @Test
    public void savingWritesThePresetToTheWidgetAndRedrawsIt() throws Exception {
        long red = photo("a.png", RED);
        PhotoWidgetConfigActivity activity = open();
        // A source and arrangement 100 are set on the edited settings before save is tapped.
        PhotoWidgetPrefs.setPhotoSource(app(), -1221, source(red));
        PhotoWidgetPrefs.setPhotoArrangement(app(), -1221, 100);
        shadowOf(activity).clickMenuItem(R.id.save);

        // Saving finishes with RESULT_OK and the widget id, copies arrangement 100 to the widget,
        // writes widget version 4 and clears the newly added flag. It also draws the widget with
        // its page flipper visible and logs an analytics event whose message starts with
        // config_widget.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(WIDGET, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(100, PhotoWidgetPrefs.getArrangement(app(), WIDGET).id);
        assertEquals(4, PhotoWidgetPrefs.getWidgetVersion(app(), WIDGET));
        assertFalse(PhotoWidgetPrefs.isWidgetNewlyAdded(app(), WIDGET));
        assertEquals(View.VISIBLE, widgetView(WIDGET).findViewById(R.id.page_flipper).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("config_widget"));
    }

    @Test
    public void loadingSavedSettingsTakesTheChosenTemplateIntoThePreset() throws Exception {
        // A saved configuration under -2000 with arrangement 201.
        configure(-2000, 201, 1, 4, 5);
        PhotoWidgetConfigActivity activity = open();
        // Load saved starts the manager in selection mode. Its result names -2000, whose
        // arrangement is copied into the edited settings, and the rebuilt page shows the beehive
        // summary.
        shadowOf(activity).clickMenuItem(R.id.loadSaved);
        ShadowActivity.IntentForResult manager = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ConfigManagerActivity.class.getName(), manager.intent.getComponent().getClassName());
        assertTrue(manager.intent.getBooleanExtra("selection.mode", false));

        shadowOf(activity).receiveResult(manager.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -2000));
        shadowOf(getMainLooper()).idle();
        assertEquals(201, PhotoWidgetPrefs.getArrangement(app(), -1221).id);
        assertEquals(app().getString(R.string.arrangement_name_beehive), pref(R.string.pref_arrangement_master).getSummary());
        // the rebuilt page hears the ad stand-in's "no fill" too
        assertFalse(shown().findPreference("pref_ad").isVisible());
    }

    @Test
    public void aMissingWidgetIdEndsAtOnce() {
        // With no widget id extra, the activity finishes during setup with RESULT_CANCELED.
        Activity activity = Robolectric.buildActivity(PhotoWidgetConfigActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
