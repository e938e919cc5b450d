// Stand-in for the Google Mobile Ads SDK, whose ad service can't be reached from here.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

/**
 * An app-open ad. Every load fills with a new ad unless a test has set no fill; showing it
 * reports shown, impression, then dismissed, as when the user closes it at once.
 */
public final class AppOpenAd {

    private static final int ERROR_CODE_NO_FILL = 3;
    private static volatile boolean noFill = false;

    private FullScreenContentCallback fullScreenContentCallback;

    private AppOpenAd() {
    }

    /**
     * For tests: while set, loads fail as when the ad service has no ad to give.
     */
    public static void setNoFill(boolean noFill) {
        AppOpenAd.noFill = noFill;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            AppOpenAdLoadCallback callback) {
        boolean fail = noFill;
        // The context, request and ad unit are ignored and no network call is made; the answer
        // comes on the next main-loop turn, unlike the real SDK.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL,
                        "No ad to show for " + adUnitId, "com.google.android.gms.ads"));
            } else {
                callback.onAdLoaded(new AppOpenAd());
            }
        });
    }

    /**
     * No paid events are sent, so the listener is never called.
     */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        // Without a callback nothing happens, while the real ad still shows.
        if (callback == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(callback::onAdShowedFullScreenContent);
        handler.post(callback::onAdImpression);
        handler.post(callback::onAdDismissedFullScreenContent);
    }

    public abstract static class AppOpenAdLoadCallback {

        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
