// Stand-in for Google's consent SDK (UMP), which no registry here serves.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent state, kept in the app's SharedPreferences so an answer holds after a restart.
 */
public final class ConsentInformation {

    private static final String PREFS = "ump_consent";
    private static final String KEY_ANSWERED = "answered";
    private static volatile boolean serviceReachable = true;

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * For tests: while unset, every info update fails as with no network.
     */
    public static void setServiceReachable(boolean reachable) {
        serviceReachable = reachable;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        boolean reachable = serviceReachable;
        // Activity and parameters are ignored and no state is fetched or changed, unlike the real
        // update.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reachable) {
                onSuccess.onConsentInfoUpdateSuccess();
            } else {
                onFailure.onConsentInfoUpdateFailure(new FormError("Consent service unreachable"));
            }
        });
    }

    public boolean canRequestAds() {
        return prefs.getBoolean(KEY_ANSWERED, false);
    }

    /**
     * Once the user has answered, the app must let them change that answer.
     */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        // Never NOT_REQUIRED here; the real status comes from the last info update, not the stored
        // answer.
        return canRequestAds()
                ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    void recordAnswer() {
        prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
