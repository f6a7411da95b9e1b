/*
 * Static helpers that each forward one call on the object passed in: finishing a job, reading the
 * application or its context from a job service, saving styleable attribute data on a
 * RecyclerView, and getting an activity's back-invoked dispatcher. They share no state and can be
 * called in any order.
 */
package androidx.tracing;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.window.OnBackInvokedDispatcher;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.applovin.adview.AppLovinFullscreenActivity;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Forwards to jobFinished, passing the reschedule flag straight through.
     */
    public static /* synthetic */ void m(SystemJobService systemJobService, JobParameters jobParameters, boolean wantsReschedule) {
        systemJobService.jobFinished(jobParameters, wantsReschedule);
    }

    /**
     * Returns the Application object itself, unlike m_4 below, which asks for the application
     * context.
     */
    public static /* bridge */ /* synthetic */ Application m(SystemJobService systemJobService) {
        return systemJobService.getApplication();
    }

    /**
     * All six arguments reach the view unchanged and in the same order.
     */
    public static /* synthetic */ void m(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        recyclerView.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    /**
     * This takes the same single parameter as the overload above, and Java overloads cannot differ
     * only by return type, so it needs a different name.
     */
    public static /* bridge */ /* synthetic */ Context m_4(SystemJobService systemJobService) {
        return systemJobService.getApplicationContext();
    }

    /**
     * Only reads the dispatcher; no callback is registered on it here.
     */
    public static /* bridge */ /* synthetic */ OnBackInvokedDispatcher m(AppLovinFullscreenActivity appLovinFullscreenActivity) {
        return appLovinFullscreenActivity.getOnBackInvokedDispatcher();
    }
}
