/*
 * Fills a RecyclerView with one row per widget id. Each row shows the cached preview bitmap or,
 * failing that, the arrangement icon, then the stored name or a placeholder, and the arrangement
 * label. A tap on the whole row, the details button or the saved button passes the id to a
 * different ListListener method. setItems replaces the whole list and reports its size so the
 * listener can toggle an empty view.
 */
package net.zenbetia.photowidget.settings.manager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.WidgetPhotoCache;
import net.zenbetia.photowidget.arrangementpicker.Arrangement;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;

/**
 * Adapter for listing widget configurations.
 */
public class ConfigListAdapter extends RecyclerView.Adapter<ConfigListAdapter.ListViewHolder> {
    private final ListListener listener;
    /**
     * Starts empty so getItemCount is 0 before setItems is called.
     */
    private List<Integer> items = new ArrayList<>();

    public ConfigListAdapter(ListListener listener) {
        this.listener = listener;
    }

    // provide widget ids.
    public void setItems(List<Integer> widgetIds) {
        // widgetIds must not be null, since its size is read just below.
        items = widgetIds;
        notifyDataSetChanged();

        listener.setEmptyVisibility(items.size());
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        // The item is used both as the widget id and as the preferences id for name, cache and
        // arrangement lookups.
        final int prefId = items.get(position);

        final Context context = holder.itemView.getContext();
        String name = PhotoWidgetPrefs.getWidgetName(holder.imagePreview.getContext(), prefId);
        Bitmap bitmap = WidgetPhotoCache.getInstance(holder.imagePreview.getContext())
                .loadCachedBitmap(prefId);
        Arrangement arrangement = PhotoWidgetPrefs.getArrangement(context, prefId);

        // With no cached bitmap, the row falls back to the arrangement's icon.
        if (bitmap == null) {
            holder.imagePreview.setImageResource(arrangement.iconRes);
        } else {
            holder.imagePreview.setImageBitmap(bitmap);
        }

        // A null or empty stored name shows the no-name placeholder.
        holder.nameText.setText(
                TextUtils.isEmpty(name) ?
                        context.getString(R.string.act_config_manager_no_name)
                        : name
        );

        holder.summaryText.setText(arrangement.label);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the whole row goes to onConfigLongClicked; the details button goes to
                // onConfigClicked.
                listener.onConfigLongClicked(prefId);
            }
        });

        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfigClicked(prefId);
            }
        });

        holder.savedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved button asks the listener to show the naming dialog for this id.
                listener.showNameDialog(prefId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.config_manager_list_item, parent, false);

        return new ConfigListAdapter.ListViewHolder(itemView);
    }

    /**
     * Caches the row's view lookups so binding does not search the layout again.
     */
    static class ListViewHolder extends RecyclerView.ViewHolder {
        ImageView imagePreview;
        TextView nameText;
        TextView summaryText;

        ImageButton savedButton;
        ImageButton detailsButton;

        ListViewHolder(View itemView) {
            super(itemView);

            imagePreview = itemView.findViewById(R.id.imgPreview);
            nameText = itemView.findViewById(R.id.txtName);
            summaryText = itemView.findViewById(R.id.txtSummary);

            savedButton = itemView.findViewById(R.id.btnSaved);
            detailsButton = itemView.findViewById(R.id.btnDetails);
        }
    }

    /**
     * Callbacks into the screen that owns the list; each takes the row's id.
     */
    public interface ListListener {
        void setEmptyVisibility(int count);

        void onConfigClicked(int widgetId);

        void onConfigLongClicked(int widgetId);

        void showNameDialog(int widgetId);
    }
}
