// Stand-in for the ironSource integration check: there are no adapters to check, so it only logs.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "validateIntegration: stand-in SDK, no adapters to check");
    }
}
