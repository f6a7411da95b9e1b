// Stand-in for the Google Mobile Ads load error: an AdError with the response info (null when nothing served).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, AdError cause, ResponseInfo responseInfo) {
        super(code, message, cause);
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
