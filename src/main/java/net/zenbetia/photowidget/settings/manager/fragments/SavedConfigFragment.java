package net.zenbetia.photowidget.settings.manager.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import net.zenbetia.photowidget.AutoGridLayoutManager;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.app.AppPreferences;
import net.zenbetia.photowidget.settings.manager.ConfigManagerActivity;
import net.zenbetia.photowidget.settings.manager.ConfigStore;
import net.zenbetia.photowidget.settings.manager.ConfigViewModel;
import net.zenbetia.photowidget.settings.manager.adapter.SavedTemplatesAdapter;

/**
 * Lists saved templates parsed from the JSON store in AppPreferences. Templates can be inspected,
 * deleted, or returned by id in selection mode.
 */
public class SavedConfigFragment extends Fragment implements SavedTemplatesAdapter.SavedListener {

    private ConfigViewModel viewModel;
    private SavedTemplatesAdapter savedAdapter;
    private TextView emptyView;

    public static SavedConfigFragment newInstance() {
        Bundle args = new Bundle();

        SavedConfigFragment fragment = new SavedConfigFragment();
        fragment.m(args);

        return fragment;
    }

    @Override
    public void Z() {
        super.Z();

        viewModel = new ViewModelProvider(m0()).get(ConfigViewModel.class);

        // Reparsed from stored JSON each time this runs, so templates saved from the active list
        // appear here.
        if (savedAdapter != null) {
            String saved = AppPreferences.getSavedConfigs(n0());
            savedAdapter.setTemplates(ConfigStore.parse(saved));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.config_manager_fragment_saved, container, false);
        emptyView = root.findViewById(R.id.txtEmpty);
        RecyclerView configListView = root.findViewById(R.id.configList);
        configListView.setLayoutManager(new AutoGridLayoutManager(h(), A().getDimensionPixelSize(R.dimen.album_list_item_size)));
        savedAdapter = new SavedTemplatesAdapter(this);
        configListView.setAdapter(savedAdapter);

        return root;
    }

    @Override
    public void setEmptyVisibility(int itemCount) {
        emptyView.setVisibility(itemCount > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onTemplateClicked(int prefId) {
        // Show dialog
        ((ConfigManagerActivity) m0()).showDetailsDialog(prefId);
    }

    @Override
    public void onTemplateLongClicked(int prefId) {
        // A long press returns the template id only in selection mode.
        if (viewModel != null && viewModel.isSelectionMode()) {
            ((ConfigManagerActivity) m0()).finishWithWidgetId(prefId);
        }
    }

    @Override
    public void onDeleteTemplate(final int prefId) {
        // Nothing can be removed before the view has created the adapter.
        if (savedAdapter == null) {
            return;
        }
        // Confirmation is asked unless the user earlier chose to skip it.
        if (!AppPreferences.getSkipTemplateDeletionConfirm(n0())) {
            View content = View.inflate(n0(), R.layout.config_manager_dialog_checkbox, null);
            final CheckBox checkBox = content.findViewById(R.id.checkbox);
            checkBox.setText(R.string.act_config_manager_skip_confirm);
            checkBox.setChecked(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(n0());
            builder.b(R.string.act_config_manager_template_delete_title);
            builder.b(content);
            builder.a(R.string.act_config_manager_template_delete_message);
            builder.c(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Prefs are cleared only when the adapter reports a removal. The skip choice
                    // is stored only after a successful delete, so cancelling or a failed removal
                    // keeps the confirmation on.
                    boolean deleted = savedAdapter.removeTemplate(n0(), prefId);
                    if (deleted) {
                        PhotoWidgetPrefs.clearPrefs(n0(), prefId);
                        AppPreferences.setSkipTemplateDeletionConfirm(n0(), checkBox.isChecked());
                    }
                }
            });
            builder.a(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            final AlertDialog dialog = builder.a();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();

            // Here the negative button gets the accent colour, not the positive one.
            Button negative = dialog.b(AlertDialog.BUTTON_NEGATIVE);
            if (negative != null) {
                negative.setTextColor(g.h.d.a.a(n0(), R.color.colorAccent));
            }

        } else if (savedAdapter.removeTemplate(n0(), prefId)) {
            PhotoWidgetPrefs.clearPrefs(n0(), prefId);
        }
    }
}
