/*
 * Runs the app's start screen: onCreate shows or hides hint cards from one-time device checks
 * (memory and lite apps, manufacturer, launcher pin support, install location) and wires the
 * buttons. The text tutorial card's open or closed state lives only in AppPreferences: the toggle
 * flips the stored flag and updateTutorialCard redraws the card from it. Seven video buttons share
 * one listener that launches the player with each button's tag. onResume rechecks battery
 * optimization so the power tip follows changes the user makes in the settings that
 * btnOpenPowerSettings opens.
 */
package net.zenbetia.photowidget.activities;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.zenbetia.photowidget.AnalyticsLogger;
import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.Utils;
import net.zenbetia.photowidget.settings.app.AppPreferences;
import net.zenbetia.photowidget.settings.app.AppSettingsActivity;
import net.zenbetia.photowidget.settings.manager.ConfigManagerActivity;
import net.zenbetia.photowidget.widgets.PhotoWidget;
import net.zenbetia.photowidget.widgets.PinnedPhotoWidgetReceiver;
import net.zenbetia.photowidget.youtube.PlayerViewDemoActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared by videoButton0 to videoButton6; the video code is the String tag set on each button,
     * and a view with no String tag does nothing.
     */
    private final View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof String){
                final String videoCode = (String)v.getTag();
                startActivity(PlayerViewDemoActivity.createIntent(MainActivity.this,videoCode));
                AnalyticsLogger.logVideoTutorialTap(MainActivity.this,videoCode);
            }
        }
    };

    /**
     * Rechecks pin support before asking the launcher and shows a toast instead when pinning is
     * unavailable. The PendingIntent from PinnedPhotoWidgetReceiver is passed as the callback for
     * the pin request.
     */
    private void requestPinWidget(Context context)
    {
        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
        ComponentName componentName = new ComponentName(context, PhotoWidget.class);
        if (!isPinWidgetSupported())
        {
            Toast.makeText(this,getString(R.string.error_widget_pinning_not_supported_by_launcher),Toast.LENGTH_SHORT).show();
            return;
        }
        appWidgetManager.requestPinAppWidget(componentName,null, PinnedPhotoWidgetReceiver.createPendingIntent(context));
    }

    /**
     * The conditions short-circuit in order, so isRequestPinAppWidgetSupported, which needs API 26
     * (O), is called only on O or later. A true result from Utils.hasMiuiAutoStart also turns
     * pinning off.
     */
    private boolean isPinWidgetSupported()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                getSystemService(AppWidgetManager.class).isRequestPinAppWidgetSupported() &&
                !Utils.hasMiuiAutoStart(this);
    }

    /**
     * True when total memory is at most 2048 MB or Utils.hasLiteGoogleApps is true. Any exception is
     * logged and yields false, which keeps the missingWidget card hidden.
     */
    private boolean isLowRamDevice()
    {
        try {
            ActivityManager m = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            m.getMemoryInfo(mi);
            // The long literal keeps the product from overflowing: 2048L * 1024 * 1024 is
            // 2147483648 bytes, while the same product in int arithmetic would wrap to
            // -2147483648.
            if (mi.totalMem <= 2048L * 1024 * 1024)
                return true;
            else
                return Utils.hasLiteGoogleApps(this);
        }
        catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logInternalError(this,"error_low_ram_check",e.getMessage(),"");
            return false;
        }
    }

    /**
     * True only when the manufacturer is "oppo" or "realme", ignoring case, on O or later. A null
     * manufacturer gives false.
     */
    private boolean isOppoOrRealmeDevice()
    {
        String manufacturer = Build.MANUFACTURER;
        DebugLog.logDebug("device maker is %s and brand %s",manufacturer,Build.BRAND);
        if (manufacturer == null)
            return false;
        return (manufacturer.equalsIgnoreCase("oppo") || manufacturer.equalsIgnoreCase("realme")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private void updatePowerTipVisibility()
    {
        findViewById(R.id.powerManagementTipCard).setVisibility(Utils.isBatteryOptimizationEnabled(this) ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the stored flag: when visible the card shows with expand_less, otherwise it is GONE
     * and the button shows expand_more.
     */
    private void updateTutorialCard()
    {
        final ImageButton button = findViewById(R.id.txtCardShowHideButton);
        final View v = findViewById(R.id.txtTextTutorial);
        int drawableResId;
        int visibility;
        if (AppPreferences.getTextTutorialVisibleOnStart(this))
        {
            drawableResId = R.drawable.expand_less;
            visibility = View.VISIBLE;
        }
        else {
            visibility = View.GONE;
            drawableResId = R.drawable.expand_more;
        }
        button.setImageResource(drawableResId);
        v.setVisibility(visibility);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.app_name);
        findViewById(R.id.btnOpenPowerSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openBatterySettings(MainActivity.this);
            }
        });
        // Both device checks run once per creation of the activity, not again on resume.
        findViewById(R.id.missingWidget).setVisibility(isLowRamDevice() ? View.VISIBLE : View.GONE);
        findViewById(R.id.oppoMultipleWidgets).setVisibility(isOppoOrRealmeDevice() ? View.VISIBLE : View.GONE);
        updateTutorialCard();
        // toggles text tutorial card visibility
        findViewById(R.id.txtCardShowHideButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the inverted flag first, so updateTutorialCard reads the new value and
                // the preference stays the only record of the state.
                AppPreferences.setTextTutorialVisibleOnStart(MainActivity.this,!AppPreferences.getTextTutorialVisibleOnStart(MainActivity.this));
                updateTutorialCard();
            }
        });
        findViewById(R.id.videoButton0).setOnClickListener(videoClickListener);
        findViewById(R.id.videoButton1).setOnClickListener(videoClickListener);
        findViewById(R.id.videoButton2).setOnClickListener(videoClickListener);
        findViewById(R.id.videoButton3).setOnClickListener(videoClickListener);
        findViewById(R.id.videoButton4).setOnClickListener(videoClickListener);
        findViewById(R.id.videoButton5).setOnClickListener(videoClickListener);
        findViewById(R.id.videoButton6).setOnClickListener(videoClickListener);
        // Uses the same check as requestPinWidget; the version guard in onClick keeps the API 26
        // pin call behind an explicit O check.
        findViewById(R.id.fabPinWidget).setVisibility(isPinWidgetSupported() ? View.VISIBLE : View.GONE);
        findViewById(R.id.fabPinWidget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    requestPinWidget(MainActivity.this);
            }
        });
        // When installed on external storage, a long toast and an analytics event are raised once
        // per creation.
        if (Utils.isOnExternalStorage(this))
        {
            DebugLog.logError("the app is installed on SD card you will not find widget in the list.");
            Toast.makeText(this, R.string.act_main_error_install_on_sd_card,Toast.LENGTH_LONG).show();
            AnalyticsLogger.logInternalError(this,"error_install_on_sd_card","","");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_main_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Handles only appSettings and widgetManager by starting their activities; any other item
        // goes to the superclass.
        if (item.getItemId() == R.id.appSettings)
            intent = AppSettingsActivity.newIntent(this);
        else
        if (item.getItemId() == R.id.widgetManager)
            intent = ConfigManagerActivity.createIntent(this,false);
        else
            return super.onOptionsItemSelected(item);
        startActivity(intent);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so coming back from battery settings updates the
        // tip.
        updatePowerTipVisibility();
    }
}
