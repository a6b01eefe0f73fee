/*
 * Adapter for a RecyclerView that shows albums as grid or list cells. The layout is chosen from
 * the chooser view-mode preference each time a holder is created, and the holder keeps that mode.
 * Binding loads the album thumbnail through Picasso, shows a badge with the number of selected
 * items and sets title text that fits the holder's mode. Taps on a cell are passed to the
 * AlbumClickListener.
 */
package net.zenbetia.photowidget.chooser.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.Utils;
import net.zenbetia.photowidget.chooser.model.Album;
import net.zenbetia.photowidget.settings.app.AppPreferences;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private List<Album> albums;
    private AlbumClickListener clickListener;

    public AlbumAdapter(List<Album> albums, AlbumClickListener clickListener) {
        this.albums = albums;
        this.clickListener = clickListener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = null;
        View view = null;
        // Any mode other than "1" gets the grid layout.
        String mode = AppPreferences.getChooserViewMode(parent.getContext());

        switch (mode) {
            case "0":
            default:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.chooser_album_grid_item, parent, false);
                break;
            case "1":
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.chooser_album_list_item, parent, false);
                break;
        }

        // Storing the mode in the holder makes binding match the inflated layout, even if the
        // preference changes later.
        return new AlbumViewHolder(view, mode);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        final Album album = albums.get(position);
        // A null entry is logged and skipped, and the recycled holder keeps whatever it showed
        // before.
        if(album == null){
            DebugLog.logError("node at %s is null" , position);
            return;
        }

        Context context = holder.contentButton.getContext();
        holder.contentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the listener with the album captured at bind time.
                clickListener.onAlbumClick(album);
            }
        });

        // The 120 dp target is converted to pixels for this screen's density.
        int iconSize = (int) Utils.dipToPx(context, 120);
        RequestCreator iconSizeCreator = Picasso
                .get()
                .load(album.thumbnailUri);
        // All thumbnail requests share the tag "root", so they can be paused or cancelled as one
        // group.
        iconSizeCreator.tag("root");
        iconSizeCreator.placeholder(R.drawable.image_empty);
        iconSizeCreator.error(R.drawable.image_broken);
        // Picasso's centerCrop needs the resize call below.
        iconSizeCreator.centerCrop();
        iconSizeCreator.resize(iconSize, iconSize);
        // Images smaller than the target are not enlarged.
        iconSizeCreator.onlyScaleDown();
        iconSizeCreator.into(holder.iconView);

        int numOfSelection = album.itemIds.size();
        // The badge is hidden when the album has no selected items.
        if (numOfSelection > 0) {
            holder.counterContainer.setVisibility(View.VISIBLE);
            holder.counterText.setText(String.valueOf(numOfSelection));
        } else {
            holder.counterContainer.setVisibility(View.GONE);
        }

        // Grid cells show e.g. "Holiday (12)"; list cells show the name, plus a subtitle that uses
        // the plural string only when the count is above 1.
        switch (holder.layoutMode) {
            case "0":
                String title = album.name + " (" + album.count + ")";
                holder.titleText.setText(title);
                break;
            case "1":
                holder.titleText.setText(album.name);
                String subtitle = context.getString(album.count > 1 ?
                        R.string.act_chooser_item_subtitle_multiple :
                        R.string.act_chooser_item_subtitle
                );
                subtitle  = String.format(subtitle, album.count);
                holder.subtitleText.setText(subtitle);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public interface AlbumClickListener {
        void onAlbumClick(Album album);
    }

    /**
     * The views are looked up once per holder, and layoutMode records which layout they came from.
     */
    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        String layoutMode;
        TextView titleText, subtitleText;
        Button contentButton;
        ImageView iconView;
        View counterContainer;
        TextView counterText;

        AlbumViewHolder(View itemView, String layoutMode) {
            super(itemView);
            this.layoutMode = layoutMode;
            titleText = itemView.findViewById(R.id.txtContentName);
            subtitleText = itemView.findViewById(R.id.txtSubtitle);
            contentButton = itemView.findViewById(R.id.btnContent);
            iconView = itemView.findViewById(R.id.imgContentIcon);
            counterContainer = itemView.findViewById(R.id.ctnNumSelectedImageCounterForFolder);
            counterText = itemView.findViewById(R.id.txtNumImageSelected);
        }
    }
}
