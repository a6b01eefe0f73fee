/*
 * Shows the installed-app list for an AppPickerPreference and writes the tapped app back to it.
 * Binding the dialog view shows a progress bar and starts an InstalledAppsLoader. When the loader
 * calls back, the bar is hidden and an AppListAdapter fills the list. onPause cancels a load that
 * is still running. The chosen package name is kept in selectedApp, seeded from the preference on
 * a fresh start or from saved state after recreation, and saved whenever it is non-null.
 */
package net.zenbetia.photowidget.apppicker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;

public class AppPickerDialog extends PreferenceDialogFragmentCompat implements AppListAdapter.OnAppSelectedListener, InstalledAppsLoader.InstalledAppsCallback {

    /**
     * The "key" argument is what getPreference() reads to find the owning preference.
     */
    private static final String ARG_KEY = "key";
    private static final String ARG_APP_NAME = "app.name";

    private RecyclerView appList;
    private InstalledAppsLoader loader;
    private ProgressBar loadingProgress;

    private String selectedApp = null;

    public static AppPickerDialog newInstance(String key) {
        final Bundle args = new Bundle();
        final AppPickerDialog fragment = new AppPickerDialog();
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops the loader's package loop at its next isCancelled() check. A cancelled
        // AsyncTask does not deliver onPostExecute, so onAppsLoaded is not called after the pause.
        if (loader != null && !loader.isCancelled()) {
            loader.cancel(true);
        }
    }

    @Override
    public void onAppSelected(String selectedApp) {
        DebugLog.logDebug("selected app %s", selectedApp);
        this.selectedApp = selectedApp;
        DialogPreference preference = getPreference();
        if (preference instanceof AppPickerPreference) {
            AppPickerPreference appPickerPreference = (AppPickerPreference) preference;
            // A null package returns before dismiss(), which leaves the dialog open and the
            // preference unchanged.
            if (selectedApp == null) return;
            appPickerPreference.selectApp(selectedApp);
        }
        dismiss();
    }

    @Override
    public void onAppsLoaded(List<AppInfo> installedApps) {
        Context c = getContext();
        // A null context means the fragment is no longer attached, so the result is dropped
        // instead of touching detached views.
        if (c == null) {
            return;
        }
        loadingProgress.setVisibility(View.GONE);

        AppListAdapter adapter = new AppListAdapter(installedApps, this);
        appList.setLayoutManager(new LinearLayoutManager(c, LinearLayoutManager.VERTICAL, false));
        appList.setAdapter(adapter);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        DebugLog.logDebug("onBindDialogView()");
        loadingProgress = view.findViewById(R.id.loadingProgress);
        loadingProgress.setVisibility(View.VISIBLE);
        appList = view.findViewById(R.id.appList);

        // A fresh loader is started on each bind, and requireContext() throws if the fragment is
        // detached.
        loader = new InstalledAppsLoader(this);
        loader.execute(requireContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logDebug("onCreate()");
        // On a fresh start the current value comes from the preference. After recreation it comes
        // from the Bundle written by onSaveInstanceState, and an absent key leaves selectedApp
        // null.
        if (savedInstanceState == null) {
            DialogPreference p = getPreference();
            if (p instanceof AppPickerPreference) {
                AppPickerPreference appPickerPreference = (AppPickerPreference) p;
                selectedApp = appPickerPreference.getSelectedApp();
                DebugLog.logDebug("new start and app name is %s", selectedApp);
            }
        } else {
            if (savedInstanceState.containsKey(ARG_APP_NAME)) {
                selectedApp = savedInstanceState.getString(ARG_APP_NAME);
                DebugLog.logDebug("restore app name to %s", selectedApp);
            } else {
                DebugLog.logDebug("restore app name failed for missing key %s", ARG_APP_NAME);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DebugLog.logDebug("onSaveInstanceState selectedColor:%s", selectedApp);
        super.onSaveInstanceState(outState);
        if (selectedApp != null) {
            outState.putString(ARG_APP_NAME, selectedApp);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        DebugLog.logDebug("onDialogClosed() positiveResult:%s App:%s", positiveResult, selectedApp);
    }
}
