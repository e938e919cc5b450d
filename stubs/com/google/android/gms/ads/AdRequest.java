// Stand-in for the Google Mobile Ads SDK, whose ad service can't be reached from here.
package com.google.android.gms.ads;

/**
 * A request for one ad. The stand-in's ads carry no targeting, so it holds nothing.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
