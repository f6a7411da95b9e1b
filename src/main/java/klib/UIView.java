/*
 * Keeps views created for native code in one FrameLayout under integer tags. addView returns a tag
 * at once, while adding, removing and visibility changes all run on the UI thread. init must
 * receive the layout before any view is added.
 */
package klib;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.axmol.lib.AxmolEngine;

public class UIView
{
	private static int m_iViewTag = 1;
	private static FrameLayout m_Layout;
	private static SparseArray<View> m_Views = new SparseArray<>();

    public static void init(FrameLayout frameLayout)
    {
        m_Layout = frameLayout;
    }

	public static int addView(final View view, final ViewGroup.LayoutParams params)
	{
		// Tags start at 1 and grow by one per call; the tag is captured before posting, so the UI
		// thread stores the view under the value returned.
		final int index = m_iViewTag;
		AxmolEngine.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (params == null) {
					m_Layout.addView(view);
				} else {
					m_Layout.addView(view, params);
				}
				m_Views.put(index, view);
			}
		});
		return m_iViewTag++;
	}

	public static void removeView(final int index)
	{
		AxmolEngine.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = m_Views.get(index);
				if (view != null) {
					m_Views.remove(index);
					m_Layout.removeView(view);
				}
			}
		});
	}

	public static void setVisible(final int index, final boolean visible)
	{
		AxmolEngine.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = m_Views.get(index);
				if (view != null) {
					// GONE also frees the view's space in the layout, unlike INVISIBLE.
					view.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			}
		});
	}
}
