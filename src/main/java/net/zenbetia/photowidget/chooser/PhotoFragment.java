/*
 * Shows the photos of the album selected in the shared ChooserViewModel and lets the user check
 * them on or off. Once the view exists, it observes the selected album. Each change, search query,
 * sort or view mode refresh runs showPhotos, which picks a layout manager from the view mode
 * preference, queries the media store for that album and installs a new PhotoAdapter. The adapter
 * reports selection changes through onChanged, which refreshes the subtitle. applySearchQuery
 * tells the host through PhotoCheckListener whether the album still matches the query.
 */
package net.zenbetia.photowidget.chooser;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import net.zenbetia.photowidget.AutoGridLayoutManager;
import net.zenbetia.photowidget.AnalyticsLogger;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.chooser.album.MediaQuery;
import net.zenbetia.photowidget.chooser.album.PhotoAdapter;
import net.zenbetia.photowidget.chooser.model.Album;
import net.zenbetia.photowidget.chooser.model.AlbumStats;
import net.zenbetia.photowidget.settings.app.AppPreferences;

/**
 * Show photo list for selected album,
 * could check on/off as desired.
 *
 */
public class PhotoFragment
        extends Fragment
        implements PhotoAdapter.SelectionListener {
    private RecyclerView albumList;
    private ProgressBar progressBar;
    /**
     * Set only by newInstance or setListener, so it is null after recreation until the host
     * reattaches itself.
     */
    private PhotoCheckListener listener;
    private ChooserViewModel viewModel;
    /**
     * Replaced whenever showPhotos gets a cursor. It is null before the first one, which checkAll
     * and uncheckAll check for.
     */
    private PhotoAdapter adapter;

    /**
     * New photo fragment instance.
     *
     * @param listener The check listener for callback.
     * @return The new instance of photo fragment.
     */
    public static PhotoFragment newInstance(PhotoCheckListener listener) {
        Bundle b = new Bundle();
        PhotoFragment fragment = new PhotoFragment();
        fragment.listener = listener;
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Returns before touching the views when nothing is selected, which is the view model's
     * initial state.
     */
    private void showPhotos(Album selected) {
        if (selected == null) {
            return;
        }

        // Same rule as the album list: "1" uses the grid manager with the list item size, and any
        // other mode uses the staggered manager with the grid item size.
        switch (AppPreferences.getChooserViewMode(getContext())) {
            case "1":  // list mode
                albumList.setLayoutManager(null);
                albumList.setLayoutManager(
                        new AutoGridLayoutManager(
                                this.requireActivity(),
                                this.getResources().getDimensionPixelSize(R.dimen.photo_list_item_size)));
                break;
            default:  // grid mode
                albumList.setLayoutManager(null);
                albumList.setLayoutManager(
                        new AutoFitStaggerLayoutManager(
                                this.requireActivity(),
                                this.getResources().getDimensionPixelSize(R.dimen.photo_grid_item_size)));
                break;
        }

        // get cursor with all images
        Cursor cursor = MediaQuery.queryImages(requireContext(), selected);

        // update UI
        if (cursor != null) {
            // show current selected album photos
            adapter = new PhotoAdapter(
                    selected,
                    cursor,
                    this);
            // Detaching the old adapter first makes the view drop its items before the new adapter
            // is attached.
            albumList.setAdapter(null);
            albumList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            updateSubtitle(selected);
        } else {
            AnalyticsLogger.logInternalError(requireContext(),"error_null_media_store_cursor", "", "");
        }

        // Hidden whether or not the query returned a cursor.
        progressBar.setVisibility(View.GONE);
    }

    private void updateSubtitle(Album album) {
        if (album == null) {
            return;
        }

        // update title and subtitle text
        AppCompatActivity act = (AppCompatActivity) this.requireActivity();
        ActionBar actionbar = act.getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(album.name);
            String subtitle = "";
            // Without a query, the subtitle counts all item ids of the album using the same plural
            // rule as the album list. With a query, it formats the pair from countSelected into
            // chooser_subtitle_photo_search, and stays empty if no adapter exists yet.
            if (album.stats == null) {
                int picCount = album.itemIds.size();
                if (picCount <= 0) {
                    subtitle = getString(R.string.act_chooser_subtitle_default);
                } else {
                    subtitle = this.requireContext().getResources().getQuantityString(
                            R.plurals.act_chooser_subtitle,
                            picCount,
                            picCount);
                }
            } else {
                // show query result summary
                if (adapter != null) {
                    Pair summary = adapter.countSelected();
                    subtitle = String.format(
                            getString(R.string.chooser_subtitle_photo_search), summary.first, summary.second);
                }
            }

            actionbar.setSubtitle(subtitle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.chooser_fragment_photo, container, false);
        albumList = v.findViewById(R.id.albumList);
        progressBar = v.findViewById(R.id.loadingProgress);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get live data view model
        viewModel = new ViewModelProvider(requireActivity()).get(ChooserViewModel.class);
        // The observer runs as soon as the view starts with an album already selected, and again
        // on every selectAlbum. Tying it to the view lifecycle stops it when the view is
        // destroyed.
        viewModel.getSelectedAlbum().observe(this.getViewLifecycleOwner(),
                new Observer<Album>() {
                    @Override
                    public void onChanged(Album selected) {
                        showPhotos(selected);
                    }
                });
    }

    /**
     * Update the listener for check change callback.
     *
     * @param listener The new listener.
     */
    public void setListener(PhotoCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Apply the search query.
     *
     * @param query The search query.
     */
    public void applySearchQuery(AlbumStats query) {
        if (viewModel == null || viewModel.getSelectedAlbum().getValue() == null) {
            return;
        }
        // apply query to album and refresh
        Album selected = viewModel.getSelectedAlbum().getValue();
        // The query is stored on the shared album object itself, so the activity's search icon,
        // which reads that field, sees it too.
        selected.stats = query;
        showPhotos(selected);

        // notify listener
        if (listener != null) {
            // Reports true when the query is cleared or the album matches it; applying a null
            // query, for example, passes true.
            listener.onCheckedChanged(query == null || selected.matchesStats(query));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // load menu items to action bar
    }

    @Override
    public void onChanged() {
        // Called by the adapter when a selection changes, so the subtitle shows the new counts.
        updateSubtitle(viewModel.getSelectedAlbum().getValue());
    }

    /**
     * check all photos in current view.
     */
    public void checkAll() {
        // Does nothing until showPhotos has installed an adapter; uncheckAll follows the same
        // rule.
        if (adapter == null) {
            return;
        }

        // select all to true
        adapter.selectAll();
    }

    /**
     * Refresh sort option for currently selected albums.
     */
    public void refreshSort() {
        if (viewModel == null || viewModel.getSelectedAlbum().getValue() == null) {
            return;
        }

        showPhotos(viewModel.getSelectedAlbum().getValue());
    }

    /**
     * Refresh the photo list after the view mode changed.
     */
    public void refreshViewMode() {
        if (viewModel == null || viewModel.getSelectedAlbum().getValue() == null) {
            return;
        }

        showPhotos(viewModel.getSelectedAlbum().getValue());
    }

    /**
     * un check all photos in current view.
     */
    public void uncheckAll() {
        if (adapter == null) {
            return;
        }

        // select all to false
        adapter.deselectAll();
    }

    /**
     * The listener interface for receiving changes of the search state.
     *
     * To send these callback, objects must
     * register for the type of listener by call {@link #setListener(PhotoCheckListener)}
     */
    public interface PhotoCheckListener {
        /**
         * Called after a search query has been applied to the album.
         *
         * @param selectAll Whether no search query is in effect.
         */
        void onCheckedChanged(boolean selectAll);
    }
}
