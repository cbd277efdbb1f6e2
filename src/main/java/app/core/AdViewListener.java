package app.core;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the banner's AdView when an ad has loaded and hides it when loading fails.
 */
public class AdViewListener extends AdListener {

    public final BannerAdController host;

    @Override
    public void onAdOpened() { }

    @Override
    public void onAdClosed() { }

    @Override
    public void onAdClicked() { }

    /**
     * Shown again on each successful load, including after an earlier failure hid it.
     */
    @Override
    public void onAdLoaded() {
        host.adView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so a failed banner gives up its layout space.
     */
    @Override
    public void onAdFailedToLoad(int code) {
        host.adView.setVisibility(View.GONE);
    }

    public AdViewListener(BannerAdController controller) {
        host = controller;
    }
}
