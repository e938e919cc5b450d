// Stand-in for Google's consent SDK (UMP), which no registry here serves.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Consent forms as one plain dialog whose one button records the user's answer.
 */
public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    /**
     * The app's one consent state. It lives in SharedPreferences, so each call sees the same.
     */
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    /**
     * Every user counts as one whose law asks for consent: the form shows until it is answered.
     */
    public static void loadAndShowConsentFormIfRequired(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // The real call decides from the last info update; this one reads only the stored answer.
        if (getConsentInformation(activity).canRequestAds()) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
            return;
        }
        showForm(activity, listener);
    }

    public static void showPrivacyOptionsForm(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        showForm(activity, listener);
    }

    private static void showForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // The listener always gets null here, so no form error ever reaches the app.
        new AlertDialog.Builder(activity)
                .setMessage("This app shows ads. Do you agree to ads that may use your data?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> getConsentInformation(activity).recordAnswer())
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }
}
