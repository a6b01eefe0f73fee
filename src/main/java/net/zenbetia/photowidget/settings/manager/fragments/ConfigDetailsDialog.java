/*
 * Shows a read-only summary of the stored settings for one id, used for both placed widgets and
 * saved templates. newInstance stores the id in the fragment arguments. onCreateDialog reads it
 * back and wraps an inflated view in an AlertDialog with a single Close button. buildDetailsView
 * fills that view from PhotoWidgetPrefs, using formatting helpers from PhotoWidgetFragment and
 * WidgetNameFragment. onResume tints the Close button once the dialog is showing.
 */
package net.zenbetia.photowidget.settings.manager.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.arrangementpicker.Arrangement;
import net.zenbetia.photowidget.chooser.SortDialog;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.WidgetSourceConfig;
import net.zenbetia.photowidget.settings.fragment.PhotoWidgetFragment;
import net.zenbetia.photowidget.settings.fragment.WidgetNameFragment;

public class ConfigDetailsDialog extends DialogFragment {

    /**
     * Set by newInstance and again from the arguments in onCreateDialog, so the arguments decide
     * the value after recreation.
     */
    private int widgetId;

    public static ConfigDetailsDialog newInstance(int widgetId) {
        Bundle bundle = new Bundle();
        ConfigDetailsDialog dialog = new ConfigDetailsDialog();
        dialog.setArguments(bundle);
        // The arguments keep the id for a dialog that the system recreates.
        bundle.putInt("widgetId", widgetId);
        dialog.widgetId = widgetId;
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume because the dialog, and so its buttons, is shown by then.
        SortDialog.setButtonColor(this, DialogInterface.BUTTON_POSITIVE, R.color.colorAccent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading from the arguments restores the id when the system recreates the fragment
        // through the no-argument constructor. In that case the field would still be 0.
        widgetId = requireArguments().getInt("widgetId");
        View details = buildDetailsView();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Details");
        builder.setView(details);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Reads every setting for the id first, then inflates the layout and fills each text and icon.
     * The view is inflated with no parent because the AlertDialog hosts it.
     */
    private View buildDetailsView() {
        // The photo count shown is the number of sources in the parsed source JSON.
        WidgetSourceConfig sourceConfig = WidgetSourceConfig.parseJson(PhotoWidgetPrefs.getPhotoSource(requireContext(), widgetId));
        int totalPhoto = sourceConfig.getSourceCount();
        boolean shuffle = PhotoWidgetPrefs.isShufflePhotoSource(requireContext(), widgetId);
        boolean srcCache = PhotoWidgetPrefs.isCachePhotoSource(requireContext(), widgetId);
        boolean genCache = PhotoWidgetPrefs.isCacheGeneratedPhoto(requireContext(), widgetId);
        // The arrangement supplies only the icon resource. The arrangement text is formatted
        // separately from the widget id.
        Arrangement arrangement = PhotoWidgetPrefs.getArrangement(requireContext(), widgetId);
        // A null or empty name is shown as the no-name string, because TextUtils.isEmpty treats
        // both as empty.
        String widgetName = PhotoWidgetPrefs.getWidgetName(requireContext(), widgetId);
        int fontColor = PhotoWidgetPrefs.getWidgetNameFontColor(requireContext(), widgetId);
        int fontSize = PhotoWidgetPrefs.getWidgetNameFontSize(requireContext(), widgetId);
        boolean flipHint = PhotoWidgetPrefs.isManualFlip(requireContext(), widgetId);
        boolean loadingIndicator = PhotoWidgetPrefs.isShowLoadingIndicator(requireContext(), widgetId);
        boolean forceBoth = PhotoWidgetPrefs.isForceBothOrientation(requireContext(), widgetId);

        // widget details
        View content = View.inflate(getContext(), R.layout.config_manager_details, null);
        ((TextView) content.findViewById(R.id.txtPhotoCount)).setText(String.valueOf(totalPhoto));
        ((TextView) content.findViewById(R.id.txtShuffled)).setText(getString(shuffle ? R.string.pref_on : R.string.pref_off));

        // Maps the two cache flags to one label. Both on gives status 1, source only gives status
        // 2, generated only gives status 3, and neither gives off. For example, srcCache true with
        // genCache false shows status 2.
        String cacheStatus;
        if (srcCache && genCache) {
            cacheStatus = getString(R.string.pref_cache_status1);
        } else if(srcCache) {
            cacheStatus = getString(R.string.pref_cache_status2);
        } else if (genCache) {
            cacheStatus = getString(R.string.pref_cache_status3);
        } else {
            cacheStatus = getString(R.string.pref_off);
        }
        ((TextView) content.findViewById(R.id.txtCache)).setText(cacheStatus);

        ((TextView) content.findViewById(R.id.txtArrangement)).setText(PhotoWidgetFragment.getArrangementSummary(getContext(), widgetId));
        ((ImageView) content.findViewById(R.id.imgArrangementIcon)).setImageResource(arrangement.thumbRes);

        ((TextView) content.findViewById(R.id.txtWidgetName)).setText(!TextUtils.isEmpty(widgetName) ? widgetName : requireContext().getString(R.string.act_config_manager_no_name));
        ((TextView) content.findViewById(R.id.txtFontColor)).setText(WidgetNameFragment.toHexColor(fontColor));
        ((TextView) content.findViewById(R.id.txtFontSize)).setText(WidgetNameFragment.formatFontSize(fontSize));

        ((TextView) content.findViewById(R.id.txtCropping)).setText(PhotoWidgetPrefs.getCustomCrop(requireContext(), widgetId));
        ((TextView) content.findViewById(R.id.txtRotation)).setText(PhotoWidgetPrefs.getRotation(requireContext(), widgetId));
        ((TextView) content.findViewById(R.id.txtOpacity)).setText(PhotoWidgetFragment.getTransparencySummary(PhotoWidgetPrefs.getPhotoTransparency(requireContext(), widgetId)));
        ((TextView) content.findViewById(R.id.txtSpacing)).setText(PhotoWidgetFragment.getSpacingSummary(getContext(), PhotoWidgetPrefs.getSpacingBetweenPhotos(requireContext(), widgetId)));
        ((TextView) content.findViewById(R.id.txtCorner)).setText(PhotoWidgetFragment.getCornerRadiusSummary(getContext(), PhotoWidgetPrefs.getPhotoCornerRadius(requireContext(), widgetId)));

        ((TextView) content.findViewById(R.id.txtTransition)).setText(PhotoWidgetPrefs.getAnimationType(requireContext(), widgetId));
        ((TextView) content.findViewById(R.id.txtInterval)).setText(PhotoWidgetPrefs.getAnimationInterval(requireContext(), widgetId));

        ((TextView) content.findViewById(R.id.txtAppName)).setText(PhotoWidgetFragment.getAppLabel(requireContext(), PhotoWidgetPrefs.getOpenAppPackageName(requireContext(), widgetId)));
        ((TextView) content.findViewById(R.id.txtFlipPage)).setText(getString(flipHint ? R.string.pref_on : R.string.pref_off));
        ((TextView) content.findViewById(R.id.txtLoading)).setText(getString(loadingIndicator ? R.string.pref_on : R.string.pref_off));
        ((TextView) content.findViewById(R.id.txtOrientationSupport)).setText(getString(forceBoth ? R.string.pref_on : R.string.pref_off));

        // Becomes the dialog's content view in onCreateDialog.
        return content;
    }
}
