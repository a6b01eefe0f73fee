/*
 * Binds the arrangement catalogue to rows showing each entry's icon and label, plus a help button
 * when the entry has help text. Tapping the help button shows that text in a long Snackbar
 * anchored to the row. Tapping the row itself reports the arrangement id to the listener, which
 * ArrangementPickerDialog implements.
 */
package net.zenbetia.photowidget.arrangementpicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import net.zenbetia.photowidget.R;

public class ArrangementAdapter extends RecyclerView.Adapter<ArrangementAdapter.ArrangementViewHolder> {

    private List<Arrangement> items;
    private OnArrangementSelectedListener listener;

    ArrangementAdapter(List<Arrangement> items, OnArrangementSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public interface OnArrangementSelectedListener {
        void onArrangementSelected(int argId);
    }

    static class ArrangementViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageButton helpButton;

        ArrangementViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.arrangementName);
            iconView = v.findViewById(R.id.arrangementIcon);
            helpButton = v.findViewById(R.id.btnHelp);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ArrangementViewHolder holder, int position) {
        final Arrangement arrangement = items.get(position);
        holder.iconView.setImageResource(arrangement.iconRes);
        holder.nameView.setText(arrangement.label);
        // StringUtils.isEmpty treats null and "" alike, so the button is hidden for either and its
        // click handler cannot be reached from the screen.
        holder.helpButton.setVisibility(StringUtils.isEmpty(arrangement.helpText) ? View.GONE : View.VISIBLE);

        holder.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchoring to holder.itemView lets Snackbar find a parent layout starting from
                // the row.
                final Snackbar s = Snackbar.make(holder.itemView, arrangement.helpText, Snackbar.LENGTH_LONG);
                // The action body is empty. It only gives the bar an "Ok" button, and tapping a
                // Snackbar action dismisses the bar.
                s.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                s.setActionTextColor(holder.itemView.getContext().getResources().getColor(R.color.colorAccent));
                s.show();
            }
        });

        // Both listeners are replaced on every bind because holders are reused for other
        // positions, and each closure captures the arrangement for this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onArrangementSelected(arrangement.id);
            }
        });
    }

    @Override
    public ArrangementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_arrangement_picker_item, parent, false);
        return new ArrangementViewHolder(view);
    }
}
