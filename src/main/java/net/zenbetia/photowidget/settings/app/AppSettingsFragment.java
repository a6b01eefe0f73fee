/*
 * Builds the app settings screen from an XML resource and wires behaviour onto preferences found
 * by their string-resource keys. Each lookup is null-checked, so a key missing from the XML just
 * leaves that row without behaviour. Clicks open the bundled user or privacy document in
 * HtmlDocActivity, send a plain-text share message through a chooser, or open the app's store
 * listing. The version row gets a fixed summary. Every click listener returns true, which marks
 * the click as handled.
 */
package net.zenbetia.photowidget.settings.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.activities.HtmlDocActivity;

public class AppSettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.app_settings, s);

        // Categories drop the reserved icon indent, so their titles line up with rows that have no
        // icon.
        Preference pCatAnalytics = (PreferenceCategory) findPreference(getString(R.string.category_analytics));
        if (pCatAnalytics != null) {
            pCatAnalytics.setIconSpaceReserved(false);
        }

        Preference pCatLegal = (PreferenceCategory) findPreference(getString(R.string.category_legal));
        if (pCatLegal != null) {
            pCatLegal.setIconSpaceReserved(false);
        }

        Preference pCatAbout = (PreferenceCategory) findPreference(getString(R.string.category_about));
        if (pCatAbout != null) {
            pCatAbout.setIconSpaceReserved(false);
        }

        Preference pUserAgreement = findPreference(getString(R.string.pref_user_agreement));
        if (pUserAgreement != null) {
            pUserAgreement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The raw resource id selects which bundled document the activity shows.
                    startActivity(HtmlDocActivity.createIntent(requireContext(), R.raw.user));
                    return true;
                }
            });
        }
        Preference pPrivacyAgreement = findPreference(getString(R.string.pref_privacy_agreement));
        if (pPrivacyAgreement != null) {
            pPrivacyAgreement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(HtmlDocActivity.createIntent(requireContext(), R.raw.privacy));
                    return true;
                }
            });
        }
        Preference pShareApp = findPreference(getString(R.string.pref_share_app));
        if (pShareApp != null) {
            pShareApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Any failure while building or starting the share chooser is swallowed, so
                    // the click still reports as handled and nothing opens.
                    try {
                        Intent msg = new Intent(Intent.ACTION_SEND);
                        msg.setType("text/plain");
                        msg.putExtra(Intent.EXTRA_SUBJECT, requireContext().getString(R.string.app_name));
                        // The message body is a blank line, the promo text, a blank line, and then
                        // the store link.
                        String body = "\n" + requireContext().getString(R.string.app_pref_share_app_promo) + "\n\n";
                        msg.putExtra(Intent.EXTRA_TEXT, body + "https://play.google.com/store/apps/details?id=net.example.photowidget\n\n");
                        // The chooser asks the user to pick a target app on every share.
                        startActivity(Intent.createChooser(msg, requireContext().getString(R.string.app_pref_share_app_popup_title)));
                    } catch (Exception e) {
                        //Ignore
                    }
                    return true;
                }
            });
        }

        Preference pRateApp = findPreference(getString(R.string.pref_rate_app));
        if (pRateApp != null) {
            pRateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // The store URI is built from this package's own name, so it follows the
                        // installed package id.
                        Uri uri = Uri.parse("market://details?id=" + requireContext().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // These flags open the store as a new document task that leaves no history
                        // entry, so Back returns to this screen.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        startActivity(goToMarket);
                    } catch (Exception e) {
                        // When starting the market URI throws, for example because no app handles
                        // it, this falls back to opening the store's web page.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + requireContext().getPackageName())));
                    }
                    return true;
                }
            });
        }

        Preference pVersion = findPreference(getString(R.string.app_pref_version));
        if (pVersion != null) {
            pVersion.setSummaryProvider(new Preference.SummaryProvider<Preference>() {
                @Override
                public CharSequence provideSummary(Preference preference) {
                    // The version summary is a fixed string and is not read from the package info.
                    return "1.6.4";
                }
            });
        }
    }
}
