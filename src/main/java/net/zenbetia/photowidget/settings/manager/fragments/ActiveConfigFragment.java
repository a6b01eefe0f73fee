/*
 * Shows a grid of placed home-screen widgets that have settings, and lets the user open their
 * details, pick one, or save one's settings as a named template. On each resume the list is
 * rebuilt by asking AppWidgetManager for the ids of the main provider and the seven shell
 * providers. Only positive ids that PhotoWidgetPrefs reports as configured are kept. The adapter
 * calls back through ListListener, and the click callbacks cast the host to ConfigManagerActivity.
 * Saving a template rewrites the JSON list of templates held in AppPreferences.
 */
package net.zenbetia.photowidget.settings.manager.fragments;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import net.zenbetia.photowidget.AutoGridLayoutManager;
import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.settings.app.AppPreferences;
import net.zenbetia.photowidget.settings.manager.ConfigManagerActivity;
import net.zenbetia.photowidget.settings.manager.ConfigStore;
import net.zenbetia.photowidget.settings.manager.ConfigViewModel;
import net.zenbetia.photowidget.settings.manager.adapter.ConfigListAdapter;
import net.zenbetia.photowidget.widgets.PhotoWidget;
import net.zenbetia.photowidget.widgets.shell.PhotoWidgetShell1;
import net.zenbetia.photowidget.widgets.shell.PhotoWidgetShell2;
import net.zenbetia.photowidget.widgets.shell.PhotoWidgetShell3;
import net.zenbetia.photowidget.widgets.shell.PhotoWidgetShell4;
import net.zenbetia.photowidget.widgets.shell.PhotoWidgetShell5;
import net.zenbetia.photowidget.widgets.shell.PhotoWidgetShell6;
import net.zenbetia.photowidget.widgets.shell.PhotoWidgetShell7;

public class ActiveConfigFragment extends Fragment implements ConfigListAdapter.ListListener {

    /**
     * Assigned only in onResume, so it is null until the first resume; the long-click handler
     * checks for that.
     */
    private ConfigViewModel viewModel;
    private ConfigListAdapter activeAdapter;
    private TextView emptyView;

    public static ActiveConfigFragment newInstance() {
        Bundle args = new Bundle();

        ActiveConfigFragment fragment = new ActiveConfigFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scoped to the activity, so this fragment and the saved-templates fragment share one
        // ConfigViewModel and its selection mode.
        viewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);

        // The adapter exists only after onCreateView. Rebuilding on every resume makes widgets
        // added or removed while the screen was away appear.
        if (activeAdapter != null) {
            activeAdapter.setItems(collectWidgetIds());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.config_manager_fragment_active, container, false);
        emptyView = root.findViewById(R.id.txtEmpty);
        RecyclerView configListView = root.findViewById(R.id.configList);
        // Column width comes from the album list item size dimension, converted to pixels.
        configListView.setLayoutManager(new AutoGridLayoutManager(getActivity(), getResources().getDimensionPixelSize(R.dimen.album_list_item_size)));
        activeAdapter = new ConfigListAdapter(this);
        configListView.setAdapter(activeAdapter);

        return root;
    }

    @Override
    public void setEmptyVisibility(int itemCount) {
        // Any positive count hides the empty message, and zero shows it; for example, 3 items
        // gives GONE and 0 gives VISIBLE.
        emptyView.setVisibility(itemCount > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onConfigClicked(int widgetId) {
        // Show dialog
        ((ConfigManagerActivity) requireActivity()).showDetailsDialog(widgetId);
    }

    @Override
    public void onConfigLongClicked(int widgetId) {
        // A long click returns the widget id to the caller only in selection mode; otherwise, or
        // before the first resume, it does nothing.
        if (viewModel != null && viewModel.isSelectionMode()) {
            ((ConfigManagerActivity) requireActivity()).finishWithWidgetId(widgetId);
        }
    }

    @Override
    public void showNameDialog(int widgetId) {
        final EditText nameInput = new EditText(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.act_config_manager_name_template);
        builder.setView(nameInput);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the layout has no rootLayout view, the message is skipped. A non-empty name
                // is still saved before that check.
                View snackView = requireActivity().findViewById(R.id.rootLayout);
                int msgId, length = Snackbar.LENGTH_LONG;
                String name = nameInput.getText().toString();
                // An empty name saves nothing and only shows an error message.
                if (TextUtils.isEmpty(name)) {
                    if (snackView == null) {
                        return;
                    }
                    msgId = R.string.act_config_manager_empty_template_name;
                } else {
                    saveTemplate(name, widgetId);
                    if (snackView == null) {
                        return;
                    }
                    msgId = R.string.act_config_manager_template_saved;
                }
                Snackbar.make(snackView, msgId, length).show();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to show when the dialog opens, so the name can be typed at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        // The button is looked up after show(), when the dialog has built its views. The null
        // check skips tinting if no positive button exists.
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positive != null) {
            positive.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));
        }

        nameInput.requestFocus();
    }

    // Helper methods
    private void saveTemplate(String name, int widgetId) {
        // Parses the stored templates, takes a new id, hands the widget's settings to moveSettings
        // under that id, and records the name under the same id. The shared id is how a template's
        // entry finds its settings. Writing the JSON back last persists the new entry; without it
        // the settings would sit under an id no template lists.
        int newId;
        String jsonConfigs = AppPreferences.getSavedConfigs(requireContext());
        ConfigStore store = ConfigStore.parse(jsonConfigs);
        newId = store.nextId();
        PhotoWidgetPrefs.moveSettings(requireContext(), widgetId, newId);
        store.addEntry(newId, name);
        AppPreferences.setSavedConfigs(requireContext(), store.toJson());
    }

    /**
     * Appends each positive, configured id of the given provider that is not already in the list.
     * The contains check makes the scan linear per id. Example: ids [0, 12, 12] with 12 configured
     * give 0 rejected, 12 added, and the second 12 logged as already present.
     */
    private void addValidWidgetIds(List<Integer> availableIds, Class<?> widgetClass) {
        AppWidgetManager manager = AppWidgetManager.getInstance(requireContext());
        int[] widgetIds = manager.getAppWidgetIds(new ComponentName(requireContext(), widgetClass));
        DebugLog.logDebug("found %s widget ids for proivder %s", widgetIds.length, widgetClass.getName());
        for (int id : widgetIds) {
            if (id > 0) {
                if (PhotoWidgetPrefs.isConfigured(requireContext(), id)) {
                    if (availableIds.contains(id)) {
                        DebugLog.logDebug("widget %s already in the list", id);
                    } else {
                        availableIds.add(id);
                        DebugLog.logDebug("widget %s valid and add to list", id);
                    }
                } else {
                    DebugLog.logDebug("widget %s is not valid", id);
                }
            } else {
                DebugLog.logDebug("widget %s is not valid", id);
            }
        }
    }

    /**
     * Provider order fixes the list order: ids of the main provider come first, then those of
     * shells 1 through 7.
     */
    private List<Integer> collectWidgetIds() {
        ArrayList<Integer> result = new ArrayList<>();
        addValidWidgetIds(result, PhotoWidget.class);
        addValidWidgetIds(result, PhotoWidgetShell1.class);
        addValidWidgetIds(result, PhotoWidgetShell2.class);
        addValidWidgetIds(result, PhotoWidgetShell3.class);
        addValidWidgetIds(result, PhotoWidgetShell4.class);
        addValidWidgetIds(result, PhotoWidgetShell5.class);
        addValidWidgetIds(result, PhotoWidgetShell6.class);
        addValidWidgetIds(result, PhotoWidgetShell7.class);
        return result;
    }
}
