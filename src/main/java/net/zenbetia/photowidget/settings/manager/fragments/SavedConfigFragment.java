/*
 * Lists saved templates from the JSON string kept in AppPreferences, parsing it into a ConfigStore
 * on each resume. A click opens the details dialog through the host ConfigManagerActivity. A long
 * click in selection mode finishes the activity with the template's id. Delete removes the
 * template through the adapter and then clears its settings, after a confirmation dialog unless
 * the user has chosen to skip it.
 */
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
import androidx.core.content.ContextCompat;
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

public class SavedConfigFragment extends Fragment implements SavedTemplatesAdapter.SavedListener {

    private ConfigViewModel viewModel;
    private SavedTemplatesAdapter savedAdapter;
    private TextView emptyView;

    public static SavedConfigFragment newInstance() {
        Bundle args = new Bundle();

        SavedConfigFragment fragment = new SavedConfigFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Activity-scoped, so selection mode is shared with the active-widgets fragment.
        viewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);

        if (savedAdapter != null) {
            // Re-read on every resume so templates saved from the active tab show up here.
            String saved = AppPreferences.getSavedConfigs(requireContext());
            savedAdapter.setTemplates(ConfigStore.parse(saved));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.config_manager_fragment_saved, container, false);
        emptyView = root.findViewById(R.id.txtEmpty);
        RecyclerView configListView = root.findViewById(R.id.configList);
        configListView.setLayoutManager(new AutoGridLayoutManager(getActivity(), getResources().getDimensionPixelSize(R.dimen.album_list_item_size)));
        savedAdapter = new SavedTemplatesAdapter(this);
        configListView.setAdapter(savedAdapter);

        return root;
    }

    @Override
    public void setEmptyVisibility(int itemCount) {
        emptyView.setVisibility(itemCount > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onConfigClicked(int prefId) {
        // Show dialog
        ((ConfigManagerActivity) requireActivity()).showDetailsDialog(prefId);
    }

    @Override
    public void onConfigLongClicked(int prefId) {
        // The template id is returned through the same call used for widget ids, and only in
        // selection mode.
        if (viewModel != null && viewModel.isSelectionMode()) {
            ((ConfigManagerActivity) requireActivity()).finishWithWidgetId(prefId);
        }
    }

    @Override
    public void confirmDelete(final int prefId) {
        // Before the view exists there is no adapter to remove from, so the request is ignored.
        if (savedAdapter == null) {
            return;
        }
        // Asks for confirmation unless the user earlier ticked the skip box and confirmed a
        // deletion.
        if (!AppPreferences.getSkipTemplateDeletionConfirm(requireContext())) {
            View content = View.inflate(requireContext(), R.layout.config_manager_dialog_checkbox, null);
            final CheckBox checkBox = content.findViewById(R.id.checkbox);
            checkBox.setText(R.string.act_config_manager_skip_confirm);
            // The box starts unchecked each time. Its state is saved only when Yes removes a
            // template, so No leaves the preference unchanged.
            checkBox.setChecked(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(R.string.act_config_manager_template_delete_title);
            builder.setView(content);
            builder.setMessage(R.string.act_config_manager_template_delete_message);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Settings for the id are cleared only when the adapter reports that it
                    // removed the template, so a failed removal keeps them.
                    boolean deleted = savedAdapter.removeTemplate(requireContext(), prefId);
                    if (deleted) {
                        PhotoWidgetPrefs.clearPrefs(requireContext(), prefId);
                        AppPreferences.setSkipTemplateDeletionConfirm(requireContext(), checkBox.isChecked());
                    }
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();

            // The No button is tinted with the accent color, after show() so that it exists.
            Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negative != null) {
                negative.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));
            }

        } else if (savedAdapter.removeTemplate(requireContext(), prefId)) {
            // Reached when confirmation is turned off. The template is removed at once, and its
            // settings are cleared only if the removal succeeded.
            PhotoWidgetPrefs.clearPrefs(requireContext(), prefId);
        }
    }
}
