/*
 * Runs the preference dialog that lets the user pick a color from a swatch grid or from four ARGB
 * sliders, and writes the result to a ColorPickerPreference. onBindDialogView loads the starting
 * color, builds the list of preset, history and current colors, and fills the sliders. A color
 * restored in onCreate wins over the preference's value. List taps come back through
 * onColorSelected, and the toggle buttons switch which panel is visible. onDialogClosed reads that
 * visibility to decide where the confirmed color comes from: the sliders, which also adds the
 * color to the stored history, or the adapter's marked item.
 */
package net.zenbetia.photowidget.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;

import java.util.ArrayList;
import java.util.List;

import net.zenbetia.photowidget.AutoGridLayoutManager;
import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.colorpicker.history.ColorHistory;
import net.zenbetia.photowidget.settings.app.AppPreferences;

public class ColorPickerDialog extends PreferenceDialogFragmentCompat implements ColorListAdapter.OnColorSelectedListener {
    /**
     * Holds the last color taken from the preference or tapped in the list. Slider moves never
     * change it, and it is the value onSaveInstanceState stores.
     */
    private Integer selectedColor = null;
    /**
     * Holds the color restored from saved state. When set, it replaces the preference's value as
     * the starting color after re-creation.
     */
    private Integer savedColor = null;

    private RecyclerView colorList;

    private View customColorPanel;
    private Slider redSlider, blueSlider, greenSlider, alphaSlider;
    private TextView hexLabel;

