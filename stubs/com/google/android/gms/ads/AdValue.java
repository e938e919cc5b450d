// Stand-in for the Google Mobile Ads SDK, whose ad service can't be reached from here.
package com.google.android.gms.ads;

/**
 * What an ad earned. The stand-in earns nothing and never makes one.
 */
public final class AdValue {

    private final long valueMicros;
    private final String currencyCode;

    private AdValue(long valueMicros, String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
