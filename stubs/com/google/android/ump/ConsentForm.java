// Stand-in for the User Messaging Platform consent form: showing it obtains consent.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {
    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    /**
     * Shows nothing and obtains consent at once; the real form waits for the user's choice.
     */
    public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
        consentInformation.obtain();
        new Handler(Looper.getMainLooper()).post(() -> onDismissed.onConsentFormDismissed(null));
    }
}
