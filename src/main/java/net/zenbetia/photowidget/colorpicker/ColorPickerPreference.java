package net.zenbetia.photowidget.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.DialogPreference;
import androidx.preference.l_2;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;

/**
 * Preference holding one ARGB color int, shown as a round swatch in its row.
 */
public class ColorPickerPreference extends DialogPreference {
    private int selectedColor;
    private ImageView colorIndicator;

    public ColorPickerPreference(Context context) {
        super(context, null);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, defStyle);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    private void applyColor(int color, boolean notifyValueChanged) {
        DebugLog.logDebug("setColor() %s", color);
        // Stored before the a(Integer) check, so getSelectedColor returns this color even when the
        // rest is skipped.
        selectedColor = color;
        b(color);
        if (a(Integer.valueOf(color))) {
            b(color);
            updateColorIndicator2(selectedColor);

            // Binding passes false and selectColor passes true, so only selectColor reaches I().
            if (notifyValueChanged) {
                I();
            }
        }
    }

    private void updateColorIndicator2(int color) {
        DebugLog.logDebug("updateColorIndicator() color:%s disabled:%s", color, P());

        // colorIndicator is assigned only in a(l_2). Calls before that keep the color but skip
        // drawing.
        if (colorIndicator != null) {
            int ringColor = g.h.d.a.a(i(), R.color.colorPlatteRing);
            // A fill of 0 is fully transparent, so the swatch shows as a solid disc of the ring
            // color.
            if (P()) {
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
    public int S() {
        return R.layout.dialog_color_picker;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected Object a(TypedArray a, int index) {
        DebugLog.logDebug("onGetDefaultValue()");
        return a.getInt(index, Color.WHITE);
    }

    @Override
    public void a(l_2 holder) {
        DebugLog.logDebug("onBindViewHolder()");
        super.a(holder);
        colorIndicator = (ImageView) holder.a.findViewById(R.id.imgPrefColorIndicator);
        // Redraws the swatch on every bind, without the notify step.
        applyColor(selectedColor, false);
    }

    @Override
    protected void b(Object defaultValue) {
        DebugLog.logDebug("onSetInitialValue() %s", defaultValue);
        // A null or non-Integer default falls back to white.
        selectColor(a((defaultValue instanceof Integer) ? ((Integer) defaultValue).intValue() : Color.WHITE));
    }

    public void selectColor(int color) {
        applyColor(color, true);
    }
}
