// Stand-in for the Google Mobile Ads SDK, whose ad service can't be reached from here.
package com.google.android.gms.ads.initialization;

/**
 * The state of the SDK's ad networks after its start. The stand-in has none to report.
 */
public interface InitializationStatus {
}
