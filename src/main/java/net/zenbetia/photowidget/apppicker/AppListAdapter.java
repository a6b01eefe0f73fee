/*
 * Binds a list of AppInfo entries to rows of the dialog_app_picker_item layout, showing each app's
 * icon and label. A click on a row passes that entry's package name to the listener given at
 * construction, which AppPickerDialog implements.
 */
package net.zenbetia.photowidget.apppicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.zenbetia.photowidget.R;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    private List<AppInfo> items;
    private OnAppSelectedListener listener;

    AppListAdapter(List<AppInfo> items, OnAppSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public interface OnAppSelectedListener {
        void onAppSelected(String appPackageName);
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        AppViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.imgAppIcon);
            name = v.findViewById(R.id.txtAppName);
        }
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, not copied, so its size when the list lays out sets the
        // row count.
        return items.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final AppInfo app = items.get(position);
        holder.icon.setImageDrawable(app.icon);
        holder.name.setText(app.label);
        // The click listener is set again on every bind because recycled holders move between
        // positions, and the captured app is the entry for this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppSelected(app.packageName);
            }
        });
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_app_picker_item, parent, false);
        return new AppViewHolder(view);
    }
}
