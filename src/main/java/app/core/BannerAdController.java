/*
 * Finds the activity's AdView by id, makes it visible and loads one banner request into it; the
 * AdViewListener attached here then shows or hides that same view through this controller's adView
 * field.
 */
package app.core;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads a banner ad into the activity's AdView.
 */
public class BannerAdController {
    public Activity activity;
    public int adViewId;
    public AdView adView;

    public BannerAdController(Activity activity, int adViewId) {
            this.activity = activity;

        this.adViewId = adViewId;

        adView = activity.findViewById(adViewId);
        adView.setVisibility(View.VISIBLE);

        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdViewListener(this));
    }

}
