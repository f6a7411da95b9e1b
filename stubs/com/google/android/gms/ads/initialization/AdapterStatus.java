// Stand-in for the Google Mobile Ads adapter status: none is ever reported.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
}
