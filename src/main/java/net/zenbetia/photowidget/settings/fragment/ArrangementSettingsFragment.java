/*
 * Arrangement page of the widget configuration. It inflates its preferences into the preset
 * widget's own preferences file and shows summaries read back from PhotoWidgetPrefs. It also shows
 * or hides the paging, page-size, row and column rows to suit the chosen arrangement. The
 * arrangement is chosen through a custom picker dialog instead of the stock preference dialog.
 * When any preset value changes, the base class re-runs validation and marks failing rows with an
 * error icon; a change to the arrangement key also re-evaluates which finer options are visible.
 */
package net.zenbetia.photowidget.settings.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import java.util.List;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.arrangementpicker.Arrangement;
import net.zenbetia.photowidget.arrangementpicker.ArrangementPickerDialog;
import net.zenbetia.photowidget.arrangementpicker.ArrangementPreference;
import net.zenbetia.photowidget.settings.PhotoWidgetConfigActivity;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.SettingEntry;

public class ArrangementSettingsFragment extends ArrangementBaseFragment {
    /**
     * Called from addPreferences after inflation. Each provider rereads the stored value on every
     * refresh instead of using the preference's own state.
     */
    private void bindSummaryProviders() {
        Preference pArrangement = findPreference(getString(R.string.pref_photo_arrangement));
        if (pArrangement != null) {
            pArrangement.setSummaryProvider(new Preference.SummaryProvider<Preference>() {
                @Override
                public CharSequence provideSummary(Preference preference) {
                    Arrangement curArrangement = PhotoWidgetPrefs.getArrangement(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
                    DebugLog.logDebug("arrangement summary provider called %s", curArrangement.label);
                    // An arrangement with an empty label shows the tap-to-set prompt instead.
                    return TextUtils.isEmpty(curArrangement.label) ? getString(R.string.frag_config_tab_to_set) : curArrangement.label;
                }
            });
        }

        EditTextPreference pCustomPageSize = findPreference(getString(R.string.pref_custom_page_size));
        if (pCustomPageSize != null) {
            pCustomPageSize.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    // Limits the dialog keyboard to numbers, matching the integer parsing in
                    // getValidationResults.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            });

            pCustomPageSize.setSummaryProvider(new Preference.SummaryProvider<EditTextPreference>() {
                @Override
                public CharSequence provideSummary(EditTextPreference preference) {
                    String configured = PhotoWidgetPrefs.getCustomPageSize(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
                    // An unset value shows the prompt; a non-empty value is shown exactly as
                    // typed.
                    return TextUtils.isEmpty(configured) ? getString(R.string.frag_config_tab_to_set) : configured;
                }
            });
        }

        EditTextPreference pCustomRowSize = findPreference(getString(R.string.pref_custom_row_size));
        if (pCustomRowSize != null) {
            pCustomRowSize.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            });

            pCustomRowSize.setSummaryProvider(new Preference.SummaryProvider<EditTextPreference>() {
                @Override
                public CharSequence provideSummary(EditTextPreference preference) {
                    String configured = PhotoWidgetPrefs.getCustomRowSize(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
                    return TextUtils.isEmpty(configured) ? getString(R.string.frag_config_tab_to_set) : configured;
                }
            });
        }

        EditTextPreference pCustomColumnSize = findPreference(getString(R.string.pref_custom_column_size));
        if (pCustomColumnSize != null) {
            pCustomColumnSize.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            });

            pCustomColumnSize.setSummaryProvider(new Preference.SummaryProvider<EditTextPreference>() {
                @Override
                public CharSequence provideSummary(EditTextPreference preference) {
                    String configured = PhotoWidgetPrefs.getCustomColumnSize(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
                    return TextUtils.isEmpty(configured) ? getString(R.string.frag_config_tab_to_set) : configured;
                }
            });
        }

        // Sets the initial visibility for the stored arrangement; later changes arrive through
        // onSharedPreferenceChanged.
        updateFinerOptions();
    }

