/*
 * Hosts two pages in a ViewPager2, active widgets at position 0 and saved templates at position 1,
 * with a bottom navigation bar that follows the pager both ways. A tab tap moves the pager, and a
 * swipe updates the title and the checked tab. The selection-mode flag comes from the launch
 * intent and is kept in a ConfigViewModel so it outlives re-creation; in that mode the action bar
 * shows a subtitle. The result stays canceled unless finishWithWidgetId returns OK with a widget
 * id.
 */
package net.zenbetia.photowidget.settings.manager;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.settings.manager.adapter.ConfigPagerAdapter;
import net.zenbetia.photowidget.settings.manager.fragments.ConfigDetailsDialog;

public class ConfigManagerActivity extends AppCompatActivity {
    /**
     * With selectionMode true the activity shows its subtitle, and a finishWithWidgetId call hands
     * the chosen widget id back to the caller.
     */
    public static Intent createIntent(Context context, boolean selectionMode) {
        Intent intent = new Intent(context, ConfigManagerActivity.class);
        intent.putExtra(MODE_KEY, selectionMode);
        return intent;
    }

    /**
     * The same key is written by createIntent and read in onCreate.
     */
    private static final String MODE_KEY = "selection.mode";

    private BottomNavigationView bottomNav;
    private ViewPager2 viewPager;
    private ConfigViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(ConfigViewModel.class);
        // The flag is read only on first creation; after re-creation the ViewModel from the same
        // provider still holds it, so the intent is not read again.
        if (savedInstanceState == null) {
            // selection mode comes from the launching intent
            viewModel.setSelectionMode(getIntent().getBooleanExtra(MODE_KEY, false));
        }

        setContentView(R.layout.config_manager);

        bottomNav = findViewById(R.id.bottomNav);
        // The listener refers to viewPager before it is assigned, which works because it only runs
        // on user taps, after onCreate has finished.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.pageSaved) {
                    // The indices follow the page order of ConfigPagerAdapter: saved templates at
                    // 1, active widgets at 0.
                    viewPager.setCurrentItem(1, true);
                    return true;
                } else if (item.getItemId() == R.id.pageActive) {
                    viewPager.setCurrentItem(0, true);
                    return true;
                }
                return false;
            }
        });

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new ConfigPagerAdapter(this));
        // Keeps the title and the checked tab in step when the user swipes. Positions other than 0
        // and 1 change nothing.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        setTitle(R.string.act_config_manager_active_widgets);
                        bottomNav.getMenu().findItem(R.id.pageActive).setChecked(true);
                        break;
                    case 1:
                        setTitle(R.string.act_config_manager_saved_templates);
                        bottomNav.getMenu().findItem(R.id.pageSaved).setChecked(true);
                        break;
                }
            }
        });

        // Canceled is the default, so leaving by back or without a choice reports no selection.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActionBar bar = getSupportActionBar();
        if (bar != null && viewModel.isSelectionMode()) {
            bar.setSubtitle(getString(R.string.act_config_manager_subtitle));
        }

        // sync the current page with the selected tab
        if (bottomNav.getSelectedItemId() == R.id.pageSaved) {
            viewPager.setCurrentItem(1, false);
        } else if (bottomNav.getSelectedItemId() == R.id.pageActive) {
            viewPager.setCurrentItem(0, false);
        }
    }

    // finish activity reporting that selection was successfully done.
    public void finishWithWidgetId(int widgetId) {
        Intent resultIntent = new Intent();
        // The chosen id goes under the standard app widget id extra.
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        setResult(RESULT_OK, resultIntent);
        finish();
    }

    // show details
    public void showDetailsDialog(int widgetId) {
        FragmentManager fragManager = getSupportFragmentManager();
        // The tag names the dialog in the fragment manager.
        ConfigDetailsDialog.newInstance(widgetId).show(fragManager, "ConfigDetailsDialogFragment");
    }
}
