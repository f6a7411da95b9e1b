/*
 * A Robolectric test that calls the static helpers of Trace$$ExternalSyntheticApiModelOutline0
 * with a job service, a RecyclerView and a fullscreen activity. After each call it checks the
 * target through its shadow or its getters.
 */
package androidx.tracing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.background.systemjob.SystemJobService;
import com.applovin.adview.AppLovinFullscreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForwardersTest {
    @Test
    public void eachForwarderReachesItsReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        SystemJobService service = Robolectric.buildService(SystemJobService.class).get();
        // The test expects the service's shadow to report the job as finished and a reschedule as
        // wanted after this call with true. The next call, with false, must clear the reschedule
        // flag.
        Trace$$ExternalSyntheticApiModelOutline0.m(service, null, true);
        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
        Trace$$ExternalSyntheticApiModelOutline0.m(service, null, false);
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertSame(app, Trace$$ExternalSyntheticApiModelOutline0.m(service));
        assertSame(app, Trace$$ExternalSyntheticApiModelOutline0.m_4(service));

        RecyclerView view = new RecyclerView(app);
        // The styleable array, the attribute set holding layout_width as 10dp, and the TypedArray
        // built from both are the inputs for the call below.
        int[] styleable = {android.R.attr.layout_width};
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "10dp").build();
        TypedArray array = app.obtainStyledAttributes(attrs, styleable, 0, 0);
        // Views record where their attributes came from only while this static View flag is on.
        // Without it, the map checked below would stay empty.
        ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", true);
        try {
            Trace$$ExternalSyntheticApiModelOutline0.m(view, app, styleable, attrs, array, 0, 0);
            assertTrue(view.getAttributeSourceResourceMap().containsKey(android.R.attr.layout_width));
        } finally {
            // Turns the flag off again and recycles the array even when the assertion fails, so
            // later tests in the same process start from the default.
            ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", false);
            array.recycle();
        }

        AppLovinFullscreenActivity activity = Robolectric.buildActivity(AppLovinFullscreenActivity.class).get();
        // Expects the call to return the very dispatcher the activity's window gives out.
        assertSame(activity.getWindow().getOnBackInvokedDispatcher(), Trace$$ExternalSyntheticApiModelOutline0.m(activity));
    }
}
