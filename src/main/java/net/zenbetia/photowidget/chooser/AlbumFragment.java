/*
 * Lists the media store albums held by the ChooserViewModel, which the activity and both fragments
 * share, and passes a tapped album to the host through AlbumSelectListener. Once the view exists,
 * it observes the album LiveData. Each successful result goes through showAlbums, which picks a
 * layout manager from the view mode preference, sorts the albums by the sort preferences and
 * installs a new AlbumAdapter before updating the action bar subtitle. refreshViewMode and
 * refreshSort rerun the same path on the album list the model already holds, so they do nothing
 * until the first load has delivered a result.
 */
package net.zenbetia.photowidget.chooser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.lang3.builder.CompareToBuilder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.AutoGridLayoutManager;
import net.zenbetia.photowidget.AnalyticsLogger;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.chooser.album.AlbumAdapter;
import net.zenbetia.photowidget.chooser.loader.AlbumLoadResult;
import net.zenbetia.photowidget.chooser.model.Album;
import net.zenbetia.photowidget.chooser.model.AlbumList;
import net.zenbetia.photowidget.settings.app.AppPreferences;

/**
 * Show all albums of the media store.
 */
public class AlbumFragment
        extends Fragment implements AlbumAdapter.AlbumClickListener {
    /**
     * Held only in this field, not in the arguments bundle, so after the fragment is recreated it
     * stays unset until the host calls setListener again.
     */
    private AlbumSelectListener listener;
    private ChooserViewModel viewModel;

    private RecyclerView albumList;
    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * Also stored in the arguments so onCreate can restore it after recreation; it is handed to
     * the view model, which uses it only for the first album load.
     */
    private int widgetId;

    /**
     * Create a new instance of album fragment.
     *
     * @param widgetId The id of current widget instance.
     * @param listener The album select listener for click callback.
     *
     * @return The new instance of album fragment.
     */
    public static AlbumFragment newInstance(int widgetId, AlbumSelectListener listener) {
        Bundle b = new Bundle();
        AlbumFragment fragment = new AlbumFragment();
        fragment.listener = listener;
        fragment.widgetId = widgetId;
        // Example: newInstance(7, host) stores 7 under "widgetId", so onCreate reads back 7 even
        // when the system rebuilds the fragment without calling this method.
        b.putInt("widgetId", widgetId);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Rebuilds the whole list on every call: view mode "1" uses AutoGridLayoutManager sized by
     * album_list_item_size, and any other value, including "0" and "2", uses
     * AutoFitStaggerLayoutManager sized by album_grid_item_size.
     */
    private void showAlbums(AlbumList albums) {
        switch (AppPreferences.getChooserViewMode(getContext())) {
            case "1":  // list mode
                // Clearing the manager first detaches the old one from the RecyclerView before the
                // new one is attached.
                albumList.setLayoutManager(null);
                albumList.setLayoutManager(
                        new AutoGridLayoutManager(
                                requireActivity(),
                                getResources().getDimensionPixelSize(R.dimen.album_list_item_size)));
                break;
            default:  // grid mode
                albumList.setLayoutManager(null);
                albumList.setLayoutManager(
                        new AutoFitStaggerLayoutManager(
                                requireActivity(),
                                getResources().getDimensionPixelSize(R.dimen.album_grid_item_size)));
                break;
        }

        List<Album> dataset = albums.getAlbums();
        // The list returned by getAlbums is sorted in place before the adapter receives it.
        sortAlbums(dataset);

        // A fresh adapter per call, so a mode or sort change shows the list from scratch in its
        // new order.
        AlbumAdapter adapter = new AlbumAdapter(dataset, this);
        albumList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The subtitle count comes from the view model's album list, not from the sorted dataset.
        updateSubtitle();
    }

    /**
     * Any exception from reading the preferences or from the comparator is caught and reported.
     * The list is left in whatever order the sort reached, and showAlbums still displays it.
     */
    private void sortAlbums(List<Album> albums) {
        try {
            // Read once before sorting so every comparison uses the same key and direction.
            final int sortKey = AppPreferences.getChooserSortBy(requireContext());
            final int sortOrder = AppPreferences.getChooserSortOrder(requireContext());
            Collections.sort(albums, new Comparator<Album>() {
                @Override
                public int compare(Album o1, Album o2) {
                    // CompareToBuilder stops at the first field that differs, so the date or name
                    // is consulted only when both albums have the same isAggregate flag.
                    CompareToBuilder builder;

                    // sortOrder 0 passes o1 first, giving ascending order, and any other value
                    // swaps the pair for descending. Example: latestDate 100 against 200 puts the
                    // 100 album first with sortOrder 0 and the 200 album first with sortOrder 1.
                    switch (sortKey) {
                        case 1:  // taken time
                            builder = new CompareToBuilder();
                            // The arguments are swapped so aggregate albums come first. With o1
                            // aggregate and o2 not, the builder compares false with true, gets a
                            // negative result and places o1 ahead.
                            builder.append(o2.isAggregate, o1.isAggregate);

                            // photo follow passed in order
                            builder.append(
                                    sortOrder == 0 ? o1.latestDate : o2.latestDate,
                                    sortOrder == 0 ? o2.latestDate : o1.latestDate);
                            break;
                        case 2:  // modify time
                            builder = new CompareToBuilder();
                            builder.append(o2.isAggregate, o1.isAggregate);

                            // photo follow passed in order
                            builder.append(
                                    sortOrder == 0 ? o1.latestDate : o2.latestDate,
                                    sortOrder == 0 ? o2.latestDate : o1.latestDate);
                            break;
                        // Key 0 and any unrecognised key fall here; names are compared with
                        // String's natural, case-sensitive order.
                        default:  // name
                            builder = new CompareToBuilder();
                            builder.append(o2.isAggregate, o1.isAggregate);

                            // photo follow passed in order
                            builder.append(
                                    sortOrder == 0 ? o1.name : o2.name,
                                    sortOrder == 0 ? o2.name : o1.name);
                            break;
                    }

                    return builder.toComparison();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("failed to sort photos in media chooser");
            // Label identifying this failure in the analytics error log; the description is left
            // empty.
            String label = "error_sort_file_tree";
            String message = e.getMessage();
            String description = "";
            AnalyticsLogger.logInternalError(requireContext(), label, message, description);
        }
    }

    /**
     * Returns quietly before the first load result, since there is nothing to count yet.
     */
    private void updateSubtitle() {
        if (viewModel == null || viewModel.getAlbumList() == null) {
            return;
        }

        int picCount = viewModel.getAlbumList().countItems();
        String subtitle;

        // Zero or a negative count falls back to the default subtitle. Otherwise the plural
        // resource picks its form from the count, for example one form for 1 and another for 12,
        // with the count substituted into the text.
        if (picCount <= 0) {
            subtitle = getString(R.string.act_chooser_subtitle_default);
        } else {
            subtitle = requireContext().getResources().getQuantityString(
                    R.plurals.act_chooser_subtitle,
                    picCount,
                    picCount);
        }

        // update title and subtitle text
        AppCompatActivity act = (AppCompatActivity) requireActivity();
        // Checked because the host activity may have no support action bar.
        ActionBar actionbar = act.getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(R.string.act_chooser_title);
            actionbar.setSubtitle(subtitle);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.chooser_fragment_album, container, false);
        albumList = v.findViewById(R.id.albumList);
        progressBar = v.findViewById(R.id.loadingProgress);
        messageView = v.findViewById(R.id.message);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get live data view model
        viewModel = new ViewModelProvider(requireActivity()).get(ChooserViewModel.class);
        // The view model starts loading only on its first getAlbums call. Later calls, such as
        // after rotation, return the same LiveData, which hands its last result to this new
        // observer. Observing with the view lifecycle owner stops delivery once the view is
        // destroyed.
        viewModel.getAlbums(requireContext(), widgetId).observe(this.getViewLifecycleOwner(),
                new Observer<AlbumLoadResult>() {
                    @Override
                    public void onChanged(AlbumLoadResult result) {
                        // On failure the previous list stays as it was and the error text is
                        // shown; the progress bar is hidden in either case.
                        if (result.success) {
                            DebugLog.logDebug("ViewModel onChanged() initialize the list.");
                            showAlbums(result.albums);
                            messageView.setVisibility(View.GONE);
                        } else {
                            DebugLog.logError("fetch album failed for %s", result.errorMessage);
                            messageView.setText(result.errorMessage);
                            messageView.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Update album select listner for new owner.
     *
     * @param listener the new select listener.
     */
    public void setListener(AlbumSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAlbumClick(Album album) {
        if (album == null) {
            return;
        }

        // clear any previous search query
        album.stats = null;

        // The stats are cleared first so the photo list opens with no search query in effect. The
        // listener must already be set, by newInstance or setListener, when a click arrives.
        listener.onAlbumSelected(album);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the id from the arguments, which survive recreation, unlike the field assigned
        // in newInstance.
        widgetId = requireArguments().getInt("widgetId");
        setHasOptionsMenu(true); // load menu items to action bar
    }

    /**
     * Refresh the list after the view mode changed.
     */
    public void refreshViewMode() {
        // refreshViewMode and refreshSort both end in showAlbums, which rereads both the view mode
        // and the sort preferences, so either one applies both current settings.
        if (viewModel == null || viewModel.getAlbumList() == null) {
            return;
        }

        showAlbums(viewModel.getAlbumList());
    }

    /**
     * Refresh sort option for currently selected albums.
     */
    public void refreshSort() {
        if (viewModel == null || viewModel.getAlbumList() == null) {
            return;
        }

        showAlbums(viewModel.getAlbumList());
    }

    /**
     * The listener interface for receiving album click event.
     */
    public interface AlbumSelectListener {
        /**
         * Called when album is clicked.
         *
         * @param album The clicked album.
         */
        void onAlbumSelected(Album album);
    }
}
