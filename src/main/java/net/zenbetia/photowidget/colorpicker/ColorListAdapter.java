/*
 * Shows a grid of round color swatches and tracks which one is chosen through each item's selected
 * flag. Each row draws its swatch with ColorPickerDialog.createSwatchBitmap and shows a check mark
 * in a shade that contrasts with the color. A tap clears the flag on every item in the shared
 * list, marks the tapped one, redraws all rows and then reports the color to the listener.
 * findSelectedColor later reads the same flags back.
 */
package net.zenbetia.photowidget.colorpicker;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.zenbetia.photowidget.R;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorViewHolder> {

    /**
     * Changed in place: taps rewrite the selected flags of the caller's ColorItem objects, so the
     * list's owner sees the choice too.
     */
    private List<ColorModel.ColorItem> items;
    private OnColorSelectedListener listener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    ColorListAdapter(List<ColorModel.ColorItem> items, OnColorSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Luminance runs from 0 for black to 1 for white. Black counts as dark and gets the white
     * check, and white gets the black one.
     */
    public static boolean isDarkColor(int color) {
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView colorView;
        ImageView checkView;

        ColorViewHolder(View v) {
            super(v);
            colorView = v.findViewById(R.id.imgColorItem);
            checkView = v.findViewById(R.id.selectStatus);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        // item is final so the click handler below keeps this row's entry. When the holder is
        // rebound to another position, the new listener replaces this one.
        final ColorModel.ColorItem item = items.get(position);
        int ringColor = ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPlatteRing);
        Bitmap bitmap = ColorPickerDialog.createSwatchBitmap(item.color, ringColor);
        holder.colorView.setImageBitmap(bitmap);
        holder.checkView.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        holder.checkView.setImageResource(isDarkColor(item.color) ? R.drawable.check_white : R.drawable.check_black);
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every item first leaves a single selection. notifyDataSetChanged() runs
                // before the listener is told.
                for(ColorModel.ColorItem x : items) x.selected = false;
                item.selected = true;
                notifyDataSetChanged();
                listener.onColorSelected(item.color);
            }
        });
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.dialog_color_picker_item, parent, false);
        return new ColorViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the color of the first item whose flag is set, or -1 when the list is null or no
     * item is marked.
     */
    public int findSelectedColor() {
        if (items == null) return -1;
        for (ColorModel.ColorItem item : items) {
            if (item.selected) return item.color;
        }
        return -1;
    }

}
