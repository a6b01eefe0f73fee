/*
 * Lists the entries of a ConfigStore, showing each entry's arrangement icon and display name. Taps
 * on the row, the details button and the delete button pass the entry's preference id to different
 * SavedListener methods. removeTemplate removes an entry from the store, saves the store's JSON
 * through AppPreferences, animates the removal and reports the new count for the empty view.
 */
package net.zenbetia.photowidget.settings.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.arrangementpicker.Arrangement;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.app.AppPreferences;
import net.zenbetia.photowidget.settings.manager.ConfigStore;

public class SavedTemplatesAdapter extends RecyclerView.Adapter<SavedTemplatesAdapter.SavedViewHolder> {
    private final SavedListener listener;
    /**
     * Starts as an empty store so getItemCount is 0 before setTemplates.
     */
    private ConfigStore templates = new ConfigStore();

    public SavedTemplatesAdapter(SavedListener listener) {
        this.listener = listener;
    }

    public interface SavedListener {
        void setEmptyVisibility(int count);

        void onConfigClicked(int widgetId);

        void onConfigLongClicked(int widgetId);

        void confirmDelete(int widgetId);
    }

    @Override
    public SavedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.config_manager_saved_list_item, parent, false);

        return new SavedViewHolder(itemView);
    }

    /**
     * The adapter keeps this same store, and removeTemplate changes and saves it in place.
     */
    public void setTemplates(ConfigStore config) {
        this.templates = config;
        notifyDataSetChanged();

        listener.setEmptyVisibility(config.entries.size());
    }

    @Override
    public void onBindViewHolder(SavedViewHolder holder, int position) {
        // Rows follow the store's entry order, so a row's position is also its index in entries.
        final ConfigStore.Entry entry = templates.entries.get(position);
        Arrangement arrangement = PhotoWidgetPrefs.getArrangement(
                holder.itemView.getContext(), entry.prefId
        );

        holder.imagePreview.setImageResource(arrangement.iconRes);
        holder.nameText.setText(entry.displayName);

        // The final entry is captured, so each listener reports the prefId of the row it was bound
        // for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfigLongClicked(entry.prefId);
            }
        });

        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfigClicked(entry.prefId);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.confirmDelete(entry.prefId);
            }
        });
    }

    public boolean removeTemplate(Context context, int prefId) {
        // removeEntry gives the index from before removal, which matches the row's adapter
        // position. An id that is absent returns -1, so nothing is saved and the method returns
        // false.
        int index = templates.removeEntry(prefId);
        if (index >= 0) {
            // update preference
            AppPreferences.setSavedConfigs(context, templates.toJson());

            // update view
            notifyItemRemoved(index);

            // update empty state
            listener.setEmptyVisibility(templates.entries.size());
            return true;
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return templates.entries.size();
    }

    static class SavedViewHolder extends RecyclerView.ViewHolder {
        ImageView imagePreview;
        TextView nameText;

        ImageButton deleteButton;
        ImageButton detailsButton;

        SavedViewHolder(View itemView) {
            super(itemView);

            imagePreview = itemView.findViewById(R.id.imgPreview);
            nameText = itemView.findViewById(R.id.txtName);

            deleteButton = itemView.findViewById(R.id.btnDelete);
            detailsButton = itemView.findViewById(R.id.btnDetails);
        }
    }
}
