/*
 * Hosts the app settings screen. onCreate inflates a layout, enables the action bar's up arrow
 * when an action bar exists, and adds an AppSettingsFragment into the settings container. The up
 * arrow is then handled the same way as the back key.
 */
package net.zenbetia.photowidget.settings.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import net.zenbetia.photowidget.R;

public class AppSettingsActivity extends AppCompatActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, AppSettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        setTitle(R.string.act_app_setting_title);

        // The theme may supply no action bar, in which case the up arrow is not enabled.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.settings_container, new AppSettingsFragment());
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu item reaches the superclass.
        return true;
    }
}
