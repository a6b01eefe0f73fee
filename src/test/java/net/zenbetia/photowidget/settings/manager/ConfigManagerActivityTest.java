/*
 * Exercises the manager screen, which lists configured widgets and saved templates on two pager
 * pages linked to a bottom navigation bar. Setup binds three widgets but configures only two, so
 * the third joins the active list only after it is configured and the screen resumes. Tests open
 * the activity through a controller and let the main looper run for half a second before reading
 * views, since pages, rows and dialogs appear through posted work. Templates are stored in
 * AppPreferences as JSON that ConfigStore parses, each under its own negative prefs id. Deletion
 * with the confirm-skip choice is traced through both saving and reloading.
 */
package net.zenbetia.photowidget.settings.manager;

import static android.os.Looper.getMainLooper;
import static net.zenbetia.photowidget.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.WidgetPhotoCache;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.app.AppPreferences;
import net.zenbetia.photowidget.widgets.PhotoWidget;
import net.zenbetia.photowidget.widgets.shell.PhotoWidgetShell2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerActivityTest {
    /**
     * Kept so tests can pause, resume or recreate the same activity; open replaces it on every
     * call.
     */
    private ActivityController<ConfigManagerActivity> controller;

    @Before
    public void setUp() throws Exception {
        mediaStore();
        // 71 and 73 use PhotoWidget and 72 a different widget class, yet both kinds are listed
        // together.
        bind(PhotoWidget.class, 71, 200, 150, 300, 200);
        bind(PhotoWidgetShell2.class, 72, 200, 150, 300, 200);
        bind(PhotoWidget.class, 73, 200, 150, 300, 200);
        // Widget 71 becomes a grid and 72 a beehive, as the row summaries and previews below show;
        // 73 stays unconfigured.
        configure(71, 2, 2, photo("a.png", RED));
        configure(72, 201, 2, photo("b.png", BLUE));
        prefs(72).edit().putString(app().getString(R.string.pref_widget_name), "Kitchen").apply();
    }

    private ConfigManagerActivity open(boolean selectionMode) {
        controller = Robolectric.buildActivity(ConfigManagerActivity.class,
                ConfigManagerActivity.createIntent(app(), selectionMode)).setup();
        // Half a second of main-looper time lets the pager lay out its first page and its list
        // load.
        settle();
        return controller.get();
    }

    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private ViewPager2 pager() {
        return controller.get().findViewById(R.id.viewpager);
    }

    /** The list on the page shown now. */
    private RecyclerView list() {
        // ViewPager2's only child is its inner RecyclerView, whose holder for the current item is
        // the visible page.
        RecyclerView pages = (RecyclerView) pager().getChildAt(0);
        // Holders exist only for laid-out positions, so calling this before settling throws a
        // NullPointerException.
        View page = pages.findViewHolderForAdapterPosition(pager().getCurrentItem()).itemView;
        return page.findViewById(R.id.configList);
    }

    private View row(int position) {
        settle();
        // Settling first means rows added by a click or a resume are already bound.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        settle();
        // The shadow tracks the latest dialog shown by any code, so after settling this is the one
        // the last click opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void tabsAndPagesStayInStep() {
        ConfigManagerActivity activity = open(false);
        BottomNavigationView nav = activity.findViewById(R.id.bottomNav);
        assertEquals(app().getString(R.string.act_config_manager_active_widgets), activity.getTitle());
        // Choosing a tab must move the pager and change the title, and moving the pager back must
        // select the matching tab.
        nav.setSelectedItemId(R.id.pageSaved);
        settle();
        assertEquals(1, pager().getCurrentItem());
        assertEquals(app().getString(R.string.act_config_manager_saved_templates), activity.getTitle());
        pager().setCurrentItem(0, false);
        settle();
        assertEquals(R.id.pageActive, nav.getSelectedItemId());
        // A subtitle is set only in selection mode.
        assertNull(activity.getSupportActionBar().getSubtitle());

        activity.onBackPressed();
        // Back from the manager ends with a cancelled result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void activeWidgetsListEachConfiguredWidgetOnce() {
        // A cached bitmap for 71 makes its row preview a bitmap; 72 has none and falls back to the
        // arrangement's drawable.
        WidgetPhotoCache.getInstance(app()).saveBitmap(71, 0, 1, 1, android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
        open(false);
        // Two rows, because 73 is bound but not configured.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(app().getString(R.string.act_config_manager_no_name), text(row(0), R.id.txtName));
        assertEquals(app().getString(R.string.arrangement_name_grid), text(row(0), R.id.txtSummary));
        assertTrue(((ImageView) row(0).findViewById(R.id.imgPreview)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Kitchen", text(row(1), R.id.txtName));
        assertEquals(R.drawable.arg_beehive, shadowOf(((ImageView) row(1).findViewById(R.id.imgPreview)).getDrawable()).getCreatedFromResId());

        // a widget configured meanwhile shows up on resume
        configure(73, 0, 2, 1);
        // The list is rebuilt on resume, so widget 73, configured just before, appears as a third
        // row.
        controller.pause().resume();
        settle();
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void detailsShowEveryValueOfTheWidget() {
        open(false);
        row(1).findViewById(R.id.btnDetails).performClick();
        settle();
        // The dialog is found by its tag through the fragment manager.
        DialogFragment details = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("ConfigDetailsDialogFragment");
        // The root view of the dialog's content holds all the value fields.
        View content = details.getDialog().findViewById(R.id.txtPhotoCount).getRootView();
        assertEquals("1", text(content, R.id.txtPhotoCount));
        assertEquals("Kitchen", text(content, R.id.txtWidgetName));
        assertEquals(app().getString(R.string.arrangement_name_beehive), text(content, R.id.txtArrangement));
        // Widget 72 never set a font colour, an opacity or page flipping, so these rows show the
        // values it gets without them.
        assertEquals("#FFFFFFFF", text(content, R.id.txtFontColor));
        assertEquals("100%", text(content, R.id.txtOpacity));
        assertEquals(app().getString(R.string.pref_off), text(content, R.id.txtFlipPage));

        // recreated by the system, the dialog shows the same widget
        controller.recreate();
        settle();
        // After recreation the fragment is looked up again, because the old reference belongs to
        // the destroyed activity.
        details = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("ConfigDetailsDialogFragment");
        assertEquals("Kitchen", text(details.getDialog().findViewById(R.id.txtPhotoCount).getRootView(), R.id.txtWidgetName));
    }

    @Test
    public void widgetSettingsAreSavedAsATemplateAndDeleted() {
        ConfigManagerActivity activity = open(false);
        row(0).findViewById(R.id.btnSaved).performClick();
        AlertDialog name = latestDialog();
        // Confirming with no name saves nothing and shows the empty-name message.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("", AppPreferences.getSavedConfigs(app()));
        assertTrue(shows(activity.getWindow().getDecorView(), app().getString(R.string.act_config_manager_empty_template_name)));

        row(0).findViewById(R.id.btnSaved).performClick();
        name = latestDialog();
        // The name dialog's text field is found by searching its view tree.
        EditText input = findEditText(name.getWindow().getDecorView());
        input.setText("Grid of one");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(shows(activity.getWindow().getDecorView(), app().getString(R.string.act_config_manager_template_saved)));
        ConfigStore store = ConfigStore.parse(AppPreferences.getSavedConfigs(app()));
        assertEquals(1, store.entries.size());
        // The first template takes -2000, the id ConfigStore gives an empty store, and copies the
        // widget's grid arrangement.
        assertEquals(-2000, store.entries.get(0).prefId);
        assertEquals("Grid of one", store.entries.get(0).displayName);
        assertEquals(2, PhotoWidgetPrefs.getArrangement(app(), -2000).id);

        ((BottomNavigationView) activity.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.pageSaved);
        settle();
        // Switching to the saved tab makes row(0) read from that page's list.
        assertEquals("Grid of one", text(row(0), R.id.txtName));

        // deleting asks first; the skip choice is kept for the next time
        row(0).findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = latestDialog();
        ((CheckBox) confirm.findViewById(R.id.checkbox)).setChecked(true);
        // Ticking the box before confirming stores the skip flag along with deleting the entry and
        // its prefs.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, list().getAdapter().getItemCount());
        assertTrue(ConfigStore.parse(AppPreferences.getSavedConfigs(app())).entries.isEmpty());
        assertFalse(PhotoWidgetPrefs.isConfigured(app(), -2000));
        assertTrue(AppPreferences.getSkipTemplateDeletionConfirm(app()));
        // The empty message sits beside the list in the list's parent.
        assertEquals(View.VISIBLE, ((View) list().getParent()).findViewById(R.id.txtEmpty).getVisibility());

        // once skipped, a template goes at once
        configure(-2000, 0, 2, 1);
        // One version-1 entry pointing at the prefs just written is saved directly, and pause and
        // resume make the screen reload it.
        AppPreferences.setSavedConfigs(app(), "{\"version\":1,\"entries\":[{\"prefId\":-2000,\"displayName\":\"x\"}]}");
        controller.pause().resume();
        settle();
        // Captured before the click; finding the same object afterwards proves no confirm dialog
        // opened.
        Dialog shown = ShadowDialog.getLatestDialog();
        row(0).findViewById(R.id.btnDelete).performClick();
        settle();
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(0, list().getAdapter().getItemCount());
        assertFalse(PhotoWidgetPrefs.isConfigured(app(), -2000));
    }

    @Test
    public void selectionModeReturnsTheTappedId() {
        ConfigManagerActivity activity = open(false);
        row(0).performClick();
        // Outside selection mode, a row tap leaves the activity open.
        assertFalse(activity.isFinishing());

        // Reopening replaces the controller, so later lookups use the new activity.
        activity = open(true);
        assertEquals(app().getString(R.string.act_config_manager_subtitle), activity.getSupportActionBar().getSubtitle());
        row(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The tapped row's widget id, 72, is returned under the widget id extra.
        assertEquals(72, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
