/*
 * Holds chooser state that survives activity recreation and is shared by the activity and both
 * fragments: the album load result and the currently selected album. The first getAlbums call
 * creates the album LiveData and starts an AlbumLoadTask with this model as its callback.
 * onAlbumsLoaded publishes the result and drops the task, and onCleared cancels a task that has
 * not finished. selectAlbum pushes the album that PhotoFragment observes.
 */
package net.zenbetia.photowidget.chooser;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.chooser.loader.AlbumLoadParams;
import net.zenbetia.photowidget.chooser.loader.AlbumLoadResult;
import net.zenbetia.photowidget.chooser.loader.AlbumLoadTask;
import net.zenbetia.photowidget.chooser.model.Album;
import net.zenbetia.photowidget.chooser.model.AlbumList;

/**
 * View model for media store chooser which preserve
 * the state while activity has recreated.
 */
public class ChooserViewModel
        extends ViewModel
        implements AlbumLoadTask.OnAlbumsLoadedListener {
    /** Task to load photo data from media store. */
    private AlbumLoadTask loader;

    /** Hold the live data for media album. */
    private MutableLiveData<AlbumLoadResult> albumLiveData;

    /** Hold the live data for selected album. */
    private MutableLiveData<Album> selectedAlbum = new MutableLiveData<>(null);

    /**
     * The task is kept in loader so onCleared can cancel it while it is still running.
     */
    private void loadAlbums(Context context, int widgetId) {
        loader = new AlbumLoadTask(this);
        loader.execute(new AlbumLoadParams(context, widgetId));
    }

    /**
     * Get the live data and Load all photos grouped by folder/album.
     * This will only happen once, live data will persist in memory
     * even if activity has recreated again.
     *
     * @param context the context object.
     * @return The photo data grouped by folder/album.
     */
    LiveData<AlbumLoadResult> getAlbums(Context context, int widgetId) {
        // Later calls return the existing LiveData and ignore their context and widgetId, so the
        // albums load once per model.
        if (albumLiveData != null) {
            return albumLiveData;
        }

        albumLiveData = new MutableLiveData<>();
        loadAlbums(context, widgetId);
        return albumLiveData;
    }

    /**
     * Publish the result of the album load task to the live data.
     */
    @Override
    public void onAlbumsLoaded(AlbumLoadResult result) {
        DebugLog.logDebug("onAlbumLoaded()");
        if (albumLiveData != null) {
            // setValue hands the result to every active observer, such as AlbumFragment's list.
            albumLiveData.setValue(result);
        }
        // A null loader marks the load as finished, so onCleared no longer tries to cancel it.
        loader = null;
    }

    /**
     * Mark album as select for further perform actions.
     *
     * This will trigger an live data changed callback.
     *
     * @param album The selected album.
     */
    public void selectAlbum(Album album) {
        selectedAlbum.setValue(album);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        DebugLog.logDebug("onCleared()");
        if (loader != null) {
            loader.cancel(true);
        }
    }

    /**
     * Null until a load result has been published; after that, whatever album list that result
     * carries.
     */
    public AlbumList getAlbumList() {
        if (albumLiveData == null || albumLiveData.getValue() == null) {
            return null;
        }
        return albumLiveData.getValue().albums;
    }

    /** Return the selected album live data object.*/
    public LiveData<Album> getSelectedAlbum() {
        return selectedAlbum;
    }
}
