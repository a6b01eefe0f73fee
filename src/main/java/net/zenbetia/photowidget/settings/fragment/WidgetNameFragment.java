/*
 * Shows the widget name settings screen: the name text, its font color and its font size, all
 * stored in the preference file named for PhotoWidgetConfigActivity.PRESET_ID. After
 * addPreferences inflates the rows, bindSummaryProviders wires their summaries. The name and color
 * use providers that read the stored values, and the font size gets a summary at bind time that a
 * change listener refreshes. Color rows open ColorPickerDialog, and updateIcons marks rows that
 * fail validation.
 */
package net.zenbetia.photowidget.settings.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.colorpicker.ColorPickerDialog;
import net.zenbetia.photowidget.colorpicker.ColorPickerPreference;
import net.zenbetia.photowidget.settings.PhotoWidgetConfigActivity;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.SettingEntry;

public class WidgetNameFragment extends ArrangementBaseFragment
{

    public static String toHexColor(int color)
    {
        // Always eight digits, alpha first: 0xFFFF0000 gives "#FFFF0000" and a fully transparent
        // 0x00FF0000 gives "#00FF0000".
        return String.format("#%08X", color);
    }

    /**
     * Prints the integer followed by " pt", so 12 gives "12 pt".
     */
    public static String formatFontSize(int fontSize)
    {
        return String.format("%s pt", fontSize);
    }

    @Override
    public String getMasterTitle()
    {
        return getString(R.string.frag_photo_widget_name_title);
    }

    @Override
    public void addPreferences()
    {
        // must set configuration name; preferences are stored under the fixed id -1221
        getPreferenceManager().setSharedPreferencesName(PhotoWidgetPrefs.getPrefsName(PhotoWidgetConfigActivity.PRESET_ID));
        // Name and mode are set before inflation so the rows read and write this preset's file
        // rather than the default store.
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

        setPreferencesFromResource(R.xml.pref_widget_name, rootKey);

        // Runs after inflation, since findPreference only finds rows that are already in the tree.
        bindSummaryProviders();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference)
    {
        DebugLog.logDebug("onDisplayPreferenceDialog()");

        // Color rows get the app's own dialog; if a fragment is already present under the
        // "ColorDialog" tag, a repeated tap is ignored.
        if (preference instanceof ColorPickerPreference)
        {
            // prevent duplicated fragments
            if (getParentFragmentManager().findFragmentByTag("ColorDialog") != null)
                return;

            DebugLog.logDebug("showing color picker dialog()");

            final String key = preference.getKey();
            DebugLog.logDebug("Preference key is %s", key);
            ColorPickerDialog colorDialog = ColorPickerDialog.newInstance(key);
            // The dialog is built from the preference key, with this fragment registered as its
            // target fragment using request code 0.
            colorDialog.setTargetFragment(this, 0);
            colorDialog.show(getParentFragmentManager(), "ColorDialog");
        }
        else
        {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * The argument bundle stays empty; the widget id is written straight into the inherited
     * widgetId field that updateIcons uses.
     */
    public static WidgetNameFragment newInstance(int appWidgetId)
    {
        Bundle args = new Bundle();

        WidgetNameFragment fragment = new WidgetNameFragment();
        fragment.setArguments(args); // set argument bundle
        fragment.widgetId = appWidgetId;

        return fragment;
    }

    private void bindSummaryProviders()
    {
        EditTextPreference widgetName = findPreference(getString(R.string.pref_widget_name));
        if (widgetName != null)
        {
            widgetName.setSummaryProvider(new Preference.SummaryProvider<EditTextPreference>()
            {
                @Override
                public CharSequence provideSummary(EditTextPreference preference)
                {
                    // An empty stored name shows the frag_config_tab_to_set text; any other name
                    // is shown as stored.
                    String name = PhotoWidgetPrefs.getWidgetName(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
                    if (TextUtils.isEmpty(name))
                        return getString(R.string.frag_config_tab_to_set);

                    return name;
                }
            });

            // Runs each time the edit dialog binds its EditText. Selecting all means typing
            // replaces the old name, and the single filter caps input at 50 characters while
            // replacing any filters the field already had.
            widgetName.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener()
            {
                @Override
                public void onBindEditText(EditText editText)
                {
                    editText.selectAll();
                    editText.setSingleLine(true);

                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(50);
                    editText.setFilters(FilterArray);
                }
            });
        }

        // widget name color
        ColorPickerPreference widgetNameFontColor = findPreference(getString(R.string.pref_widget_name_font_color));
        if (widgetNameFontColor != null)
        {
            widgetNameFontColor.setSummaryProvider(new Preference.SummaryProvider<Preference>()
            {
                @Override
                public CharSequence provideSummary(Preference preference)
                {
                    // The summary is the stored color as eight hex digits, formatted by
                    // toHexColor.
                    int color = PhotoWidgetPrefs.getWidgetNameFontColor(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
                    return toHexColor(color);
                }
            });
        }

        // widget name font size
        Preference widgetNameFontSize = findPreference(getString(R.string.pref_widget_name_font_size));
        if (widgetNameFontSize != null)
        {
            // Font size has no summary provider, so the summary is set once here and then kept
            // current by the listener.
            int fontSize = PhotoWidgetPrefs.getWidgetNameFontSize(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
            widgetNameFontSize.setSummary(formatFontSize(fontSize));

            widgetNameFontSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o)
                {
                    // The raw value passed to the listener is shown 5 higher: 7 -> "12 pt". The
                    // initial summary above gets the same offset from getWidgetNameFontSize.
                    int value = 5 + (int) o;
                    preference.setSummary(formatFontSize(value));
                    return true;
                }
            });
        }
    }

    /**
     * For each validation entry, rows on this screen named by its resource ids get the error icon
     * when the entry fails and no icon when it passes. Ids without a row here are skipped, and the
     * last entry naming an id decides its icon.
     */
    @Override
    public void updateIcons()
    {
        // validate settings and show markers if necessary
        for (SettingEntry entry : ArrangementBaseFragment.getValidationResults(requireContext(), PhotoWidgetConfigActivity.PRESET_ID, widgetId))
        {
            for (int strId : entry.resourceIds)
            {
                Preference preference = findPreference(getString(strId));
                if (preference == null)
                    continue;

                if (entry.enabled)
                {
                    preference.setIcon((Drawable) null);
                }
                else
                {
                    preference.setIcon(R.drawable.error);
                }
            }
        }
    }
}
