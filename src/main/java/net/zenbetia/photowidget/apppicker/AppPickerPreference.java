/*
 * A preference whose value is an app package name, stored as a string and shown as that app's icon
 * in the row's imgPrefAppIndicator view. The dialog calls selectApp with the tapped package. That
 * call, the initial-value path and each row bind all go through applyApp, which persists the
 * value, consults the change listener and refreshes the icon. The initial value is the persisted
 * string, else the XML default, else this app's own package.
 */
package net.zenbetia.photowidget.apppicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import net.zenbetia.photowidget.AnalyticsLogger;
import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.Utils;

public class AppPickerPreference extends DialogPreference {

    private String selectedApp;

    private ImageView iconView;

    public AppPickerPreference(Context context) {
        super(context, null);
    }

    public AppPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public AppPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    public AppPickerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.dialog_app_picker;
    }

    public String getSelectedApp() {
        return selectedApp;
    }

    /**
     * Returns the app's icon as a bitmap. It falls back to the bundled unknown_app drawable when
     * the lookup throws (for example for a package that is not installed) or when the conversion
     * yields null. Only the throwing case is reported to AnalyticsLogger.
     */
    public static Bitmap loadAppIcon(Context context, String packageName) {
        try {
            Drawable d = context.getPackageManager().getApplicationIcon(packageName);
            Bitmap b = Utils.drawableToBitmap(d);
            if (b != null) {
                return b;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logInternalError(context, "error_render_app_icon", e.getMessage(), "");
        }
        return Utils.drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.unknown_app));
    }

    /**
     * Rebinding passes notifyValueChanged=false, so notifyChanged() runs only for an actual
     * selection. The icon updates only when callChangeListener(app) returns true.
     */
    private void applyApp(final String app, boolean notifyValueChanged) {
        DebugLog.logDebug("setApp() %s", app);
        selectedApp = app;
        persistString(selectedApp);
        if (callChangeListener(app)) {
            persistString(selectedApp);
            updateAppIcon(selectedApp);
            if (notifyValueChanged) {
                notifyChanged();
            }
        }
    }

    /**
     * Before the row is bound, iconView is null and only an error is logged; the icon is set on
     * the next bind. When shouldDisableDependents() is true, the image is cleared instead of loaded.
     */
    private void updateAppIcon(final String app) {
        DebugLog.logDebug("updateAppIcon() app:%s disabled:%s", app, shouldDisableDependents());
        if (iconView != null) {
            iconView.setImageBitmap(shouldDisableDependents() ? null : loadAppIcon(getContext(), app));
            iconView.invalidate();
        } else {
            DebugLog.logError("app icon view is null");
        }
    }

    /**
     * Used by AppPickerDialog and onSetInitialValue; passing true makes a real selection refresh
     * the row through notifyChanged().
     */
    public void selectApp(final String app) {
        applyApp(app, true);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        DebugLog.logDebug("onSetInitialValue() %s", defaultValue);
        String currentApp;
        if (defaultValue instanceof String) { // default value given by the preference definition
            currentApp = (String) defaultValue;
        } else { // no default given, fall back to this app's own package
            currentApp = getContext().getPackageName();
        }
        // A stored value wins, so the default chosen above is used only when nothing has been
        // persisted yet.
        currentApp = getPersistedString(currentApp);
        selectApp(currentApp);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        DebugLog.logDebug("onGetDefaultValue()");
        // Reads the XML default as a string, which onSetInitialValue then receives as
        // defaultValue.
        return a.getString(index);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        DebugLog.logDebug("onBindViewHolder()");
        super.onBindViewHolder(holder);
        // The icon view exists only once the row is bound, so it is captured here before applyApp
        // redraws it. False is passed because notifyChanged() would ask for this row to be bound
        // again.
        iconView = holder.itemView.findViewById(R.id.imgPrefAppIndicator);
        applyApp(selectedApp, false);
        // With null button texts the dialog has no OK or Cancel button, so a choice is made only
        // by tapping a list row.
        setPositiveButtonText((CharSequence) null);
        setNegativeButtonText((CharSequence) null);
    }
}
