/*
 * Builds the top-level widget settings screen from the preference file named for
 * PhotoWidgetConfigActivity.PRESET_ID. Four rows act as links: tapping one replaces the content of
 * R.id.setting_container with the source, arrangement, name or cropping sub-screen and pushes a
 * back stack entry. The other rows show summaries built from values read through PhotoWidgetPrefs.
 * Some are filled lazily by summary providers; the seek bar rows get setSummary at bind time plus
 * change listeners. The public static helpers turn stored values into display strings, and
 * updateIcons switches row icons between their normal look and an error marker based on the
 * validation results.
 */
package net.zenbetia.photowidget.settings.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.Utils;
import net.zenbetia.photowidget.WidgetPhotoCache;
import net.zenbetia.photowidget.apppicker.AppPickerDialog;
import net.zenbetia.photowidget.apppicker.AppPickerPreference;
import net.zenbetia.photowidget.arrangementpicker.Arrangement;
import net.zenbetia.photowidget.settings.PhotoWidgetConfigActivity;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.SettingEntry;
import net.zenbetia.photowidget.settings.WidgetSourceConfig;

public class PhotoWidgetFragment extends ArrangementBaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    @Override
    public String getMasterTitle()
    {
        return getString(R.string.frag_photo_widget_config_title);
    }

    /**
     * Chooses text by the arrangement's category. Category 0 gives the bare label. Category 1 adds
     * the page size and category 2 adds the row and column sizes, but only while custom paging is
     * on; otherwise both fall back to summary3 with the label. Any other category yields "Unknown
     * Mode". All three size strings are read up front even when the chosen branch ignores them.
     */
    public static String getArrangementSummary(Context context, int appWidgetId)
    {
        Arrangement arrangement = PhotoWidgetPrefs.getArrangement(context, appWidgetId);

        boolean hasArrangement = PhotoWidgetPrefs.isCustomPagingOn(context, appWidgetId);

        // get arrangement size
        String pageSize = PhotoWidgetPrefs.getCustomPageSize(context, appWidgetId);
        String rowSize = PhotoWidgetPrefs.getCustomRowSize(context, appWidgetId);
        String columnSize = PhotoWidgetPrefs.getCustomColumnSize(context, appWidgetId);

        switch (arrangement.category)
        {
            case 0:
                return arrangement.label;
            case 1:
                if (hasArrangement)
                    return context.getString(R.string.pref_arrangement_master_summary1, arrangement.label, pageSize);
                else
                    return context.getString(R.string.pref_arrangement_master_summary3, arrangement.label);
            case 2:
                if (hasArrangement)
                    return context.getString(R.string.pref_arrangement_master_summary2, arrangement.label, rowSize, columnSize);
                else
                    return context.getString(R.string.pref_arrangement_master_summary3, arrangement.label);

        }

        return "Unknown Mode";
    }

    /**
     * A null or empty package name returns the default open-app summary text. Otherwise the label
     * comes from PackageManager, and any exception there, such as a package that is not installed,
     * returns the unknown-app text.
     */
    public static String getAppLabel(Context context, String packageName)
    {
        final PackageManager pm = context.getPackageManager();
        if (!TextUtils.isEmpty(packageName))
        {
            try
            {
                return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            }
            catch (Exception e)
            {
                return context.getString(R.string.pref_open_app_unknown_app);
            }
        }

        return context.getString(R.string.pref_open_app_summary);
    }

    /**
     * A radius of zero or less reads as square corners; positive values print as a percent, so 12
     * gives "12%".
     */
    public static String getCornerRadiusSummary(Context context, int value)
    {
        if (value <= 0)
            return context.getString(R.string.frag_config_square_corner);

        return String.format("%s%%", value);
    }

    /**
     * Same scheme as the corner radius: values of zero or less give the no-spacing text, and 5
     * gives "5%".
     */
    public static String getSpacingSummary(Context context, int value)
    {
        if (value <= 0)
            return context.getString(R.string.frag_config_no_spacing);

        return String.format("%s%%", value);
    }

    public static String getTransparencySummary(int value)
    {
        // transparency is between 0-255, we need between 0-100 when dealing with UI
        if (!(value >= 0 && value <= 255))
        {
            return "NA";
        }

        // The percentage is truncated, not rounded: 128 gives 50.19 and prints "50%", 254 prints
        // "99%", and only 255 reaches "100%".
        return String.format("%s%%", (int) (value / 255f * 100));
    }

    /**
     * Wires each row found in the inflated tree, and a key missing from the XML is skipped by its
     * null check. Summary providers run again whenever the library asks for the row's summary, so
     * they read the current stored value each time. The seek bar rows have no provider and are
     * refreshed by hand in their change listeners.
     */
    private void bindSummaryProviders()
    {
        // photo source preference
        Preference photoSource = findPreference(getString(R.string.pref_photo_source_master));
        if (photoSource != null)
        {
            photoSource.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // Replace rather than add, so only the sub-screen occupies the container. The
                    // four animations serve as enter, exit, pop-enter and pop-exit, and
                    // addToBackStack lets Back return to this screen. Returning true marks the
                    // click as handled.
                    FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.right_in,
                            R.anim.left_out,
                            R.anim.left_in,
                            R.anim.right_out);
                    fragmentTransaction.replace(R.id.setting_container, WidgetSourceFragment.newInstance(widgetId), "WidgetSourceFragment");
                    fragmentTransaction.addToBackStack("WidgetSourceFragment");
                    fragmentTransaction.commit();
                    return true;
                }
            });

            photoSource.setSummaryProvider(new Preference.SummaryProvider<Preference>()
            {
                @Override
                public CharSequence provideSummary(Preference preference)
                {
                    // The source count comes from the parsed JSON config; the cache status is one
                    // of four texts picked from the two cache flags below.
                    String photoSourceJson = PhotoWidgetPrefs.getPhotoSource(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
                    WidgetSourceConfig config = WidgetSourceConfig.parseJson(photoSourceJson);

                    // get load option
                    boolean keepOriginalPhoto = PhotoWidgetPrefs.isCachePhotoSource(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
                    boolean keepRenderedPhoto = PhotoWidgetPrefs.isCacheGeneratedPhoto(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
                    boolean shuffleLoop = PhotoWidgetPrefs.isShufflePhotoSource(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);

                    String loadOption;

                    String on = getString(R.string.pref_on);
                    String off = getString(R.string.pref_off);

                    // Both flags give status1, original only gives status2, rendered only gives
                    // status3, and neither gives the plain off text; the shuffle flag is shown
                    // separately as on or off.
                    if (keepOriginalPhoto && keepRenderedPhoto)
                        loadOption = getString(R.string.pref_cache_status1);
                    else if (keepOriginalPhoto)
                        loadOption = getString(R.string.pref_cache_status2);
                    else if (keepRenderedPhoto)
                        loadOption = getString(R.string.pref_cache_status3);
                    else
                        loadOption = off;

                    return getString(R.string.pref_photo_source_master_summary, config.getSourceCount(), loadOption, shuffleLoop ? on : off);
                }
            });
        }

        // custom arrangement
        Preference photoArrangement = findPreference(getString(R.string.pref_arrangement_master));
        if (photoArrangement != null)
        {
            photoArrangement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.right_in,
                            R.anim.left_out,
                            R.anim.left_in,
                            R.anim.right_out);
                    // Same navigation pattern as the photo source row, with its own tag and back
                    // stack name.
                    fragmentTransaction.replace(R.id.setting_container, ArrangementSettingsFragment.newInstance(widgetId), "ArrangementFragment");
                    fragmentTransaction.addToBackStack("ArrangementFragment");
                    fragmentTransaction.commit();
                    return true;
                }
            });

            photoArrangement.setSummaryProvider(new Preference.SummaryProvider<Preference>()
            {
                @Override
                public CharSequence provideSummary(Preference preference)
                {
                    // Like the other providers here, this reads the PRESET_ID settings rather than
                    // widgetId.
                    return getArrangementSummary(getContext(), PhotoWidgetConfigActivity.PRESET_ID);
                }
            });
        }

        // widget name fragment
        Preference photoWidgetName = findPreference(getString(R.string.pref_widget_name_master));
        if (photoWidgetName != null)
        {
            photoWidgetName.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.right_in,
                            R.anim.left_out,
                            R.anim.left_in,
                            R.anim.right_out);
                    fragmentTransaction.replace(R.id.setting_container, WidgetNameFragment.newInstance(widgetId), "WidgetNamePreference");
                    fragmentTransaction.addToBackStack("WidgetNamePreference");
                    fragmentTransaction.commit();
                    return true;
                }
            });

            photoWidgetName.setSummaryProvider(new Preference.SummaryProvider<Preference>()
            {
                @Override
                public CharSequence provideSummary(Preference preference)
                {
                    // When name display is off, the summary is the off text whatever name is
                    // stored; otherwise the stored name is returned unchanged.
                    boolean isOnShown = PhotoWidgetPrefs.isWidgetNameOn(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
                    String name = PhotoWidgetPrefs.getWidgetName(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);

                    if (!isOnShown)
                        return getString(R.string.pref_off);

                    return name;
                }
            });
        }

        // cropping
        Preference photoCropping = findPreference(getString(R.string.pref_cropping_master));
        if (photoCropping != null)
        {
            photoCropping.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.right_in,
                            R.anim.left_out,
                            R.anim.left_in,
                            R.anim.right_out);
                    fragmentTransaction.replace(R.id.setting_container, CroppingFragment.newInstance(widgetId), "CroppingFragment");
                    fragmentTransaction.addToBackStack("CroppingFragment");
                    fragmentTransaction.commit();
                    return true;
                }
            });

            photoCropping.setSummaryProvider(new Preference.SummaryProvider<Preference>()
            {
                @Override
                public CharSequence provideSummary(Preference preference)
                {
                    // The cropping row shows only the label PhotoWidgetPrefs gives for the current
                    // scale type.
                    String scaleType = PhotoWidgetPrefs.getScaleTypeLabel(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
                    return scaleType;
                }
            });
        }

        // set rotation preference summary
        final ListPreference photoRotation = findPreference(getString(R.string.pref_photo_rotation));
        if (photoRotation != null)
        {
            photoRotation.setSummaryProvider(new Preference.SummaryProvider<ListPreference>()
            {
                @Override
                public CharSequence provideSummary(ListPreference preference)
                {
                    // An empty stored rotation gives the frag_config_tab_to_set text; otherwise
                    // the ListPreference's entry for its own current value is shown.
                    String rotation = PhotoWidgetPrefs.getRotation(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
                    if (TextUtils.isEmpty(rotation))
                        return getString(R.string.frag_config_tab_to_set);

                    return preference.getEntry();
                }
            });
        }

        // populate transparency summary
        Preference transparency = findPreference(getString(R.string.pref_photo_transparency));
        if (transparency != null)
        {
            // out-of-range values show "NA"
            int transparencyValue = PhotoWidgetPrefs.getPhotoTransparency(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
            // Transparency has no summary provider, so the summary is set once here and then kept
            // current by the change listener.
            transparency.setSummary(getTransparencySummary(transparencyValue));

            transparency.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o)
                {
                    // The cast requires the new value to be an Integer; any other type
                    // throws ClassCastException.
                    int value = (int) o;
                    preference.setSummary(getTransparencySummary(value));
                    // The listener runs before the library persists the value, so the summary
                    // already shows the new value; returning true lets the change be stored.
                    return true;
                }
            });
        }

        // populate spacing between photos summary
        SeekBarPreference spacingBetweenPhotos = findPreference(getString(R.string.pref_spacing_btw_photos));
        if (spacingBetweenPhotos != null)
        {
            // Set once at bind time because this row has no summary provider; the listener below
            // keeps it in step with the slider.
            int value = PhotoWidgetPrefs.getSpacingBetweenPhotos(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
            spacingBetweenPhotos.setSummary(getSpacingSummary(getContext(), value));

            spacingBetweenPhotos.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o)
                {
                    // The seek bar delivers an Integer, so a value of 0 switches the summary to
                    // the no-spacing text.
                    int value = (int) o;
                    preference.setSummary(getSpacingSummary(getContext(), value));
                    return true;
                }
            });
        }

        // Corner radius follows the same pattern as spacing: the first summary comes from storage,
        // then each new value refreshes it.
        SeekBarPreference photoCornerRadius = findPreference(getString(R.string.pref_photo_corner_radius));
        if (photoCornerRadius != null)
        {
            int value = PhotoWidgetPrefs.getPhotoCornerRadius(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
            photoCornerRadius.setSummary(getCornerRadiusSummary(getContext(), value));

            photoCornerRadius.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o)
                {
                    int value = (int) o;
                    preference.setSummary(getCornerRadiusSummary(getContext(), value));
                    return true;
                }
            });
        }

        // populate animation interval summary
        final ListPreference animationInterval = findPreference(getString(R.string.pref_animation_interval));
        if (animationInterval != null)
        {
            animationInterval.setSummaryProvider(new Preference.SummaryProvider<ListPreference>()
            {
                @Override
                public CharSequence provideSummary(ListPreference preference)
                {
                    // Only whether the stored interval is empty matters here; when it is set, the
                    // visible text is the ListPreference's own entry.
                    String arrangement = PhotoWidgetPrefs.getAnimationInterval(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);

                    if (TextUtils.isEmpty(arrangement))
                        return getString(R.string.frag_config_tab_to_set);

                    return preference.getEntry();
                }
            });
        }

        // populate animation type summary
        final ListPreference animationType = findPreference(getString(R.string.pref_animation_type));
        if (animationType != null)
        {
            animationType.setSummaryProvider(new Preference.SummaryProvider<ListPreference>()
            {
                @Override
                public CharSequence provideSummary(ListPreference preference)
                {
                    // Same logic as the interval row, applied to the animation type.
                    String arrangement = PhotoWidgetPrefs.getAnimationType(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);

                    if (TextUtils.isEmpty(arrangement))
                        return getString(R.string.frag_config_tab_to_set);

                    return preference.getEntry();
                }
            });
        }

        // disk space for cache
        Preference diskSpaceForCache = findPreference(getString(R.string.pref_disk_space_for_cache));
        if (diskSpaceForCache != null)
        {
            diskSpaceForCache.setSummaryProvider(new Preference.SummaryProvider<Preference>()
            {
                @Override
                public CharSequence provideSummary(Preference preference)
                {
                    // get disk usage summary
                    WidgetPhotoCache instance = WidgetPhotoCache.getInstance(requireContext());
                    // Unlike the other rows, the cache size is looked up by widgetId rather than
                    // PRESET_ID. The byte count is formatted by Utils.formatSizeIec and recomputed
                    // on every summary refresh.
                    long cacheSize = instance.getCacheSize(widgetId);
                    String diskSpaceUsage = Utils.formatSizeIec(cacheSize);

                    return diskSpaceUsage;
                }
            });
        }

        // app picker summary
        AppPickerPreference openAtAlbum = findPreference(getString(R.string.pref_open_app_package_name));
        if (openAtAlbum != null)
        {
            openAtAlbum.setSummaryProvider(new Preference.SummaryProvider<AppPickerPreference>()
            {
                @Override
                public CharSequence provideSummary(AppPickerPreference preference)
                {
                    // getAppLabel turns the stored package name into an app label, or into one of
                    // its fallback texts.
                    String packageName = PhotoWidgetPrefs.getOpenAppPackageName(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
                    return getAppLabel(getContext(), packageName);
                }
            });
        }
    }

    @Override
    public void addPreferences()
    {
        // must set configuration name; preferences are stored under the fixed id -1221
        getPreferenceManager().setSharedPreferencesName(PhotoWidgetPrefs.getPrefsName(PhotoWidgetConfigActivity.PRESET_ID));
        // Name and mode come before inflation so the rows bind to this preset's file, and
        // bindSummaryProviders then runs on the inflated tree.
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        getPreferenceManager().getSharedPreferences();

        setPreferencesFromResource(R.xml.pref_photo_widget, rootKey);

        bindSummaryProviders();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference)
    {
        DebugLog.logDebug("onDisplayPreferenceDialog()");

        // App picker rows open AppPickerDialog; the tag check stops a second tap from stacking
        // another copy while one is present.
        if (preference instanceof AppPickerPreference)
        {
            // prevent duplicated fragments
            if (getParentFragmentManager().findFragmentByTag("AppPickerDialogFragment") != null)
                return;

            DebugLog.logDebug("showing app picker dialog()");

            final String key = preference.getKey();
            DebugLog.logDebug("Preference key is %s", key);
            AppPickerDialog dialogFragment = AppPickerDialog.newInstance(key);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), "AppPickerDialogFragment");
        }
        else
        {
            // Every other preference type uses the library's default dialog.
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Passing entries restore each row's normal icon: the arrangement row shows the current
     * arrangement's thumbnail, the source and name rows show their fixed drawables, and other rows
     * show none. Failing entries show the error drawable. Rows not on this screen are skipped, and
     * when an id appears in several entries the last one wins.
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
                    if (strId == R.string.pref_arrangement_master)
                        preference.setIcon(PhotoWidgetPrefs.getArrangement(requireContext(), PhotoWidgetConfigActivity.PRESET_ID).thumbRes);
                    else if (strId == R.string.pref_photo_source_master)
                        preference.setIcon(R.drawable.photo_source);
                    else if (strId == R.string.pref_widget_name_master)
                        preference.setIcon(R.drawable.text);
                    else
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
