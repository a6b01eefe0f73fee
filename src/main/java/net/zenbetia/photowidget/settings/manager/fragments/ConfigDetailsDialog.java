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

/**
 * Read-only summary of the settings stored under one id. Every value comes from PhotoWidgetPrefs
 * keyed by that id; saveTemplate stores template settings under their own id there too.
 */
public class ConfigDetailsDialog extends DialogFragment {

    private int widgetId;

    public static ConfigDetailsDialog newInstance(int widgetId) {
        Bundle bundle = new Bundle();
        ConfigDetailsDialog dialog = new ConfigDetailsDialog();
        dialog.m(bundle);
        // The id is held only in this field; the arguments bundle stays empty.
        dialog.widgetId = widgetId;
        return dialog;
    }

    @Override
    public void Z() {
        super.Z();
        // Reapplies the accent colour to the positive button each time this runs.
        SortDialog.setButtonColor(this, DialogInterface.BUTTON_POSITIVE, R.color.colorAccent);
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        View details = buildDetailsView();
        AlertDialog.Builder builder = new AlertDialog.Builder(m0());
        builder.b("Details");
        builder.b(details);
        builder.b("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                q0();
            }
        });

        return builder.a();
    }

    private View buildDetailsView() {
        // All settings are read up front, before the layout is inflated and filled.
        WidgetSourceConfig sourceConfig = WidgetSourceConfig.parseJson(PhotoWidgetPrefs.getPhotoSource(n0(), widgetId));
        int totalPhoto = sourceConfig.getSourceCount();
        boolean shuffle = PhotoWidgetPrefs.isShufflePhotoSource(n0(), widgetId);
        boolean srcCache = PhotoWidgetPrefs.isCachePhotoSource(n0(), widgetId);
        boolean genCache = PhotoWidgetPrefs.isCacheGeneratedPhoto(n0(), widgetId);
        Arrangement arrangement = PhotoWidgetPrefs.getArrangement(n0(), widgetId);
        String widgetName = PhotoWidgetPrefs.getWidgetName(n0(), widgetId);
        int fontColor = PhotoWidgetPrefs.getWidgetNameFontColor(n0(), widgetId);
        int fontSize = PhotoWidgetPrefs.getWidgetNameFontSize(n0(), widgetId);
        boolean flipHint = PhotoWidgetPrefs.isManualFlip(n0(), widgetId);
        boolean loadingIndicator = PhotoWidgetPrefs.isShowLoadingIndicator(n0(), widgetId);
        boolean forceBoth = PhotoWidgetPrefs.isForceBothOrientation(n0(), widgetId);

        // widget details
        View content = View.inflate(o(), R.layout.config_manager_details, null);
        ((TextView) content.findViewById(R.id.txtPhotoCount)).setText(String.valueOf(totalPhoto));
        ((TextView) content.findViewById(R.id.txtShuffled)).setText(j(shuffle ? R.string.pref_on : R.string.pref_off));

        // Two flags map to four labels: both on gives status1, source only status2, generated only
        // status3, neither gives the off label.
        String cacheStatus;
        if (srcCache && genCache) {
            cacheStatus = j(R.string.pref_cache_status1);
        } else if(srcCache) {
            cacheStatus = j(R.string.pref_cache_status2);
        } else if (genCache) {
            cacheStatus = j(R.string.pref_cache_status3);
        } else {
            cacheStatus = j(R.string.pref_off);
        }
        ((TextView) content.findViewById(R.id.txtCache)).setText(cacheStatus);

        ((TextView) content.findViewById(R.id.txtArrangement)).setText(PhotoWidgetFragment.getArrangementSummary(o(), widgetId));
        ((ImageView) content.findViewById(R.id.imgArrangementIcon)).setImageResource(arrangement.thumbRes);

        ((TextView) content.findViewById(R.id.txtWidgetName)).setText(!TextUtils.isEmpty(widgetName) ? widgetName : n0().getString(R.string.act_config_manager_no_name));
        ((TextView) content.findViewById(R.id.txtFontColor)).setText(WidgetNameFragment.toHexColor(fontColor));
        ((TextView) content.findViewById(R.id.txtFontSize)).setText(WidgetNameFragment.formatFontSize(fontSize));

        ((TextView) content.findViewById(R.id.txtCropping)).setText(PhotoWidgetPrefs.getCustomCrop(n0(), widgetId));
        ((TextView) content.findViewById(R.id.txtRotation)).setText(PhotoWidgetPrefs.getRotation(n0(), widgetId));
        ((TextView) content.findViewById(R.id.txtOpacity)).setText(PhotoWidgetFragment.getTransparencySummary(PhotoWidgetPrefs.getPhotoTransparency(n0(), widgetId)));
        ((TextView) content.findViewById(R.id.txtSpacing)).setText(PhotoWidgetFragment.getSpacingSummary(o(), PhotoWidgetPrefs.getSpacingBetweenPhotos(n0(), widgetId)));
        ((TextView) content.findViewById(R.id.txtCorner)).setText(PhotoWidgetFragment.getCornerRadiusSummary(o(), PhotoWidgetPrefs.getPhotoCornerRadius(n0(), widgetId)));

        ((TextView) content.findViewById(R.id.txtTransition)).setText(PhotoWidgetPrefs.getAnimationType(n0(), widgetId));
        ((TextView) content.findViewById(R.id.txtInterval)).setText(PhotoWidgetPrefs.getAnimationInterval(n0(), widgetId));

        ((TextView) content.findViewById(R.id.txtAppName)).setText(PhotoWidgetFragment.getAppLabel(n0(), PhotoWidgetPrefs.getOpenAppPackageName(n0(), widgetId)));
        ((TextView) content.findViewById(R.id.txtFlipPage)).setText(j(flipHint ? R.string.pref_on : R.string.pref_off));
        ((TextView) content.findViewById(R.id.txtLoading)).setText(j(loadingIndicator ? R.string.pref_on : R.string.pref_off));
        ((TextView) content.findViewById(R.id.txtOrientationSupport)).setText(j(forceBoth ? R.string.pref_on : R.string.pref_off));

        // Nothing is written back; the dialog only displays.
        return content;
    }
}
