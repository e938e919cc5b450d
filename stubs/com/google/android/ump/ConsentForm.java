// Stand-in for Google's consent SDK (UMP), which no registry here serves.
package com.google.android.ump;

import androidx.annotation.Nullable;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /**
         * Called with null when the form closed normally.
         */
        void onConsentFormDismissed(@Nullable FormError formError);
    }
}
