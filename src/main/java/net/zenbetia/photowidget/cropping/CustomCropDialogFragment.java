/*
 * Hosts the crop editor inside a preference dialog, with currentValue (the crop as a JSON string)
 * as the state shared by every step. onCreate takes that value from the CustomCropPreference on a
 * fresh start, or from the saved bundle after recreation. onBindDialogView then loads the first
 * image of the preset's photo source into the editor and applies the crop. Each drag reported
 * through onCropChanged replaces the string, and onDialogClosed writes it back to the preference
 * and cancels any image load still running.
 */
package net.zenbetia.photowidget.cropping;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.cropping.editor.CropSettings;
import net.zenbetia.photowidget.cropping.editor.CustomCropEditView;
import net.zenbetia.photowidget.settings.PhotoWidgetConfigActivity;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.WidgetSourceConfig;

public class CustomCropDialogFragment extends PreferenceDialogFragmentCompat implements CustomCropEditView.CropListener {

    private CustomCropEditView cropEditor;
    private ProgressBar progressBar;
    private String currentValue;

    public static CustomCropDialogFragment newInstance(String key) {
        CustomCropDialogFragment fragment = new CustomCropDialogFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        DebugLog.logDebug("onBindDialogView()");
        cropEditor = view.findViewById(R.id.cropEditor);
        progressBar = view.findViewById(R.id.progressbar);


        // Parsed once when the view is bound. A null or empty currentValue yields the default
        // full-frame crop.
        final CropSettings settings = CropSettings.fromJson(getContext(), currentValue);

        // The preview shows the first image of the preset's source. With no sources, the else
        // branch shows the no_preview drawable and enables the editor at once.
        WidgetSourceConfig imgSettings = WidgetSourceConfig.parseJson(PhotoWidgetPrefs.getPhotoSource(requireContext(), PhotoWidgetConfigActivity.PRESET_ID));
        if (imgSettings.hasSources()) {
            progressBar.setVisibility(View.VISIBLE);
            RequestCreator creator = Picasso.get().load(Uri.parse(imgSettings.images.get(0)));

            //starting preview
            creator.tag("CustomCropDialogFragment");
            creator.error(R.drawable.no_preview);
            // Caps the decoded width at 1024 px; the 0 height lets Picasso keep the aspect ratio.
            creator.resize(1024, 0);
            // The crop settings and listener are attached only once loading ends, on success or
            // error. The overlay is created by setCropSettings, and touches reach it only after
            // that, so no crop can be dragged before an image is present.
            creator.into(cropEditor, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        cropEditor.setCropSettings(settings);
                        cropEditor.setCallback(CustomCropDialogFragment.this);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressBar.setVisibility(View.GONE);
                        cropEditor.setCropSettings(settings);
                        cropEditor.setCallback(CustomCropDialogFragment.this);
                    }
                });


        } else {
            progressBar.setVisibility(View.GONE);
            cropEditor.setImageResource(R.drawable.no_preview);
            cropEditor.setCropSettings(settings);
            cropEditor.setCallback(this);
        }
    }

    /**
     * Bundle key that keeps the unsaved crop JSON across fragment recreation.
     */
    static final String KEY_PRESENTATION = "custom.crop";
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        DebugLog.logDebug("onSaveInstanceState custom crop:%s", this.currentValue);
        super.onSaveInstanceState(bundle);
        bundle.putString(KEY_PRESENTATION, this.currentValue);
    }
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DebugLog.logDebug("onCreate()");

        if (bundle == null) {
            // that's new
            DialogPreference dialogPreference = getPreference();
            // If the preference is another type, currentValue stays null and the editor starts
            // from the default full-frame crop.
            if (dialogPreference instanceof CustomCropPreference) {
                this.currentValue = ((CustomCropPreference) dialogPreference).getValue();
                DebugLog.logDebug("new start and arrangement is %s", this.currentValue);
            }
        } else {
            if (bundle.containsKey(KEY_PRESENTATION)){
                this.currentValue = bundle.getString(KEY_PRESENTATION);
                DebugLog.logDebug("restore arrangement to %s", this.currentValue);
            }
            else {
                // currentValue stays null here too, which leads to the default crop.
                DebugLog.logDebug("restore arrangement failed for missing key %s", KEY_PRESENTATION);
            }
        }
    }

    @Override
    public void onCropChanged(CropSettings crop) {
        // Every drag step overwrites the string. Nothing reaches the preference until the dialog
        // closes.
        this.currentValue = crop.toJson();
        DebugLog.logDebug("custom crop is updated to %s", this.currentValue);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        DebugLog.logDebug("onDialogClosed()");
        // The preference clears both button texts, so the dialog has no OK or Cancel and is closed
        // by dismissing it. The latest crop is therefore written back whatever positiveResult is,
        // and setValue persists it.
        DialogPreference dialogPreference = getPreference();
        if (dialogPreference instanceof CustomCropPreference) {
            ((CustomCropPreference) dialogPreference).setValue(currentValue);
        }
        Picasso.get().cancelTag("CustomCropDialogFragment");
    }
}
