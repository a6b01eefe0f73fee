package net.zenbetia.photowidget.arrangementpicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.DialogPreference;
import androidx.preference.l_2;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;

/**
 * Preference storing an arrangement id as an int. The row shows that arrangement's icon.
 */
public class ArrangementPreference extends DialogPreference {

    private int selectedArrangement;

    private ImageView iconView;

    public ArrangementPreference(Context context) {
        super(context, null);
    }

    public ArrangementPreference(Context context, AttributeSet attrs) {
        super(context, attrs, net.zenbetia.photowidget.R.attr.dialogPreferenceStyle);
    }

    public ArrangementPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, defStyleAttr);
    }

    public ArrangementPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int S() {
        return net.zenbetia.photowidget.R.layout.dialog_arrangement_picker;
    }

    public int getSelectedArrangement() {
        return selectedArrangement;
    }

    /**
     * Rebinding passes save=false, so I() runs only for an actual selection. The icon updates only
     * when a(args) returns true.
     */
    private void applyArrangement(final int args, boolean save) {
        selectedArrangement = args;
        b(selectedArrangement);
        if (a(Integer.valueOf(args))) {
            b(selectedArrangement);
            updateIcon(selectedArrangement);
            if(save) {
                I();
            }
        }
    }

    /**
     * set the current value and display it in the view the value is also persisted
     *
     * @param args new value
     */
    public void selectArrangement(final int args) {
        applyArrangement(args, true);
    }

    /**
     * An unknown id falls back to the first arrangement; for example, a stored 150 shows the icon
     * of id 0. An error is logged when the row is not bound yet.
     */
    public void updateIcon(int args) {
        if (iconView != null) {
            Arrangement arg = Arrangement.findById(i(), args);
            DebugLog.logDebug("set icon to %s", arg.label);
            iconView.setImageResource(arg.iconRes);
            iconView.invalidate();
        } else {
            DebugLog.logError("arrangement icon view is null");
        }
    }

    @Override
    protected void b(Object defaultValue) {
        DebugLog.logDebug("onSetInitialValue() %s", defaultValue);
        final SharedPreferences pref = v();
        final String key = o();
        int currentArgs = pref.getInt(key, 0);
        DebugLog.logDebug("get initial value from shared pref %s", currentArgs);
        selectArrangement(currentArgs);
    }

    @Override
    protected Object a(TypedArray a, int index) {
        DebugLog.logDebug("onGetDefaultValue()");
        return a.getInt(index, 0);
    }

    @Override
    public void a(l_2 holder) {
        DebugLog.logDebug("onBindViewHolder()");
        super.a(holder);
        iconView = holder.a.findViewById(R.id.imgArrangementIcon);
        applyArrangement(selectedArrangement, false);
        d((CharSequence) null);
        c((CharSequence) null);
    }
}
