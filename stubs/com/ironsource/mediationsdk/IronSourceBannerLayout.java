// Stand-in for the ironSource banner view: a plain solid block of the banner's size (px = dp × density) within what its layout allows.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private BannerListener listener;
    private boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
        setBackgroundColor(0xFF606060);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    // Test hook: lets a test simulate a load failure through the banner's own listener.
    public BannerListener getBannerListener() {
        return listener;
    }

    // Tells the listener the banner loaded, unless it was destroyed by then.
    void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onBannerAdLoaded();
            }
        });
    }

    void destroy() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.getWidth() * density), widthMeasureSpec),
                resolveSize((int) (size.getHeight() * density), heightMeasureSpec));
    }
}
