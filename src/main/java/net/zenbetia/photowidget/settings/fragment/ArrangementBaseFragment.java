/*
 * Shared base for the widget-configuration preference screens. While resumed, it listens to the
 * preset widget's preferences and refreshes validation icons on every change; it also controls an
 * optional native-ad row keyed "pref_ad". Subclasses supply the title, the preference inflation
 * and the icon update. onCreatePreferences stores the root key, calls addPreferences and then
 * binds the ad row, so the ad setters must be called before the screen is created to affect it.
 * getValidationResults checks the preset's stored settings against the real widget's size and
 * returns pass/fail SettingEntry items for callers to mark.
 */
package net.zenbetia.photowidget.settings.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.Utils;
import net.zenbetia.photowidget.adviews.NativeAdPreference;
import net.zenbetia.photowidget.arrangementpicker.Arrangement;
import net.zenbetia.photowidget.settings.PhotoWidgetConfigActivity;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.SettingEntry;
import net.zenbetia.photowidget.settings.WidgetSourceConfig;
import net.zenbetia.photowidget.widgets.PhotoWidget;

public abstract class ArrangementBaseFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Root key passed to onCreatePreferences, kept so subclasses can hand it to
     * setPreferencesFromResource.
     */
    String rootKey;
    /**
     * Id of the widget being configured, used for its on-screen size; its settings are read under
     * PhotoWidgetConfigActivity.PRESET_ID instead.
     */
    protected int widgetId;
    private UnifiedNativeAd nativeAd = null;
    private boolean showAds = true;

    /**
     * Runs once the subclass has inflated its preferences. With showAds false the row is hidden;
     * otherwise it is shown with whatever ad was set, which may still be null.
     */
    private void bindAdPreference() {
        NativeAdPreference pAd = findPreference("pref_ad");
        if (pAd != null) {
            pAd.setVisible(showAds);
            if (showAds) {
                pAd.setNativeAd(nativeAd);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pass the same id and listener as the registration in onResume, or the listener stays
        // registered.
        PhotoWidgetPrefs.unregisterListener(requireContext(), PhotoWidgetConfigActivity.PRESET_ID, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so changes are observed only while the screen is in
        // front; updateIcons then catches up on any edits made while paused.
        requireActivity().setTitle(getMasterTitle());
        PhotoWidgetPrefs.registerListener(requireContext(), PhotoWidgetConfigActivity.PRESET_ID, this);
        updateIcons();
    }

    public abstract String getMasterTitle();

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        rootKey = s;
        addPreferences();
        bindAdPreference();
    }

    /**
     * Add preferences to the fragment.
     */
    public abstract void addPreferences();

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Unlike bindAdPreference, this shows the row regardless of showAds.
     */
    public void showNativeAd(UnifiedNativeAd ad) {
        NativeAdPreference pAd = findPreference("pref_ad");
        if (pAd != null) {
            pAd.setVisible(true);
            pAd.setNativeAd(ad);
        }
    }

    public void setShowAds(boolean show) {
        showAds = show;
    }

    /**
     * @param widgetId The widget id the fragment hold its configuration.
     */
    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        DebugLog.logDebug("detect pref %s changed and value is %s", key, sharedPreferences.getAll().get(key));
        // Every change, whatever its key, refreshes all validation icons.
        updateIcons();
    }

    /**
     * Update icons in  the preferences.
     */
    public abstract void updateIcons();

    public void hideAdPreference() {
        Preference pAd = (NativeAdPreference) findPreference("pref_ad");
        if (pAd != null) {
            pAd.setVisible(false);
        }

    }


    /**
     * Reads settings stored under presetWidgetId and the size of the live widget widgetId. Entries
     * come in a fixed order: photo source, then the three size entries in an order that depends on
     * the arrangement, then widget name, then whatever SettingEntry.addMasterSettings appends.
     * Each entry either passes as (true, "") or fails with a message string.
     */
    public static List<SettingEntry> getValidationResults(Context context, int presetWidgetId, int widgetId) {
        String strSources = PhotoWidgetPrefs.getPhotoSource(context, presetWidgetId);

        // These numbers are stored as strings; the fallback 0 makes a blank or unparseable value
        // fail the < 1 checks below.
        int pageSize = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomPageSize(context, presetWidgetId), 0);
        int row = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomRowSize(context, presetWidgetId), 0);
        int col = Utils.parseIntOrDefault(PhotoWidgetPrefs.getCustomColumnSize(context, presetWidgetId), 0);
        Arrangement arr = PhotoWidgetPrefs.getArrangement(context, presetWidgetId);
        boolean paging = PhotoWidgetPrefs.isCustomPagingOn(context, presetWidgetId);

        List<SettingEntry> entryList = new ArrayList<>();
        // A size component of 0 or less means the size is unknown, and the size-based checks below
        // then let the setting pass.
        Point size = PhotoWidget.getWidgetSizeInfo(context, widgetId).getSize();
        WidgetSourceConfig sourceConfig = WidgetSourceConfig.parseJson(strSources);

        entryList.add(SettingEntry.createPhotoSource(sourceConfig.hasSources(), context.getString(R.string.act_config_validation_no_source)));

        // These arrangement id groups match the ones
        // ArrangementSettingsFragment.updateFinerOptions uses to show the same settings.
        switch (arr.id) {
            case 2:
            case 101:
            case 201: {
                // These arrangements do not use a page size, so that check always passes.
                entryList.add(SettingEntry.createPageSize(true, ""));

                if (paging) {
                    if (row < 1) {
                        entryList.add(SettingEntry.createRowSize(false, context.getString(R.string.act_config_validation_wrong_custom_row_size)));
                    } else if (size.y > 0 && size.y / row < 50) {
                        entryList.add(SettingEntry.createRowSize(false, context.getString(R.string.act_config_validation_big_custom_row_size)));
                    } else {
                        entryList.add(SettingEntry.createRowSize(true, ""));
                    }

                    if (col < 1) {
                        entryList.add(SettingEntry.createColumnSize(false, context.getString(R.string.act_config_validation_wrong_custom_col_size)));
                    } else if (size.x > 0 && size.x / col < 50) {
                        entryList.add(SettingEntry.createColumnSize(false, context.getString(R.string.act_config_validation_big_custom_col_size)));
                    } else {
                        entryList.add(SettingEntry.createColumnSize(true, ""));
                    }
                } else {
                    entryList.add(SettingEntry.createColumnSize(true, ""));
                    entryList.add(SettingEntry.createRowSize(true, ""));
                }
            }
            break;

            case 1:
                entryList.add(SettingEntry.createColumnSize(true, ""));
                entryList.add(SettingEntry.createRowSize(true, ""));

                if (paging) {
                    if (pageSize < 1) {
                        entryList.add(SettingEntry.createPageSize(false, context.getString(R.string.act_config_validation_no_custom_page_size)));
                    } else {
                        if (size.x <= 0) {
                            entryList.add(SettingEntry.createPageSize(true, "")); // If widget size is not known, assume it is true.
                        } else if (size.y > 0 && (size.x * size.y) / Math.min(pageSize, Math.max(sourceConfig.getSourceCount(), 1)) < 2500) {
                            entryList.add(SettingEntry.createPageSize(false, context.getString(R.string.act_config_validation_big_custom_page_size)));
                        } else {
                            entryList.add(SettingEntry.createPageSize(true, ""));
                        }
                    }
                } else {
                    entryList.add(SettingEntry.createPageSize(true, ""));
                }
                break;

            default:
                // Arrangements without finer options pass all three size checks.
                entryList.add(SettingEntry.createPageSize(true, ""));
                entryList.add(SettingEntry.createColumnSize(true, ""));
                entryList.add(SettingEntry.createRowSize(true, ""));
                break;
        }

        boolean widgetNameOn = PhotoWidgetPrefs.isWidgetNameOn(context, presetWidgetId);
        String widgetName = PhotoWidgetPrefs.getWidgetName(context, presetWidgetId);
        // This fails only when the name display is on and the name is empty; with the display off,
        // an empty name passes.
        if (!widgetNameOn || !TextUtils.isEmpty(widgetName)) {
            entryList.add(SettingEntry.createWidgetName(true, ""));
        } else {
            entryList.add(SettingEntry.createWidgetName(false, context.getString(R.string.act_config_validation_no_widget_name)));
        }

        SettingEntry.addMasterSettings(entryList);

        return entryList;
    }

}
