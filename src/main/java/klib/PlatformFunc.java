package klib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import klib.other.Tools;

import org.axmol.lib.AxmolEngine;

public class PlatformFunc {
	private static int s_CutoutLeft = 0;
	private static int s_CutoutRight = 0;

	/**
	 * Tools.isDebug caches its answer, so a change to the debuggable flag is not seen until that
	 * cache is reset.
	 */
	public static boolean isDebug() {
		return Tools.isDebug();
	}

	/**
	 * Reads and keeps the window's display cutout safe insets; a window without a cutout keeps
	 * zeros.
	 */
	public static void getCutout() {
		// Reset first so an API level below P, a missing cutout or unattached insets leave zeros
		// rather than the last values.
		s_CutoutLeft = 0;
		s_CutoutRight = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Root insets are null until the decor view is attached, which the null check covers.
			WindowInsets insets = AxmolEngine.getActivity().getWindow().getDecorView().getRootWindowInsets();
			DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
			if (cutout != null) {
				s_CutoutLeft = cutout.getSafeInsetLeft();
				s_CutoutRight = cutout.getSafeInsetRight();
			}
		}
	}

	/** The display width in pixels less the kept left and right cutout insets. */
	public static int getScreenWidth() {
		Activity activity = AxmolEngine.getActivity();
		// For example, 2400 px wide with insets of 80 and 80 gives 2240.
		return activity.getResources().getDisplayMetrics().widthPixels - s_CutoutLeft - s_CutoutRight;
	}

	public static float getDensity() {
		return AxmolEngine.getActivity().getResources().getDisplayMetrics().density;
	}
}
