// Stand-in for the User Messaging Platform entry point (not served here): one ConsentInformation per app; a form loads only when one is available.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        boolean available = consentInformation.isConsentFormAvailable();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (available) {
                onSuccess.onConsentFormLoadSuccess(new ConsentForm(consentInformation));
            } else {
                onFailure.onConsentFormLoadFailure(new FormError(3, "No consent form is available."));
            }
        });
    }
}
