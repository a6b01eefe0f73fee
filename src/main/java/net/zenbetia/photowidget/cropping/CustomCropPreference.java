/*
 * A DialogPreference whose value is the crop JSON string, edited in the custom_crop_edit layout by
 * CustomCropDialogFragment. On initialization it reads the stored string, falling back to the JSON
 * of a default CropSettings. Every setValue stores the string in shared preferences and, when a
 * change listener accepts it, notifies the preference.
 */
package net.zenbetia.photowidget.cropping;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.cropping.editor.CropSettings;

public class CustomCropPreference extends DialogPreference {

    private String value;

    public CustomCropPreference(Context context) {
        super(context, null);
    }

    public CustomCropPreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public CustomCropPreference(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr, 0);
    }

    public CustomCropPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        DebugLog.logDebug("onGetDefaultValue()");
        // The XML default value is read as a plain string. onSetInitialValue does not use it.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        DebugLog.logDebug("onSetInitialValue() %s", defaultValue);

        // The defaultValue argument plays no part. A missing key falls back to the serialized
        // default crop: left 0, top 0, right 1, bottom 1.
        String defaultVal =  new CropSettings().toJson();
        String data = getSharedPreferences().getString(getKey(), defaultVal);
        DebugLog.logDebug("get initial value from shared pref %s", data);
        this.setValue(data);
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.custom_crop_edit;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        DebugLog.logDebug("onBindViewHolder()");
        // Null button texts leave the dialog without positive and negative buttons.
        this.setPositiveButtonText((CharSequence) null);
        this.setNegativeButtonText((CharSequence) null);
    }

    public void setValue(String value) {
        updateValue(value, true);
    }
    public String getValue() {
        return value;
    }
    private void updateValue(String string, boolean notifyValueChanged) {
        value = string;

        // The string is stored before callChangeListener is consulted, so it reaches shared
        // preferences whether or not a listener accepts it. An accepted value is written a second
        // time.
        persistString(value);

        if (callChangeListener(value)) {
            persistString(value);
            // Only an accepted value is announced, and only when notifyValueChanged is set.
            if (notifyValueChanged) {
                notifyChanged();
            }
        }
    }
}
