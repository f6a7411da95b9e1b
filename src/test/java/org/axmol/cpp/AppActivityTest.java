/*
 * Starts AppActivity through Robolectric's full lifecycle. It checks that the engine's
 * ResizeLayout is the first child of the content view and that AxmolEngine reports this activity.
 * It also checks that a view added through UIView lands in that layout once the main looper has
 * run.
 */
package org.axmol.cpp;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import klib.UIView;

import org.axmol.lib.AxmolEngine;
import org.axmol.lib.ResizeLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android launches it: README's start command runs this test. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startsWithTheEngineLayoutAndPlacesNativeViewsInIt() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ResizeLayout layout = AxmolEngine.getLayout();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // android.R.id.content is the window's content frame, and its first child must be the
        // engine layout.
        assertSame(layout, content.getChildAt(0));
        assertSame(activity, AxmolEngine.getActivity());

        View view = new View(activity);
        UIView.addView(view, null);
        // UIView.addView posts its work to the main thread, so the parent is set only after the
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(layout, view.getParent());
    }
}
