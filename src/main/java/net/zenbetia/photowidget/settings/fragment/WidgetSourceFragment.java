/*
 * Shows the photo-source setting for the preset being edited, sums up how many sources it holds,
 * and opens the media chooser when tapped, asking for storage read permission first if it is
 * missing. addPreferences points the preference manager at the preset's private preferences file,
 * inflates the XML and then wires the source preference. updatePhotoSourceSummary rewrites the
 * summary and then calls updateIcons, which puts an error icon on every listed preference whose
 * validation entry is not enabled. Both the permission request and the chooser are started on the
 * host activity with its request codes, so their results go to the activity and not to this
 * fragment.
 */
package net.zenbetia.photowidget.settings.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import java.util.List;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.chooser.MediaStoreChooserActivity;
import net.zenbetia.photowidget.chooser.loader.AlbumLoadTask;
import net.zenbetia.photowidget.settings.PhotoWidgetConfigActivity;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.SettingEntry;
import net.zenbetia.photowidget.settings.WidgetSourceConfig;

/**
 * Preference fragment for choosing the widget's photo source.
 */
public class WidgetSourceFragment extends ArrangementBaseFragment {
    // UI
    //--------------------------------------------------------------------------------------------

    private void setupPhotoSourcePref() {
        // The preference can be missing from the inflated XML, so everything below is skipped when
        // the lookup gives null.
        Preference prefPhotoSource = findPreference(getString(R.string.pref_photo_source));
        if (prefPhotoSource != null) {
            // The preset's stored source JSON is parsed only to build the first summary shown.
            WidgetSourceConfig config = WidgetSourceConfig
                    .parseJson(PhotoWidgetPrefs.getPhotoSource(requireContext(), PhotoWidgetConfigActivity.PRESET_ID));
            updatePhotoSourceSummary(config);

            prefPhotoSource.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // checkStoragePermission returns false whenever it had to start the permission
                    // flow, so the chooser opens only on a tap made after the permission is held.
                    if (checkStoragePermission()) {
                        openChooser();
                    }

                    // the click is always handled
                    return true;
                }
            });
        }
    }

    /**
     * Returns true only when read access is already granted; every other path starts either the
     * explanation dialog or the system request and then returns false.
     */
    private boolean checkStoragePermission() {
        // permission already granted
        if (AlbumLoadTask.hasStoragePermission(getContext())) {
            return true;
        }

        // Unless a rationale is expected by the system, show a reason before asking.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

            // The request is sent only when the user presses OK; Cancel has a null listener, so it
            // just closes the dialog and asks for nothing.
            DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The permission result callback receives this request code.
                    ActivityCompat.requestPermissions(requireActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            PhotoWidgetConfigActivity.REQUEST_STORAGE_PERMISSION);
                }
            };

            // Not cancelable, so the dialog can only be closed with one of its two buttons.
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.frag_config_permission_reason))
                    .setPositiveButton(android.R.string.ok, onOk)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setCancelable(false)
                    .create();

            // Tint the positive button if it is available.
            final Button pos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // getButton can return null for a dialog not yet shown, and the null check keeps the
            // tint from crashing in that case.
            if (pos != null) {
                pos.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            }
            dialog.show();

        } else { // ask immediately

            ActivityCompat.requestPermissions(requireActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PhotoWidgetConfigActivity.REQUEST_STORAGE_PERMISSION);
        }

        // Reached on both the dialog path and the direct request path, so the caller never opens
        // the chooser in the same tap.
        return false;
    }

    // Factory
    //--------------------------------------------------------------------------------------------

    public static WidgetSourceFragment newInstance(int widgetId) {
        Bundle arguments = new Bundle();

        WidgetSourceFragment fragment = new WidgetSourceFragment();
        fragment.setArguments(arguments);
        // widgetId is set straight on the inherited field, and the arguments bundle carries
        // nothing.
        fragment.widgetId = widgetId;

        return fragment;
    }

    // Base Implementations
    //--------------------------------------------------------------------------------------------

    @Override
    public String getMasterTitle() {
        return getString(R.string.pref_photo_source_master_title);
    }

    @Override
    public void addPreferences() {
        PreferenceManager psm = getPreferenceManager();
        // The file name comes from PRESET_ID, so these preferences read and write the preset's
        // file and not a per-widget one. This must be set before inflation so the inflated
        // preferences bind to that file.
        psm.setSharedPreferencesName(PhotoWidgetPrefs.getPrefsName(PhotoWidgetConfigActivity.PRESET_ID));
        psm.setSharedPreferencesMode(Context.MODE_PRIVATE);
        setPreferencesFromResource(R.xml.pref_widget_source, rootKey);

        // Runs after inflation because findPreference needs the preference tree to exist.
        setupPhotoSourcePref();
    }

    // Impl
    //--------------------------------------------------------------------------------------------

    public void openChooser() {
        // The chooser gets PRESET_ID, so it edits the same preset whose summary this screen shows.
        Intent intent = MediaStoreChooserActivity.createIntent(requireContext(), PhotoWidgetConfigActivity.PRESET_ID);
        // Started from the host activity, so the request code comes back to the activity's
        // onActivityResult, not to this fragment.
        requireActivity().startActivityForResult(intent, PhotoWidgetConfigActivity.REQUEST_CHOOSER);
    }

    public void updatePhotoSourceSummary(WidgetSourceConfig config) {
        Preference prefPhotoSource = findPreference(getString(R.string.pref_photo_source));
        if (prefPhotoSource != null) {
            int sourceCount = config.getSourceCount();
            // Zero or a negative count gives the tap-to-set prompt; a count of 3 picks the plural
            // form for 3 and fills in 3. The cast boxes the count as the single format argument.
            String summary = sourceCount <= 0
                    ? requireContext().getString(R.string.frag_config_tab_to_set)
                    : requireContext().getResources().getQuantityString(
                    R.plurals.act_chooser_subtitle, sourceCount, (Integer) sourceCount);
            prefPhotoSource.setSummary(summary);

            // A new source can change which settings pass validation, so the error icons are
            // refreshed along with the summary.
            updateIcons();
        }
    }

    // Callback
    //--------------------------------------------------------------------------------------------

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // no-op
    }

    // overrides for showing validation results.
    @Override
    public void updateIcons() {
        // Validation takes both the preset and this widget's id.
        List<SettingEntry> results = ArrangementBaseFragment
                .getValidationResults(requireContext(), PhotoWidgetConfigActivity.PRESET_ID, widgetId);

        for (SettingEntry entry : results) {
            // One entry can cover several preference keys. A key that is not on this screen gives
            // null and is skipped, and each key found gets its icon cleared when the entry is
            // enabled, or the error icon when it is not.
            for (int key : entry.resourceIds) {
                Preference pref = findPreference(getString(key));
                if (pref != null) {
                    // hide icon
                    if (entry.enabled) pref.setIcon((Drawable) null);
                    // show icon
                    else pref.setIcon(R.drawable.error);
                }
            }
        }
    }
}
