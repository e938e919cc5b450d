// Stand-in for the Google Mobile Ads SDK, whose ad service can't be reached from here.
package com.google.android.gms.ads;

/**
 * What an ad earned. The stand-in earns nothing, so none is ever made.
 */
public interface AdValue {

    long getValueMicros();

    String getCurrencyCode();
}
