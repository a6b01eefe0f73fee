/*
 * Hosts the media store chooser for one widget. The album list is shown first in the container;
 * tapping an album selects it in the shared ChooserViewModel and replaces the list with a
 * PhotoFragment on the back stack. Fragments and dialogs are found again by the tags
 * "AlbumFragment", "PhotoFragment", "SearchDialogFragment" and "SortDialogFragment", either to
 * refresh them or to reattach this activity as their listener after recreation. The action bar
 * menu toggles the view mode, opens the search and sort dialogs and checks or unchecks photos. The
 * floating button ends the activity with the chosen image URIs as JSON.
 */
package net.zenbetia.photowidget.chooser;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import net.zenbetia.photowidget.AnalyticsLogger;
import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.chooser.model.Album;
import net.zenbetia.photowidget.chooser.model.AlbumStats;
import net.zenbetia.photowidget.settings.WidgetSourceConfig;
import net.zenbetia.photowidget.settings.app.AppPreferences;

/**
 * Using media store images source to customize widget.
 */
public class MediaStoreChooserActivity
        extends AppCompatActivity
        implements AlbumFragment.AlbumSelectListener, PhotoFragment.PhotoCheckListener,
        SearchDialog.SearchListener, SortDialog.SortListener {
    /**
     * Read from the launching intent in onCreate; the activity finishes if it is missing.
     */
    private int widgetId;
    private ChooserViewModel viewModel;

    /**
     * Captured in onCreateOptionsMenu. It is null before the menu is first built, which
     * updateViewModeItem and updateSearchIcon check for.
     */
    private Menu menu;

    /**
     * Create a new media store image chooser intent for getting the images selected by user.
     *
     * @param widgetId The id of the widget.
     * @return A new media store image chooser intent.
     */
    public static Intent createIntent(Context context, int widgetId) {
        // The id travels under the standard AppWidgetManager extra, which onCreate reads back.
        Intent intent = new Intent(context, MediaStoreChooserActivity.class);
        intent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                widgetId);
        return intent;
    }

    /**
     * Flips the stored mode between "0" and "1"; "2" or any other value is left unchanged.
     */
    private void toggleViewMode(Context context) {
        String mode = AppPreferences.getChooserViewMode(context);
        switch (mode) {
            case "0":
                AppPreferences.setChooserViewMode(context, 1);
                break;
            case "1":
                AppPreferences.setChooserViewMode(context, 0);
                break;
            case "2":
                break;  // ignore
        }
    }

    /**
     * The item offers the other mode. In mode "0" it shows label 1 with the list icon, and in mode
     * "1" label 0 with the module icon. Mode "2" leaves the item as inflated.
     */
    private void updateViewModeItem(Context context, Menu menu) {
        if (menu == null) {
            DebugLog.logError("menu is null");
            return;
        }

        MenuItem mi = menu.findItem(R.id.viewMode);
        if (mi == null) {
            DebugLog.logError("menu item is null");
            return;
        }

        String mode = AppPreferences.getChooserViewMode(context);
        String[] labelArray = context.getResources().getStringArray(R.array.pref_chooser_view_mode_label);
        switch (mode) {
            case "0":  // grid mode, offer list mode
                mi.setTitle(labelArray[1]);
                mi.setIcon(R.drawable.view_list);
                break;
            case "1":  // list mode, offer grid mode
                mi.setTitle(labelArray[0]);
                mi.setIcon(R.drawable.view_module);
                break;
            case "2":
                break;  // ignore
        }
    }

    /**
     * True only when a fragment with this tag exists and is visible, so one kept in the manager
     * but not shown does not count.
     */
    private boolean hasFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /**
     * Only the visible fragment is refreshed here; a fragment on the back stack rereads the
     * preferences when its view is created again.
     */
    private void reloadFragments() {
        // reload album if currently in album mode
        AlbumFragment albumFragment = (AlbumFragment) getSupportFragmentManager().findFragmentByTag("AlbumFragment");
        if (albumFragment != null && albumFragment.isVisible()) {
            albumFragment.refreshViewMode();
        }

        // reload photo if currently in photo mode
        PhotoFragment photoFragment = (PhotoFragment) getSupportFragmentManager().findFragmentByTag("PhotoFragment");
        if (photoFragment != null && photoFragment.isVisible()) {
            photoFragment.refreshViewMode();
        }
    }

    /**
     * Even with no loaded albums the activity still finishes with RESULT_OK and an empty image
     * list.
     */
    private void returnSelectedPhotos() {
        WidgetSourceConfig source = new WidgetSourceConfig();

        if (viewModel != null && viewModel.getAlbumList() != null) {
            for (long selectedId : viewModel.getAlbumList().collectIds(false)) {
                // only add selected ones
                Uri selectedUri = Uri.withAppendedPath(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        String.valueOf(selectedId));
                source.images.add(selectedUri.toString());
            }
        }

        String json = source.toJson();
        DebugLog.logDebug("source JSON is %s", json);

        // return the json to the caller
        Intent data = new Intent();
        // The caller reads the result from the "image.json" extra.
        data.putExtra("image.json", json);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Display search dialog.
     */
    private void showSearchDialog() {
        // Search needs a selected album, so the dialog opens only after an album has been chosen.
        if (viewModel == null) {
            return;
        }

        if (viewModel.getSelectedAlbum().getValue() == null) {
            return;
        }

        Album album = viewModel.getSelectedAlbum().getValue();

        FragmentManager fragmentManager = getSupportFragmentManager();
        SearchDialog.newInstance(album, this).show(fragmentManager, "SearchDialogFragment");
    }

    private void showSortDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SortDialog.newInstance(this).show(fragmentManager, "SortDialogFragment");
    }


    /**
     * Update search icon to reflect current search state.
     */
    private void updateSearchIcon() {
        // The icon turns active only while a query is stored on the selected album and the album
        // does not match it. No query, or a query the album matches, shows the plain search icon.
        if (menu == null || menu.findItem(R.id.search) == null) {
            return;
        }
        MenuItem item = menu.findItem(R.id.search);

        if (viewModel == null) {
            return;
        }

        if (viewModel.getSelectedAlbum().getValue() == null) {
            return;
        }

        Album album = viewModel.getSelectedAlbum().getValue();
        if (album.stats == null) {
            item.setIcon(R.drawable.search);
        } else {
            item.setIcon(album.matchesStats(album.stats) ? R.drawable.search : R.drawable.search_active);
        }
    }

    /**
     * The album is selected before the transaction so the new PhotoFragment finds it in the view
     * model as soon as it starts observing.
     */
    @Override
    public void onAlbumSelected(Album album) {
        // update selected album
        viewModel.selectAlbum(album);

        // replace album fragment with photo fragment
        PhotoFragment photoFragment = PhotoFragment.newInstance(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first pair animates this replacement, and the second pair plays when Back pops the
        // entry.
        transaction.setCustomAnimations(
                R.anim.right_in, R.anim.left_out,
                R.anim.left_in, R.anim.right_out);
        transaction.replace(R.id.container, photoFragment, "PhotoFragment");
        // The back stack entry lets Back return to the album list.
        transaction.addToBackStack("PhotoFragment");
        transaction.commit();
    }

    @Override
    public void onSearch(AlbumStats query) {
        // A query arriving while no photo list is visible is dropped.
        PhotoFragment photoFragment = (PhotoFragment) getSupportFragmentManager()
                .findFragmentByTag("PhotoFragment");
        if (photoFragment != null && photoFragment.isVisible()) {
            photoFragment.applySearchQuery(query);
        }
    }

    @Override
    public void onCheckedChanged(boolean allChecked) {
        // The argument is not used; the icon is recomputed from the query stored on the selected
        // album.
        updateSearchIcon();
    }

    @Override
    public void onSortApplied() {
        // reload fragment after sort order changed
        // reload album if currently in album mode
        AlbumFragment albumFragment = (AlbumFragment) getSupportFragmentManager().findFragmentByTag("AlbumFragment");
        if (albumFragment != null && albumFragment.isVisible()) {
            albumFragment.refreshSort();
        }

        // reload photo if currently in photo mode
        PhotoFragment photoFragment = (PhotoFragment) getSupportFragmentManager().findFragmentByTag("PhotoFragment");
        if (photoFragment != null && photoFragment.isVisible()) {
            photoFragment.refreshSort();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logDebug("onCreate()");
        setContentView(R.layout.chooser);

        // get the widget id
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Missing extras or a missing widget id cancels and finishes the activity. The return
        // keeps the rest of setup from running on a finishing activity.
        if (extras == null) {
            DebugLog.logError("can't find extra shutting down");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        widgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            DebugLog.logError("can't find widget id shutting down");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // add fab listener
        findViewById(R.id.fabPhotoSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnSelectedPhotos();
            }
        });

        // get view model
        viewModel = new ViewModelProvider(this).get(ChooserViewModel.class);

        // A null state means a first launch, so the album list is added. After recreation the
        // fragment manager restores the fragments itself, and only their listener fields, which
        // live outside the arguments, need reattaching here.
        if (savedInstanceState == null) {
            // show album fragment to select all albums
            AlbumFragment albumFragment = AlbumFragment.newInstance(widgetId, this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, albumFragment, "AlbumFragment");
            transaction.commit();
        } else {
            // update listener for fragment
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("AlbumFragment");
            if (fragment instanceof AlbumFragment) {
                AlbumFragment albumFragment = (AlbumFragment) fragment;
                albumFragment.setListener(this);
            }

            fragment = getSupportFragmentManager().findFragmentByTag("PhotoFragment");
            if (fragment instanceof PhotoFragment) {
                PhotoFragment photoFragment = (PhotoFragment) fragment;
                photoFragment.setListener(this);
            }

            fragment = getSupportFragmentManager().findFragmentByTag("SearchDialogFragment");
            if (fragment instanceof SearchDialog) {
                SearchDialog searchDialogFragment = (SearchDialog) fragment;
                // The dialog's album is reset from the view model, which survives recreation.
                searchDialogFragment.setAlbum(viewModel.getSelectedAlbum().getValue());
                searchDialogFragment.setListener(this);
            }

            fragment = getSupportFragmentManager().findFragmentByTag("SortDialogFragment");
            if (fragment instanceof SortDialog) {
                SortDialog sortDialogFragment = (SortDialog) fragment;
                sortDialogFragment.setListener(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.act_chooser_menu, menu);
        // Kept so updateViewModeItem and updateSearchIcon can reach the menu after later actions.
        this.menu = menu;

        // customize menu item visibility
        if (hasFragment("AlbumFragment")) {
            menu.findItem(R.id.search).setVisible(false);
            menu.findItem(R.id.checkAll).setVisible(false);
            menu.findItem(R.id.uncheckAll).setVisible(false);
        }
        if (hasFragment("PhotoFragment")) {
            menu.findItem(R.id.search).setVisible(true);
            menu.findItem(R.id.checkAll).setVisible(true);
            menu.findItem(R.id.uncheckAll).setVisible(true);
        }
        updateViewModeItem(this, menu);
        updateSearchIcon();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.search:
                showSearchDialog();
                return true;
            case R.id.sort:
                showSortDialog();
                return true;
            case R.id.viewMode:
                // Order matters: the preference is flipped first so the menu item and the visible
                // fragment both read the new mode.
                toggleViewMode(this);
                updateViewModeItem(this, menu);
                reloadFragments();
                AnalyticsLogger.logMediaChooserTap(this);
                return true;
            case R.id.checkAll:
                // Checking and unchecking act only on a visible photo list.
                PhotoFragment photoFragment = (PhotoFragment) getSupportFragmentManager().findFragmentByTag("PhotoFragment");
                if (photoFragment != null && photoFragment.isVisible()) {
                    photoFragment.checkAll();
                }
                return true;
            case R.id.uncheckAll:
                photoFragment = (PhotoFragment) getSupportFragmentManager().findFragmentByTag("PhotoFragment");
                if (photoFragment != null && photoFragment.isVisible()) {
                    photoFragment.uncheckAll();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
