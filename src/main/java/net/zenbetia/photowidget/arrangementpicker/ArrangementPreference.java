/*
 * A preference whose value is an arrangement id, stored as an int and shown in the row as that
 * arrangement's icon. The picker dialog calls selectArrangement with the tapped id. That call, the
 * initial-value path and each row bind all run through applyArrangement, which persists the id,
 * asks the change listener and redraws the icon through Arrangement.findById.
 */
package net.zenbetia.photowidget.arrangementpicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;

public class ArrangementPreference extends DialogPreference {

    private int selectedArrangement;

    private ImageView iconView;

    public ArrangementPreference(Context context) {
        super(context, null);
    }

    public ArrangementPreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public ArrangementPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    public ArrangementPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.dialog_arrangement_picker;
    }

    public int getSelectedArrangement() {
        return selectedArrangement;
    }

    /**
     * Rebinding passes notifyValueChanged=false, so notifyChanged() runs only for an actual
     * selection. The icon updates only when callChangeListener(arrangementId) returns true.
     */
    private void applyArrangement(final int arrangementId, boolean notifyValueChanged) {
        selectedArrangement = arrangementId;
        persistInt(selectedArrangement);
        if (callChangeListener(arrangementId)) {
            persistInt(selectedArrangement);
            updateIcon(selectedArrangement);
            if(notifyValueChanged) {
                notifyChanged();
            }
        }
    }

    /**
     * set the current value and display it in the view the value is also persisted
     *
     * @param arrangementId new value
     */
    public void selectArrangement(final int arrangementId) {
        applyArrangement(arrangementId, true);
    }

    /**
     * An id missing from the catalogue shows the first arrangement's icon through findById's
     * fallback, while the stored int keeps the unknown id.
     */
    public void updateIcon(int arrangementId) {
        if (iconView != null) {
            Arrangement arg = Arrangement.findById(getContext(), arrangementId);
            DebugLog.logDebug("set icon to %s", arg.label);
            iconView.setImageResource(arg.iconRes);
            iconView.invalidate();
        } else {
            DebugLog.logError("arrangement icon view is null");
        }
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        DebugLog.logDebug("onSetInitialValue() %s", defaultValue);
        final SharedPreferences pref = getSharedPreferences();
        final String key = getKey();
        // Reads the stored int under this preference's key, falling back to the XML default, or to
        // 0 when that default is not an Integer. For example, with no stored value and a default
        // of 2 the result is 2.
        int currentArgs = pref.getInt(key, (defaultValue instanceof Integer) ? (Integer) defaultValue : 0);
        DebugLog.logDebug("get initial value from shared pref %s", currentArgs);
        selectArrangement(currentArgs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        DebugLog.logDebug("onGetDefaultValue()");
        // Returns the XML default as an Integer, or 0 when the attribute has no value, so
        // onSetInitialValue's instanceof Integer check passes.
        return a.getInt(index, 0);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        DebugLog.logDebug("onBindViewHolder()");
        super.onBindViewHolder(holder);
        // Captured before applyArrangement so updateIcon has a view to draw into. False is passed
        // to avoid notifyChanged(), which would bind the row again.
        iconView = holder.itemView.findViewById(R.id.imgArrangementIcon);
        applyArrangement(selectedArrangement, false);
        setPositiveButtonText((CharSequence) null);
        setNegativeButtonText((CharSequence) null);
    }
}