    private void updateFinerOptions() {
        Preference pPaging = findPreference(getString(R.string.pref_custom_paging_on));
        Preference pPageSize = findPreference(getString(R.string.pref_custom_page_size));
        Preference pRowSize = findPreference(getString(R.string.pref_custom_row_size));
        Preference pColumnSize = findPreference(getString(R.string.pref_custom_column_size));
        // Does nothing unless all four rows exist in the inflated screen.
        if (pPaging != null && pPageSize != null && pRowSize != null && pColumnSize != null) {
            Arrangement curArrangement = PhotoWidgetPrefs.getArrangement(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
            DebugLog.logDebug("update finer options with arrangement %s", curArrangement.label);

            switch (curArrangement.id) {
                case 2:
                case 101:
                case 201:
                    // Grid-style ids use row and column counts, so page size is hidden.
                    pPaging.setVisible(true);
                    pPageSize.setVisible(false);
                    pRowSize.setVisible(true);
                    pColumnSize.setVisible(true);
                    break;

                case 1:
                    // Id 1 uses a page size instead of rows and columns.
                    pPaging.setVisible(true);
                    pPageSize.setVisible(true);
                    pRowSize.setVisible(false);
                    pColumnSize.setVisible(false);
                    break;

                case 0:
                case 100:
                case 200:
                    // These ids have no finer options, so all four rows are hidden, paging
                    // included.
                    pPaging.setVisible(false);
                    pPageSize.setVisible(false);
                    pRowSize.setVisible(false);
                    pColumnSize.setVisible(false);
                    break;

                default:
                    // Other arrangements leave the options unchanged
                    break;
            }
        }
    }


    /**
     * The widget id is kept only in a field; the arguments Bundle stays empty.
     */
    public static ArrangementSettingsFragment newInstance(int widgetId) {

        Bundle args = new Bundle();
        ArrangementSettingsFragment fragment = new ArrangementSettingsFragment();
        fragment.setArguments(args);
        fragment.setWidgetId(widgetId);
        return fragment;
    }

    @Override
    public String getMasterTitle() {
        return this.getString(R.string.pref_arrangement_master_title);
    }

    @Override
    public void addPreferences() {
        // The name must be set before setPreferencesFromResource, so the inflated preferences read
        // and write this widget's file rather than the default one.
        PreferenceManager prefMgr = getPreferenceManager();
        prefMgr.setSharedPreferencesName(PhotoWidgetPrefs.getPrefsName(PhotoWidgetConfigActivity.PRESET_ID));
        prefMgr.setSharedPreferencesMode(Context.MODE_PRIVATE);
        // The returned preferences are discarded; the call only makes the manager open the named
        // file before inflation binds to it.
        prefMgr.getSharedPreferences();
        setPreferencesFromResource(R.xml.pref_widget_arrangement, rootKey);

        bindSummaryProviders();
    }

    @Override
    public void updateIcons() {

        // Validation reads the preset's settings but measures the widget given to newInstance.
        List<SettingEntry> list = getValidationResults(requireContext(), PhotoWidgetConfigActivity.PRESET_ID, widgetId);
        for (SettingEntry entry : list) {
            // One entry may cover several preferences; ids with no row on this screen find null
            // and are skipped.
            for (int resId : entry.resourceIds) {
                Preference pref = findPreference(getString(resId));
                if (pref != null) {
                    if (entry.enabled) {
                        // Passing null clears an earlier error icon once the setting becomes
                        // valid.
                        pref.setIcon((Drawable) null);
                    } else {
                        pref.setIcon(R.drawable.error);
                    }
                }
            }
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DebugLog.logDebug("onDisplayPreferenceDialog()");
        if (preference instanceof ArrangementPreference) {

            // Don't show the dialog again while it is already showing
            if (getParentFragmentManager().findFragmentByTag("ArrangementPickerDialogFragment") != null) {
                return;
            }

            DebugLog.logDebug("showing arrangement picker dialog()");
            String prefKey = preference.getKey();
            DebugLog.logDebug("Preference key is %s", prefKey);
            final ArrangementPickerDialog dialog = ArrangementPickerDialog.newInstance(prefKey);
            dialog.setTargetFragment(this, 0);
            // This tag must stay identical to the one checked above, or the duplicate guard stops
            // working.
            dialog.show(getParentFragmentManager(), "ArrangementPickerDialogFragment");
        } else {
            // Every other preference type uses the stock dialog.
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The base call refreshes the icons first; visibility is updated only when the arrangement
        // key is the one that changed.
        super.onSharedPreferenceChanged(sharedPreferences, key);
        if (key.equals(getString(R.string.pref_photo_arrangement))) {
            updateFinerOptions();
        }
    }
}
