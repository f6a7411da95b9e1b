// Stand-in for the Axmol engine's Java side (the engine and the C++ game are not rebuilt here):
// it keeps the running activity and its layout, and hands activity results to the listeners.
package org.axmol.lib;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class AxmolEngine {
    private static Activity s_Activity;
    private static ResizeLayout s_Layout;
    private static final List<PreferenceManager.OnActivityResultListener> s_ResultListeners = new ArrayList<>();

    static void init(Activity activity, ResizeLayout layout) {
        s_Activity = activity;
        s_Layout = layout;
    }

    public static Activity getActivity() {
        return s_Activity;
    }

    public static ResizeLayout getLayout() {
        return s_Layout;
    }

    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        s_ResultListeners.add(listener);
    }

    static void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        for (PreferenceManager.OnActivityResultListener listener : new ArrayList<>(s_ResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
