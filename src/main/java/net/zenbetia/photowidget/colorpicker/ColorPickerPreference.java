/*
 * Stores one ARGB color as a persisted int, shows it as a swatch in the preference row, and opens
 * the dialog_color_picker layout to edit it. Every value change goes through applyColor.
 * onSetInitialValue and selectColor pass true, and onBindViewHolder re-applies the stored color
 * with false once the row's indicator view exists.
 */
package net.zenbetia.photowidget.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;

public class ColorPickerPreference extends DialogPreference {
    private int selectedColor;
    private ImageView colorIndicator;

    public ColorPickerPreference(Context context) {
        super(context, null);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        // Uses dialogPreferenceStyle as the default style attribute.
        super(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    private void applyColor(int color, boolean notifyValueChanged) {
        DebugLog.logDebug("setColor() %s", color);
        // Stored before the callChangeListener check, so getSelectedColor returns this color even when the
        // rest is skipped.
        selectedColor = color;
        persistInt(color);
        if (callChangeListener(color)) {
            persistInt(color);
            updateColorIndicator(selectedColor);

            // Binding passes false and selectColor passes true, so only selectColor reaches notifyChanged().
            if (notifyValueChanged) {
                notifyChanged();
            }
        }
    }

    private void updateColorIndicator(int color) {
        DebugLog.logDebug("updateColorIndicator() color:%s disabled:%s", color, shouldDisableDependents());

        // colorIndicator is assigned only in onBindViewHolder. Calls before that keep the color but skip
        // drawing.
        if (colorIndicator != null) {
            int ringColor = ContextCompat.getColor(getContext(), R.color.colorPlatteRing);
            if (shouldDisableDependents()) {
                // Color 0 has alpha 0, so only the ring-colored disc shows. This marks the row as
                // disabled while the stored color is kept.
                colorIndicator.setImageBitmap(ColorPickerDialog.createSwatchBitmap(0, ringColor));
            }
            else {
                colorIndicator.setImageBitmap(ColorPickerDialog.createSwatchBitmap(color, ringColor));
            }
            colorIndicator.invalidate();
        }
        else {
            DebugLog.logError("color indicator view is null");
        }
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.dialog_color_picker;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        DebugLog.logDebug("onGetDefaultValue()");
        // Falls back to white when the attribute holds no int.
        return a.getInt(index, Color.WHITE);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        DebugLog.logDebug("onBindViewHolder()");
        super.onBindViewHolder(holder);
        colorIndicator = holder.itemView.findViewById(R.id.imgPrefColorIndicator);
        // Passing false matters here: notifyChanged() makes the list rebind this row, which would
        // call onBindViewHolder again.
        applyColor(selectedColor, false);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        DebugLog.logDebug("onSetInitialValue() %s", defaultValue);
        // The persisted int wins over the default, which is used only when nothing is stored. A
        // default that is not an Integer becomes white.
        selectColor(getPersistedInt((defaultValue instanceof Integer) ? (Integer) defaultValue : Color.WHITE));
    }

    public void selectColor(int color) {
        applyColor(color, true);
    }
}
