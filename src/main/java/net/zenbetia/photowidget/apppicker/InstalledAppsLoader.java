/*
 * Loads the list of launchable installed apps on a background thread and hands it to a callback on
 * the main thread. doInBackground takes the Context passed to execute() and builds one AppInfo per
 * qualifying package. onPostExecute then passes the list to the callback.
 */
package net.zenbetia.photowidget.apppicker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsLoader extends AsyncTask<Context, Integer, List<AppInfo>> {

    private InstalledAppsCallback callback;

    public InstalledAppsLoader(InstalledAppsCallback callback) {
        this.callback = callback;
    }

    public interface InstalledAppsCallback {
        void onAppsLoaded(List<AppInfo> installedApps);
    }

    private List<AppInfo> loadInstalledApps(Context context) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        PackageManager manager = context.getPackageManager();
        for (PackageInfo packageInfo : manager.getInstalledPackages(0)) {
            // Checked for each package, so a cancel() from the dialog ends the scan early. The
            // partial list then goes to onCancelled instead of onPostExecute.
            if (isCancelled()) {
                break;
            }
            // Packages with no version name or no launch intent are left out, so only apps that
            // can be opened appear in the list.
            if (packageInfo.versionName == null) {
                continue;
            } else if (manager.getLaunchIntentForPackage(packageInfo.packageName) == null) {
                continue;
            } else {
                final AppInfo newInfo = new AppInfo();
                newInfo.label = packageInfo.applicationInfo.loadLabel(manager).toString();
                newInfo.packageName = packageInfo.packageName;
                newInfo.icon = packageInfo.applicationInfo.loadIcon(manager);
                apps.add(newInfo);
            }
        }
        return apps;
    }

    @Override
    protected List<AppInfo> doInBackground(Context... params) {
        Context c = params[0];
        if (c == null) {
            return new ArrayList<>();
        }
        return loadInstalledApps(c);
    }

    @Override
    protected void onPostExecute(List<AppInfo> apps) {
        super.onPostExecute(apps);
        callback.onAppsLoaded(apps);
    }
}
