/*
 * Shows the cropping settings screen, with its preferences inflated into the shared preference
 * file named for PhotoWidgetConfigActivity.PRESET_ID. After inflation, summary providers describe
 * the scale type and the custom crop rectangle. The custom crop row is shown or hidden from the
 * stored scale type, both at bind time and whenever that key changes. Tapping the custom crop row
 * opens CustomCropDialogFragment instead of a library dialog, and updateIcons marks rows that fail
 * validation with an error icon.
 */
package net.zenbetia.photowidget.settings.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.cropping.CustomCropDialogFragment;
import net.zenbetia.photowidget.cropping.CustomCropPreference;
import net.zenbetia.photowidget.cropping.editor.CropSettings;
import net.zenbetia.photowidget.settings.PhotoWidgetConfigActivity;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.SettingEntry;

public class CroppingFragment extends ArrangementBaseFragment
{
    @Override
    public String getMasterTitle()
    {
        return getString(R.string.pref_cropping_master_title);
    }

    @Override
    public void addPreferences()
    {
        // must set configuration name; preferences are stored under the fixed id -1221
        getPreferenceManager().setSharedPreferencesName(PhotoWidgetPrefs.getPrefsName(PhotoWidgetConfigActivity.PRESET_ID));
        // Name and mode are set before setPreferencesFromResource so the inflated preferences read
        // and write that file rather than the app's default preference store.
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        getPreferenceManager().getSharedPreferences();

        setPreferencesFromResource(R.xml.pref_widget_cropping, rootKey);

        // Bound only after inflation, because findPreference returns null for keys not yet in the
        // tree; bindSummaryProviders also sets the first visibility of the custom crop row.
        bindSummaryProviders();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference)
    {
        DebugLog.logDebug("onDisplayPreferenceDialog()");

        // Custom crop rows get the app's own dialog; the tag lookup before showing means a second
        // tap while that dialog is still present does nothing.
        if (preference instanceof CustomCropPreference)
        {
            // prevent duplicated fragments
            if (getParentFragmentManager().findFragmentByTag("CustomCropDialogFragment") != null)
                return;

            DebugLog.logDebug("showing custom crop dialog()");

            final String key = preference.getKey();
            DebugLog.logDebug("Preference key is %s", key);
            CustomCropDialogFragment dialogFragment = CustomCropDialogFragment.newInstance(key);
            // The dialog is built from the preference key and has this fragment registered as its
            // target fragment with request code 0.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), "CustomCropDialogFragment");
        }
        else
        {
            // Every other preference type falls back to the library's default dialog handling.
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Returns a fragment with an empty argument bundle; the widget id goes straight into the
     * inherited widgetId field, which updateIcons passes to validation.
     */
    public static CroppingFragment newInstance(int appWidgetId)
    {
        Bundle args = new Bundle();

        CroppingFragment fragment = new CroppingFragment();
        fragment.setArguments(args); // set argument bundle
        fragment.widgetId = appWidgetId;

        return fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        super.onSharedPreferenceChanged(sharedPreferences, key);

        // The base class sees every key first; only a scale type change needs extra work here.
        if (key.equals(getString(R.string.pref_photo_scale_type)))
        {
            updateCustomCropEnabled();
        }
    }

    /**
     * Shows the custom crop row only when the stored scale type is exactly the string "3"; any
     * other value, including null or empty, hides it. If the row is not in the tree there is
     * nothing to update.
     */
    private void updateCustomCropEnabled()
    {
        String type = PhotoWidgetPrefs.getScaleType(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);

        Preference customCrop = findPreference(getString(R.string.pref_custom_crop));

        if (customCrop == null)
            return;

        customCrop.setVisible("3".equals(type));
    }

    private void bindSummaryProviders()
    {
        // set scale type preference summary
        final ListPreference photoAlignment = findPreference(getString(R.string.pref_photo_scale_type));
        if (photoAlignment != null)
        {
            photoAlignment.setSummaryProvider(new Preference.SummaryProvider<ListPreference>()
            {
                @Override
                public CharSequence provideSummary(ListPreference preference)
                {
                    // Emptiness is checked on the value read through PhotoWidgetPrefs; when it is
                    // set, the label shown is the ListPreference's own entry for its current
                    // value.
                    String scaleType = PhotoWidgetPrefs.getScaleType(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
                    if (TextUtils.isEmpty(scaleType))
                        return getString(R.string.frag_config_tab_to_set);

                    return preference.getEntry();
                }
            });
        }

        // custom crop summary
        Preference customCropPref = findPreference(getString(R.string.pref_custom_crop));
        if (customCropPref != null)
        {
            customCropPref.setSummaryProvider(new Preference.SummaryProvider<Preference>()
            {
                @Override
                public CharSequence provideSummary(Preference preference)
                {
                    String customCropString = PhotoWidgetPrefs.getCustomCrop(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);

                    // The crop edges are treated as fractions and scaled to whole percents: left
                    // 0.1, top 0.2, right 0.85, bottom 0.7 gives "X:10% Y:20% Width:75%
                    // Height:50%", each rounded to the nearest integer.
                    CropSettings cropArea = CropSettings.fromJson(getContext(), customCropString);
                    return String.format("X:%s%% Y:%s%% Width:%s%% Height:%s%%",
                            Math.round(100 * cropArea.left),
                            Math.round(100 * cropArea.top),
                            Math.round(100 * (cropArea.right - cropArea.left)),
                            Math.round(100 * (cropArea.bottom - cropArea.top)));

                }
            });
        }

        // Runs at bind time so the custom crop row starts with the right visibility before any
        // change event arrives.
        updateCustomCropEnabled();
    }

    /**
     * For each validation entry, every resource id it lists is looked up on this screen, and ids
     * with no row here are skipped. Failing entries set the error icon and passing ones clear it,
     * so when two entries name the same id the later one decides.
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
