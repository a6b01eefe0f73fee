package net.zenbetia.photowidget.adviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;

/**
 * this is preference which shows native ad inside a preference screen
 * used as separator between settings options, be careful to not insert too much ads
 */

public class NativeAdPreference extends Preference {

    /**
     * Null until setNativeAd supplies an ad. While it is null, binding leaves the default layout
     * as inflated.
     */
    private UnifiedNativeAd nativeAd;

    public NativeAdPreference(Context context) {
        super(context, null);
    }

    public NativeAdPreference(Context context, AttributeSet attrs) {
        // The two-argument form uses dialogPreferenceStyle as its default style attribute.
        super(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public NativeAdPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    public NativeAdPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Registers every asset view with the ad view, fills them, then hands the ad to the ad view. An
     * optional asset that is null hides its view with INVISIBLE, so the layout keeps its space.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_title));
        adView.setBodyView(adView.findViewById(R.id.ad_subtitle));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            // Unlike the other assets, the icon uses GONE, so neighbouring views close the gap.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // The ad is handed over once its asset views are registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // here we must inflate the view once we already added it
        DebugLog.logDebug("onBindViewHolder()");
        super.onBindViewHolder(holder);
        if (nativeAd == null)
            return; // ad data is not loaded
        // The row holds an ad rather than a setting, so it is made non-clickable.
        holder.itemView.setClickable(false);
        // now lets find base view and then inflate inner ads as layout file
        final FrameLayout frameLayout = holder.itemView.findViewById(R.id.fl_adplaceholder);
        final ProgressBar progressBar = holder.itemView.findViewById(R.id.fl_adProgress);
        if (frameLayout != null) {
            // the frame layout exists so we can add ad view
            final UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) LayoutInflater.from(holder.itemView.getContext())
                    .inflate(R.layout.preference_native_ad_view, (ViewGroup) holder.itemView, false); // inflate a new view from that layout
            populateAdView(nativeAd, nativeAdView);
            // Rows are rebound and recycled. Clearing first keeps a previous ad view from piling
            // up with the new one.
            frameLayout.removeAllViews();
            frameLayout.addView(nativeAdView);
            // The progress indicator is hidden only after an ad view is added. With no ad it stays
            // visible.
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        } else {
            DebugLog.logError("can't find ad placeholder view");
        }
    }

    /**
     * A null ad makes later binds return early and leave the placeholder unfilled.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        notifyChanged();
    }
}
