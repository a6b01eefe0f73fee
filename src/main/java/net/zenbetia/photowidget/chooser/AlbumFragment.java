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

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.AutoGridLayoutManager;
import net.zenbetia.photowidget.ErrorReporter;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.chooser.adapter.AlbumAdapter;
import net.zenbetia.photowidget.chooser.loader.AlbumLoadResult;
import net.zenbetia.photowidget.chooser.model.Album;
import net.zenbetia.photowidget.chooser.model.AlbumList;
import net.zenbetia.photowidget.settings.app.AppSettings;

/**
 * Show all albums of the media store.
 */
public class AlbumFragment
        extends Fragment implements AlbumAdapter.AlbumAdapterListener {
    private AlbumSelectListener listener;
    private ChooserViewModel viewModel;

    private RecyclerView albumList;
    private ProgressBar progressBar;
    private TextView messageView;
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
        fragment.m(b);
        return fragment;
    }

    private void showAlbums(AlbumList albums) {
        switch (AppSettings.getViewMode(o())) {
            case "1":  // list mode
                albumList.setLayoutManager(null);
                albumList.setLayoutManager(
                        new AutoGridLayoutManager(
                                m0(),
                                getResources().getDimensionPixelSize(R.dimen.album_list_item_size)));
                break;
            default:  // grid mode
                albumList.setLayoutManager(null);
                albumList.setLayoutManager(
                        new AutoFitStaggerLayoutManager(
                                m0(),
                                getResources().getDimensionPixelSize(R.dimen.album_grid_item_size)));
                break;
        }

        List<Album> dataset = albums.getAlbums();
        sortAlbums(dataset);

        AlbumAdapter adapter = new AlbumAdapter(dataset, this);
        albumList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        updateSubtitle();
    }

    private void sortAlbums(List<Album> albums) {
        try {
            final int sortKey = AppSettings.getSortKey(n0());
            final int sortOrder = AppSettings.getSortOrder(n0());
            Collections.sort(albums, new Comparator<Album>() {
                @Override
                public int compare(Album o1, Album o2) {
                    j.a.a.b.g.a builder;

                    switch (sortKey) {
                        case 1:  // taken time
                            builder = new j.a.a.b.g.a();
                            builder.a(o2.rank, o1.rank);

                            // photo follow passed in order
                            builder.a(
                                    sortOrder == 0 ? o1.takenTime : o2.takenTime,
                                    sortOrder == 0 ? o2.takenTime : o1.takenTime);
                            break;
                        case 2:  // modify time
                            builder = new j.a.a.b.g.a();
                            builder.a(o2.rank, o1.rank);

                            // photo follow passed in order
                            builder.a(
                                    sortOrder == 0 ? o1.modifiedTime : o2.modifiedTime,
                                    sortOrder == 0 ? o2.modifiedTime : o1.modifiedTime);
                            break;
                        default:  // name
                            builder = new j.a.a.b.g.a();
                            builder.a(o2.rank, o1.rank);

                            // photo follow passed in order
                            builder.a(
                                    sortOrder == 0 ? o1.name : o2.name,
                                    sortOrder == 0 ? o2.name : o1.name);
                            break;
                    }

                    return builder.a();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("failed to sort photos in media chooser");
            String label = "error_sort_file_tree";
            String message = e.getMessage();
            String description = "";
            ErrorReporter.reportError(n0(), label, message, description);
        }
    }

    private void updateSubtitle() {
        if (viewModel == null || viewModel.getAlbumList() == null) {
            return;
        }

        int picCount = viewModel.getAlbumList().getSelectedCount();
        String subtitle;

        if (picCount <= 0) {
            subtitle = getString(R.string.act_chooser_subtitle_default);
        } else {
            subtitle = n0().getResources().getQuantityString(
                    R.plurals.act_chooser_subtitle,
                    picCount,
                    picCount);
        }

        // update title and subtitle text
        AppCompatActivity act = (AppCompatActivity) m0();
        ActionBar actionbar = act.getSupportActionBar();
        if (actionbar != null) {
            actionbar.a(R.string.act_chooser_title);
            actionbar.a(subtitle);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.chooser_fragment_album, container, false);
        albumList = (RecyclerView) v.findViewById(R.id.albumList);
        progressBar = (ProgressBar) v.findViewById(R.id.loadingProgress);
        messageView = (TextView) v.findViewById(R.id.message);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get live data view model
        viewModel = new ViewModelProvider(m0()).get(ChooserViewModel.class);
        viewModel.getAlbums(n0(), widgetId).observe(this.getViewLifecycleOwner(),
                new Observer<AlbumLoadResult>() {
                    @Override
                    public void onChanged(AlbumLoadResult result) {
                        if (result.success) {
                            DebugLog.logDebug("ViewModel onChanged() initialize the list.");
                            showAlbums(result.albums);
                            messageView.setVisibility(View.GONE);
                        } else {
                            DebugLog.logError("fetch album failed for %s", result.message);
                            messageView.setText(result.message);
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
        album.searchQuery = null;

        listener.onAlbumSelected(album);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        g(true); // load menu items to action bar
    }

    /**
     * Refresh the list after the view mode changed.
     */
    public void refreshViewMode() {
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
