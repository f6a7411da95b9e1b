// Stand-in for the User Messaging Platform consent information (not served here): consent is required, with a form, only in the EEA debug geography.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private int consentStatus = ConsentStatus.UNKNOWN;
    private boolean formAvailable;

    ConsentInformation() {
    }

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        ConsentDebugSettings settings = params.debugSettings;
        // Decided by debug geography alone; the library locates the device, honouring debug
        // geography only on test devices.
        boolean eea = settings != null && settings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Consent once obtained stays obtained; the form stays loadable for the EEA.
            formAvailable = eea;
            if (!eea) {
                consentStatus = ConsentStatus.NOT_REQUIRED;
            } else if (consentStatus != ConsentStatus.OBTAINED) {
                consentStatus = ConsentStatus.REQUIRED;
            }
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    // Forgets consent and form, as on a fresh install.
    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
        formAvailable = false;
    }

    void obtain() {
        consentStatus = ConsentStatus.OBTAINED;
    }
}
