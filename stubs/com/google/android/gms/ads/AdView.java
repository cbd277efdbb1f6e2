// Stand-in for the ads SDK's AdView (play-services-ads is not served here): a plain view that
// shows a solid placeholder with the word "Ad" and reports each load as loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdListener adListener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(90, 90, 160));
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Reports the banner as loaded on the main thread, after the caller has set its listener. */
    public void loadAd(AdRequest request) {
        post(() -> {
            if (adListener != null) adListener.onAdLoaded();
        });
    }
}
