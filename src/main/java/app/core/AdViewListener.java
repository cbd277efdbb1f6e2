package app.core;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the banner's AdView on z() and hides it when loading fails.
 */
public class AdViewListener extends AdListener {

    public final BannerAdController host;

    @Override
    public void B() { }

    @Override
    public void f() { }

    @Override
    public void y() { }

    @Override
    public void z() {
        host.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int code) {
        host.adView.setVisibility(View.GONE);
    }

    public AdViewListener(BannerAdController controller) {
        host = controller;
    }
}
