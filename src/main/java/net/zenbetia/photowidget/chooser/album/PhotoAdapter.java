/*
 * Shows the images of one cursor as grid or list items and lets the user toggle each one into the
 * selection kept by an Album. onCreateViewHolder picks the layout from the saved chooser view
 * mode. bindCursor fills the thumbnail and the check state, and in list mode also the name and
 * details. Every selection change goes through the Album, which passes it on to its AlbumList; the
 * adapter then redraws the affected items and calls the SelectionListener.
 */
package net.zenbetia.photowidget.chooser.album;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.io.FilenameUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.Utils;
import net.zenbetia.photowidget.chooser.model.Album;
import net.zenbetia.photowidget.settings.app.AppPreferences;

public class PhotoAdapter extends CursorRecyclerAdapter<PhotoAdapter.PhotoViewHolder> {

    /**
     * Keeps the view mode it was inflated with, so binding decides which text to fill by the
     * layout this holder really has, even if the preference changes later.
     */
    static class PhotoViewHolder extends RecyclerView.ViewHolder {

        String viewMode;
        TextView nameText;
        TextView subtitleText;
        Button checkButton;
        ImageView thumbView;
        View checkedStatusView;

        PhotoViewHolder(View itemView, String viewMode) {
            super(itemView);
            this.viewMode = viewMode;
            nameText = itemView.findViewById(R.id.txtContentName);
            subtitleText = itemView.findViewById(R.id.txtSubtitle);
            checkButton = itemView.findViewById(R.id.btnContent);
            thumbView = itemView.findViewById(R.id.imgContentIcon);
            checkedStatusView = itemView.findViewById(R.id.ctnCheckedStatus);
        }
    }

    /**
     * Called after each selection change made through this adapter, once the affected items have
     * been told to redraw.
     */
    public interface SelectionListener {
        void onChanged();
    }

    /**
     * Selection target: reads check only this album's own ids, while writes go through its parent
     * list.
     */
    private Album album;
    private SelectionListener listener;

    public PhotoAdapter(Album album, Cursor cursor, SelectionListener listener) {
        super(cursor);
        this.album = album;
        this.listener = listener;
    }

    @Override
    public void bindCursor(final PhotoViewHolder holder, final Cursor cursor) {
        int columnIndexId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int columnBucketId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        final long itemId = cursor.getLong(columnIndexId);
        final long bucketId = cursor.getLong(columnBucketId);

        Uri thumbPath = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(itemId));

        // The thumbnail is requested 120 dp wide, in pixels. A height of 0 in resize keeps the
        // aspect ratio, and onlyScaleDown leaves smaller images at their own size.
        int imageSize = (int) Utils.dipToPx(holder.itemView.getContext(), 120.0F);
        RequestCreator request = Picasso.get().load(thumbPath);
        // The shared tag lets all thumbnail requests be paused or cancelled together through
        // Picasso.
        request.tag("root");
        request.placeholder(R.drawable.image_empty);
        request.error(R.drawable.image_broken);
        request.resize(imageSize, 0);
        request.onlyScaleDown();
        request.into(holder.thumbView);

        // A new listener is set on each bind because holders are recycled. It captures this row's
        // ids, so a stale listener would toggle the wrong image.
        holder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // containsId looks only at this album. removeItem clears the id from every album
                // of the list, and addItemToBucket adds it to the matching bucket and to the
                // aggregate folder.
                if (album.containsId(itemId)) {
                    album.removeItem(itemId);
                } else {
                    album.addItemToBucket(bucketId, itemId);
                }
                // Redraws only this item, so its check mark follows the new state.
                notifyItemChanged(holder.getAdapterPosition());
                listener.onChanged();
            }
        });

        boolean isSelected = album.containsId(itemId);
        holder.checkedStatusView.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        // Only the list layout ("1") shows the file name and details
        if ("1".equals(holder.viewMode)) {
            int columnDisplayName = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int columnData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int columnDateModified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
            int columnSize = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);

            long dateModified = cursor.getLong(columnDateModified);
            long contentSize = cursor.getLong(columnSize);
            String fileName = cursor.getString(columnDisplayName);
            // The name falls back from DISPLAY_NAME to the last path segment of DATA, e.g.
            // "dir/a.jpg" gives "a.jpg". It falls back again to "[Unknown]" when both are empty.
            if (TextUtils.isEmpty(fileName)) {
                String filePath = cursor.getString(columnData);
                fileName = FilenameUtils.getName(filePath);
            }
            if (TextUtils.isEmpty(fileName)) {
                fileName = "[Unknown]";
            }
            holder.nameText.setText(fileName);

            // DATE_MODIFIED is in seconds, so it is multiplied by 1000 to get milliseconds, e.g.
            // 1500000000 becomes 1500000000000.
            String formattedDate = Utils.formatDate("yyyy-MM-dd HH:mm:ss", dateModified * 1000);
            String formattedSize = Utils.formatSizeIec(contentSize);
            String subTitle = formattedDate + " " + formattedSize;
            holder.subtitleText.setText(subTitle);
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Read on every holder creation; any value other than "0" or "1" falls back to the grid
        // layout.
        String viewMode = AppPreferences.getChooserViewMode(parent.getContext());
        int layoutId;
        switch (viewMode) {
            case "0":
                layoutId = R.layout.chooser_photo_grid_item;
                break;
            case "1":
                layoutId = R.layout.chooser_photo_list_item;
                break;
            default:
                layoutId = R.layout.chooser_photo_grid_item;
                break;
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(itemView, viewMode);
        return holder;
    }

    /**
     * Adds every row of the cursor, each through the parent list so the aggregate folder gets it
     * too, then redraws once for the whole set.
     */
    public void selectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            Cursor cursor = getCursorAt(i);
            long itemId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            long bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
            album.addItemToBucket(bucketId, itemId);
        }
        notifyDataSetChanged();
        listener.onChanged();
    }

    /**
     * Returns the pair (rows shown, rows selected), e.g. 10 rows of which 3 ids are in this
     * album's itemIds gives (10, 3).
     */
    public Pair<Integer, Integer> countSelected() {
        int count = 0;
        for (int i = 0; i < getItemCount(); i++) {
            Cursor cursor = getCursorAt(i);
            long itemId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            if (album.itemIds.contains(itemId)) {
                count++;
            }
        }
        return new Pair<>(getItemCount(), count);
    }

    /**
     * Removes every shown id from all albums of the list, not just this one, then redraws once.
     */
    public void deselectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            Cursor cursor = getCursorAt(i);
            long itemId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            album.removeItem(itemId);
        }
        notifyDataSetChanged();
        listener.onChanged();
    }
}
