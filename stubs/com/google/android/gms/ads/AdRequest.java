// Stand-in for the ads SDK's AdRequest and its Builder (play-services-ads is not served here).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