    private ColorListAdapter colorAdapter;
    /**
     * Shared by all four sliders. It rereads every slider instead of using value, so the label
     * always shows the full combined color. For example, 255, 16, 32, 48 gives 0xFF102030 and the
     * text #FF102030, drawn in white because that color is dark.
     */
    private final Slider.OnChangeListener sliderChangeListener = new Slider.OnChangeListener() {
        @Override
        public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
            int alpha = (int)alphaSlider.getValue();
            int red = (int)redSlider.getValue();
            int green = (int)greenSlider.getValue();
            int blue = (int)blueSlider.getValue();
            int color = Color.argb(alpha, red, green, blue);
            hexLabel.setBackgroundColor(color);
            String hex = "#" + Integer.toHexString(color);
            hexLabel.setText(hex.toUpperCase());
            hexLabel.setTextColor(ColorListAdapter.isDarkColor(color) ? Color.WHITE : Color.BLACK);
        }
    };

    // Filled circle of the given color inside a 5px ring of ringColor.
    public static Bitmap createSwatchBitmap(int color, int ringColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.FILL);

        // Uses a fixed 100x100 size, so the outer circle's radius is 50 and the inner one's is 45.
        int width = 100;
        int height = 100;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawCircle(width / 2f, height / 2f, width / 2f, paint);
        paint.setColor(color);
        // The fill is drawn over the ring with normal blending. A color with alpha 0 leaves the
        // whole disc in ringColor, and a translucent color only tints it.
        canvas.drawCircle(width / 2f, height / 2f, (width / 2f) - 5, paint);
        return bitmap;
    }

    /**
     * Puts the preset colors first, then the stored history, then the current color only if
     * neither already holds it. Only the first equal entry is marked, so if a history color
     * repeats a preset, the preset gets the check.
     */
    private static List<ColorModel.ColorItem> buildColorList(Context context, int selectedColor) {
        List<ColorModel.ColorItem> items = new ArrayList<>();
        boolean found = false;

        // Twenty-one fixed presets, all built with third argument true; the history and
        // current-color entries below pass false.
        items.add(new ColorModel.ColorItem(Color.parseColor("#FFFFFFFF"), false, true));
        items.add(new ColorModel.ColorItem(Color.parseColor("#FF000000"), false, true));

        items.add(new ColorModel.ColorItem(Color.parseColor("#FFE31927"), false, true));
        items.add(new ColorModel.ColorItem(Color.parseColor("#FFE81E63"), false, true));
        items.add(new ColorModel.ColorItem(Color.parseColor("#FF9B2EAD"), false, true));

        items.add(new ColorModel.ColorItem(Color.parseColor("#FF6640B3"), false, true));
        items.add(new ColorModel.ColorItem(Color.parseColor("#FF3E55B2"), false, true));
        items.add(new ColorModel.ColorItem(Color.parseColor("#FF557CF8"), false, true));

        items.add(new ColorModel.ColorItem(Color.parseColor("#FF0EABF1"), false, true));
        items.add(new ColorModel.ColorItem(Color.parseColor("#FF12BDD2"), false, true));
        items.add(new ColorModel.ColorItem(Color.parseColor("#FF0E9689"), false, true));

        items.add(new ColorModel.ColorItem(Color.parseColor("#FF2C9A32"), false, true));
        items.add(new ColorModel.ColorItem(Color.parseColor("#FF8DC255"), false, true));
        items.add(new ColorModel.ColorItem(Color.parseColor("#FFCEDA4E"), false, true));

        items.add(new ColorModel.ColorItem(Color.parseColor("#FFFFE953"), false, true));
        items.add(new ColorModel.ColorItem(Color.parseColor("#FFFFBF33"), false, true));
        items.add(new ColorModel.ColorItem(Color.parseColor("#FFFE9627"), false, true));

        items.add(new ColorModel.ColorItem(Color.parseColor("#FFFD552D"), false, true));
        items.add(new ColorModel.ColorItem(Color.parseColor("#FF795549"), false, true));
        items.add(new ColorModel.ColorItem(Color.parseColor("#FF9E9E9E"), false, true));
        items.add(new ColorModel.ColorItem(Color.parseColor("#FF617E8A"), false, true));

        // Reads the same JSON list that onDialogClosed appends confirmed slider colors to, so a
        // custom color shows up in the grid the next time.
        ColorHistory savedColors = ColorHistory.fromJson(context, AppPreferences.getSharedFontColors(context));

        for(int color : savedColors.colors) {
            items.add(new ColorModel.ColorItem(color, false, false));
        }

        for (ColorModel.ColorItem item : items) {
            if (item.color == selectedColor) {
                item.selected = true;
                found = true;
                break;
            }
        }
        // Example: a current color of 0xFF123456 found in neither the presets nor the history is
        // appended at the end, created with true where the other entries pass false.
        if (!found) {
            items.add(new ColorModel.ColorItem(selectedColor, true, false));
        }
        return items;
    }

    /**
     * The key is stored under "key", the argument the base fragment uses in getPreference() to
     * find the preference this dialog edits.
     */
    public static ColorPickerDialog newInstance(String key) {
        final Bundle args = new Bundle();
        ColorPickerDialog fragment = new ColorPickerDialog();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Splits the color into its four channels, 0 to 255 each. Once the listeners are attached,
     * sliderChangeListener also rewrites the label. Setting it here covers the first call, which
     * runs before they are attached.
     */
    private void setSlidersFromColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);

        redSlider.setValue(red);
        greenSlider.setValue(green);
        blueSlider.setValue(blue);
        alphaSlider.setValue(alpha);

        hexLabel.setBackgroundColor(color);
        String hex = "#" + Integer.toHexString(color);
        hexLabel.setText(hex);

        hexLabel.setTextColor(ColorListAdapter.isDarkColor(color) ? Color.WHITE : Color.BLACK);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog's buttons exist only after it is shown, which the base fragment does in
        // onStart, so onResume is late enough for getButton to find them.
        Dialog dialog = requireDialog();
        // Recolors only when the dialog is an AlertDialog. A null positive button is skipped.
        if (dialog instanceof AlertDialog) {
            AlertDialog ad = (AlertDialog) dialog;
            Button button = ad.getButton(Dialog.BUTTON_POSITIVE);
            if (button != null) {
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            }
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        DebugLog.logDebug("onBindDialogView() selectedColor:%s", selectedColor);
        super.onBindDialogView(view);

        colorList = view.findViewById(R.id.colorPickerColorList);
        customColorPanel = view.findViewById(R.id.uiCustomColor);
        redSlider = view.findViewById(R.id.redSlider);
        blueSlider = view.findViewById(R.id.blueSlider);
        greenSlider = view.findViewById(R.id.greenSlider);
        alphaSlider = view.findViewById(R.id.alphaSlider);
        hexLabel = view.findViewById(R.id.customColorHexName);

        // The list panel is shown first, matching the button1 branch of the toggle listener below.
        colorList.setVisibility(View.VISIBLE);
        customColorPanel.setVisibility(View.GONE);

        DialogPreference preference = getPreference();
        if (preference instanceof ColorPickerPreference) {
            // After re-creation savedColor holds the earlier choice, so an unconfirmed tap
            // survives a configuration change.
            if (savedColor == null) {
                selectedColor = ((ColorPickerPreference) preference).getSelectedColor();
            } else {
                selectedColor = savedColor;
            }
        }
        // If the preference is not a ColorPickerPreference and nothing was restored, selectedColor
        // stays null and no adapter is set. onDialogClosed then returns early when the list panel
        // is showing.
        if (selectedColor != null) {
            colorAdapter = new ColorListAdapter(buildColorList(requireContext(), selectedColor), this);
            colorList.setLayoutManager(new AutoGridLayoutManager(requireActivity(),
                    getResources().getDimensionPixelSize(R.dimen.color_list_item_size)));
            colorList.setAdapter(colorAdapter);

            // Runs before the slider listeners are added below, so these setValue calls do not
            // reach sliderChangeListener.
            setSlidersFromColor(selectedColor);
        }

        MaterialButtonToggleGroup toggleGroup = view.findViewById(R.id.toggleButtonGroup);
        // Panel visibility is the only record of the mode: onDialogClosed checks
        // customColorPanel's visibility, not the toggle state.
        toggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (checkedId == R.id.button1) {
                    colorList.setVisibility(View.VISIBLE);
                    customColorPanel.setVisibility(View.GONE);
                }
                else if (checkedId == R.id.button2) {
                    colorList.setVisibility(View.GONE);
                    customColorPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        redSlider.addOnChangeListener(sliderChangeListener);
        greenSlider.addOnChangeListener(sliderChangeListener);
        blueSlider.addOnChangeListener(sliderChangeListener);
        alphaSlider.addOnChangeListener(sliderChangeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logDebug("onCreate savedInstanceState is null:%s", (savedInstanceState == null));
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("extra.color")) {
                // The key is present only when onSaveInstanceState had a non-null selectedColor to
                // store.
                savedColor = savedInstanceState.getInt("extra.color");
                DebugLog.logDebug("restore selectedColor:%s", savedColor);
            } else {
                DebugLog.logDebug("savedInstanceState no key:%s", "extra.color");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DebugLog.logDebug("onSaveInstanceState selectedColor:%s", selectedColor);
        super.onSaveInstanceState(outState);
        if (selectedColor != null) {
            outState.putInt("extra.color", selectedColor);
        }
    }

    @Override
    public void onColorSelected(int color) {
        // Keeps the field and the sliders in step with list taps, so switching to the custom panel
        // starts from the tapped color.
        selectedColor = color;
        setSlidersFromColor(selectedColor);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        DebugLog.logDebug("onDialogClosed() positiveResult:%s selectedColor:%s", positiveResult, selectedColor);
        // A negative result leaves both the preference and the color history untouched.
        if (positiveResult) {
            DialogPreference preference = getPreference();
            if (preference instanceof ColorPickerPreference) {
                ColorPickerPreference colorPreference = (ColorPickerPreference) preference;
                // The custom panel is visible only after button2 was checked, so this branch takes
                // the slider color.
                if (customColorPanel.getVisibility() == View.VISIBLE) {
                    int alpha = (int)alphaSlider.getValue();
                    int red = (int)redSlider.getValue();
                    int green = (int)greenSlider.getValue();
                    int blue = (int)blueSlider.getValue();
                    int color = Color.argb(alpha, red, green, blue);
                    colorPreference.selectColor(color);
                    // The history is read fresh from AppPreferences, extended with the new color
                    // and written back, so each confirmed custom color is kept for the next
                    // buildColorList.
                    ColorHistory palette = ColorHistory.fromJson(getContext(),
                        AppPreferences.getSharedFontColors(getContext()));
                    palette.addColor(color);
                    AppPreferences.setSharedFontColors(getContext(), palette.toJson());
                }
                else {
                    if (colorAdapter == null) {
                        return;
                    }
                    // The adapter's marked item decides the result. It matches the field after any
                    // tap, and it also covers the item that was marked when the list was built.
                    int selectedColor = colorAdapter.findSelectedColor();
                    colorPreference.selectColor(selectedColor);
                }
            }
        }
    }
}
