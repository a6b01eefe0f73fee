/*
 * Exercises the media store chooser end to end: the album list, toggling photos, the search and
 * sort dialogs, the view mode and the returned photo-source JSON. setUp fills the media store with
 * three Camera photos in bucket 10 and two Screenshots in bucket 20. It also stores a source
 * holding the newer screenshot for widget -1221, so the chooser opens with one pick already made.
 * Albums load in the background, so every opening goes through waitForAlbums. Most view lookups
 * idle the main looper first, so fragment transactions and layout passes have run.
 */
package net.zenbetia.photowidget.chooser;

import static android.os.Looper.getMainLooper;
import static net.zenbetia.photowidget.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.RangeSlider;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.chooser.album.PhotoAdapter;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.WidgetSourceConfig;
import net.zenbetia.photowidget.settings.app.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreChooserActivityTest {
    /**
     * Replaced whenever a test rebuilds or restores the activity, so the helpers always query the
     * live instance.
     */
    private ActivityController<MediaStoreChooserActivity> controller;
    /**
     * Insertion order: beach (100 x 80, date 1000), dog (200 x 80, 3000), cat (300 x 80, 2000). By
     * date, newest first, the album lists dog, cat, beach, which is why camera[1] comes out first
     * below.
     */
    private long[] camera;
    private long[] screenshots;

    @Before
    public void setUp() throws Exception {
        mediaStore();
        camera = new long[]{
                photo("beach.png", RED, 100, 80, 10, "Camera", 1000),
                photo("dog.png", RED, 200, 80, 10, "Camera", 3000),
                photo("cat.png", RED, 300, 80, 10, "Camera", 2000)};
        screenshots = new long[]{
                photo("shot1.png", BLUE, 50, 50, 20, "Screenshots", 5000),
                photo("shot2.png", BLUE, 50, 50, 20, "Screenshots", 6000)};
        // The preselected photo is screenshots[1], so the all-photos row and the Screenshots row
        // start with a badge of 1.
        PhotoWidgetPrefs.setPhotoSource(app(), -1221, source(screenshots[1]));
    }

    private MediaStoreChooserActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(MediaStoreChooserActivity.class,
                MediaStoreChooserActivity.createIntent(app(), -1221)).setup();
        waitForAlbums();
        return controller.get();
    }

    /** The album loader works in the background and answers on the main thread. */
    private void waitForAlbums() throws InterruptedException {
        // Waits until an adapter is set or the message view shows an error, for at most 250
        // rounds. Each round is a real 20 ms sleep, so the loader thread can run, plus 50 ms of
        // looper time to deliver its result: about 5 s of wall time in all. A missing list also
        // ends the wait.
        for (int i = 0; i < 250 && list() != null && list().getAdapter() == null && message().getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A last idle runs whatever the final delivery posted.
        shadowOf(getMainLooper()).idle();
    }

    private Fragment fragment(String tag) {
        return controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private RecyclerView list() {
        Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // Looks inside whichever fragment fills the container, so the same helper serves the album
        // list and the photo list, which both use the albumList id.
        return shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.albumList);
    }

    private TextView message() {
        // Always the album fragment found by its tag, even while the photo fragment is shown.
        return fragment("AlbumFragment").getView().findViewById(R.id.message);
    }

    private View row(int position) {
        // let fragment transitions and layout passes finish
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so only
        // visible positions can be asked for.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private CharSequence subtitle() {
        return controller.get().getSupportActionBar().getSubtitle();
    }

    @Test
    public void albumsListTheAllPhotosFolderFirstWithTheSelectionBadges() throws Exception {
        open();
        assertEquals(3, list().getAdapter().getItemCount());
        // Five photos in all: three in Camera plus two in Screenshots.
        assertEquals(app().getString(R.string.chooser_name_all_folder) + " (5)", text(row(0), R.id.txtContentName));
        assertEquals("1", text(row(0), R.id.txtNumImageSelected));
        // the newest album next (sorted by date, descending by default)
        assertEquals("Screenshots (2)", text(row(1), R.id.txtContentName));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.ctnNumSelectedImageCounterForFolder).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.ctnNumSelectedImageCounterForFolder).getVisibility());
        // With one pick held, the subtitle uses the singular form of the plural with the count 1.
        assertEquals(app().getResources().getQuantityString(R.plurals.act_chooser_subtitle, 1, 1), subtitle());

        // restored after the system killed the app: the albums load again for the same widget
        Bundle state = new Bundle();
        // Saving the state and then destroying the activity imitates the process being killed;
        // setup(state) restores it for the same widget id.
        controller.saveInstanceState(state).pause().stop().destroy();
        controller = Robolectric.buildActivity(MediaStoreChooserActivity.class,
                MediaStoreChooserActivity.createIntent(app(), -1221)).setup(state);
        waitForAlbums();
        assertEquals("1", text(row(0), R.id.txtNumImageSelected));
    }

    @Test
    public void albumsSortByNameOrDateAfterTheAllPhotosFolder() throws Exception {
        // Name, ascending: Camera sorts before Screenshots. Row 0 stays the all-photos folder
        // whatever the order.
        AppPreferences.setChooserSortBy(app(), 0);
        AppPreferences.setChooserSortOrder(app(), 0);
        open();
        assertEquals("Camera (3)", text(row(1), R.id.txtContentName));
        // Descending reverses the names, so Screenshots follows the folder. With sort-by 1 and
        // ascending below, Camera (newest photo dated 3000) comes before Screenshots (6000).
        AppPreferences.setChooserSortOrder(app(), 1);
        ((AlbumFragment) fragment("AlbumFragment")).refreshSort();
        assertEquals(app().getString(R.string.chooser_name_all_folder) + " (5)", text(row(0), R.id.txtContentName));
        assertEquals("Screenshots (2)", text(row(1), R.id.txtContentName));
        AppPreferences.setChooserSortBy(app(), 1);
        AppPreferences.setChooserSortOrder(app(), 0);
        ((AlbumFragment) fragment("AlbumFragment")).refreshSort();
        assertEquals("Camera (3)", text(row(1), R.id.txtContentName));
    }

    @Test
    public void withoutPermissionTheLoaderExplains() throws Exception {
        // Revokes the permission that mediaStore granted in setUp, so the loader meets the missing
        // permission.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        assertEquals(app().getString(R.string.chooser_error_no_permission), message().getText().toString());
    }

    @Test
    public void photosToggleInTheirAlbumAndTheAllPhotosFolder() throws Exception {
        MediaStoreChooserActivity activity = open();
        // Row 2 is Camera under the default newest-first order.
        row(2).findViewById(R.id.btnContent).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(fragment("PhotoFragment"));
        assertEquals("Camera", activity.getSupportActionBar().getTitle());
        assertEquals(3, list().getAdapter().getItemCount());
        // a cursor handed in again after none keeps its row ids
        PhotoAdapter photos = (PhotoAdapter) list().getAdapter();
        // Swapping in null and then the same cursor must leave the ids intact: position 0 is still
        // dog, the newest Camera photo.
        Cursor cursor = photos.getCursorAt(0);
        photos.swapCursor(null);
        photos.swapCursor(cursor);
        assertEquals(camera[1], photos.getItemId(0));

        row(0).findViewById(R.id.btnContent).performClick();
        shadowOf(getMainLooper()).idle();
        // Picking dog shows its check mark. The subtitle counts picks in the shown album only, so
        // it says 1 although the screenshot pick is still held.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ctnCheckedStatus).getVisibility());
        assertEquals(app().getResources().getQuantityString(R.plurals.act_chooser_subtitle, 1, 1), subtitle());

        shadowOf(activity).clickMenuItem(R.id.checkAll);
        // checkAll picks all three Camera photos; uncheckAll then clears them, and the subtitle
        // falls back to its default text.
        assertEquals(app().getResources().getQuantityString(R.plurals.act_chooser_subtitle, 3, 3), subtitle());
        shadowOf(activity).clickMenuItem(R.id.uncheckAll);
        assertEquals(app().getString(R.string.act_chooser_subtitle_default), subtitle());
        // Row 1 is cat, which stays the album's only pick.
        row(1).findViewById(R.id.btnContent).performClick();

        // back in the albums: the Camera pick counts there and in all photos
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // The all-photos badge counts the screenshot and cat; the Camera badge counts cat alone.
        assertEquals("2", text(row(0), R.id.txtNumImageSelected));
        assertEquals("1", text(row(2), R.id.txtNumImageSelected));
    }

    @Test
    public void theChosenPhotosReturnAsThePhotoSourceJson() throws Exception {
        MediaStoreChooserActivity activity = open();
        row(2).findViewById(R.id.btnContent).performClick();
        shadowOf(getMainLooper()).idle();
        // Picks dog in Camera before the activity is recreated.
        row(0).findViewById(R.id.btnContent).performClick();

        // a recreated chooser keeps its albums and its listeners
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        // Recreation gives a new instance, so the helpers must be pointed at controller.get()
        // again.
        activity = controller.get();
        // Row 1 is cat, picked after dog in the restored photo list.
        row(1).findViewById(R.id.btnContent).performClick();
        activity.findViewById(R.id.fabPhotoSelect).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the picks as JSON under the "image.json" extra.
        String json = shadowOf(activity).getResultIntent().getStringExtra("image.json");
        // album by album as listed, each album's picks in the order made
        assertEquals(Arrays.asList(screenshots[1], camera[1], camera[2]), WidgetSourceConfig.parseJson(json).getPhotoIds());
    }

    private MenuItem item(int id) {
        // Reads the activity's private menu field by reflection, since that is the instance whose
        // icons and titles the activity changes.
        Menu menu = ReflectionHelpers.getField(controller.get(), "menu");
        return menu.findItem(id);
    }

    private static int icon(MenuItem item) {
        // Icons are compared by the resource id their drawable was created from.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    private DialogFragment dialog(String tag) {
        // Idling first lets the dialog fragment's commit run, so the tag lookup finds it.
        shadowOf(getMainLooper()).idle();
        return (DialogFragment) fragment(tag);
    }

    @Test
    public void searchFiltersTheAlbumByNameSizeAndDate() throws Exception {
        MediaStoreChooserActivity activity = open();
        row(2).findViewById(R.id.btnContent).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.search, icon(item(R.id.search)));

        shadowOf(activity).clickMenuItem(R.id.search);
        Dialog search = dialog("SearchDialogFragment").getDialog();
        ((EditText) search.findViewById(R.id.etKeyword)).setText("o");
        ((AlertDialog) search).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // only dog.png has an "o"
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(app().getString(R.string.chooser_subtitle_photo_search, 1, 0), subtitle());
        // An active filter swaps the menu icon to search_active.
        assertEquals(R.drawable.search_active, icon(item(R.id.search)));

        // the upper half of the dates: dog (3000) and cat (2000) of 1000..3000
        shadowOf(activity).clickMenuItem(R.id.search);
        search = dialog("SearchDialogFragment").getDialog();
        ((EditText) search.findViewById(R.id.etKeyword)).setText("");
        ((RangeSlider) search.findViewById(R.id.rsDate)).setValues(50f, 100f);
        ((AlertDialog) search).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list().getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.search);
        search = dialog("SearchDialogFragment").getDialog();
        ((AlertDialog) search).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals(R.drawable.search, icon(item(R.id.search)));
    }

    @Test
    public void aSliderIsOffWhenTheAlbumHasOneSizeOrDate() throws Exception {
        MediaStoreChooserActivity activity = open();
        // both screenshots have the same size but different dates
        row(1).findViewById(R.id.btnContent).performClick();
        shadowOf(getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.search);
        Dialog search = dialog("SearchDialogFragment").getDialog();
        assertFalse(search.findViewById(R.id.rsSize).isEnabled());
        assertTrue(search.findViewById(R.id.rsDate).isEnabled());
        ((AlertDialog) search).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // the full range matches the album's own bounds: no search is shown as active
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(R.drawable.search, icon(item(R.id.search)));
    }

    @Test
    public void sortAndViewModeReloadTheList() throws Exception {
        MediaStoreChooserActivity activity = open();
        // the menu offers the list mode while the grid shows
        assertEquals("List", item(R.id.viewMode).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.viewMode);
        assertEquals("Grid", item(R.id.viewMode).getTitle().toString());
        assertEquals(R.drawable.view_module, icon(item(R.id.viewMode)));
        // In list mode, the Camera row's subtitle gives its count of 3.
        assertEquals(app().getString(R.string.act_chooser_item_subtitle_multiple, 3), text(row(2), R.id.txtSubtitle));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("tap_media_chooser_view_mode"));

        // Opens Camera so that the sort applies to its photos.
        row(2).findViewById(R.id.btnContent).performClick();
        shadowOf(activity).clickMenuItem(R.id.sort);
        Dialog sort = dialog("SortDialogFragment").getDialog();
        RadioGroup sortBy = sort.findViewById(R.id.rgSortBy);
        assertEquals(3, sortBy.getChildCount());
        // Child 1 checked matches the default stored sort-by of 1, by date.
        assertTrue(((RadioButton) sortBy.getChildAt(1)).isChecked());
        sortBy.check(sortBy.getChildAt(0).getId());
        ((AlertDialog) sort).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // by name, ascending
        assertEquals(0, AppPreferences.getChooserSortBy(app()));
        assertEquals(0, AppPreferences.getChooserSortOrder(app()));
        assertEquals("beach.png", text(row(0), R.id.txtContentName));
        assertEquals("dog.png", text(row(2), R.id.txtContentName));

        // a stored sort matching no radio checks none; an order alone sorts by name
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt(app().getString(R.string.pref_chooser_sort_by), 7).apply();
        shadowOf(activity).clickMenuItem(R.id.sort);
        sort = dialog("SortDialogFragment").getDialog();
        ((AlertDialog) sort).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, AppPreferences.getChooserSortBy(app()));
        assertEquals("dog.png", text(row(0), R.id.txtContentName));
    }
}
