package com.zalsalia.app.starlet.customer;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

import com.zalsalia.app.starlet.listener.ViewSizeChangeHandler;

/**
 * The tab host of the tab screen; it tells its size-change listener when the screen grows or
 * shrinks, as it does while the keyboard is shown.
 */
public class TabFragmentHost extends FragmentTabHost {
	private ViewSizeChangeHandler sizeChangeListener;

	public TabFragmentHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSizeChangeListener(ViewSizeChangeHandler listener) {
		sizeChangeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Skips the first layout (oldh is 0) and width-only changes; arg1 says whether the height
		// grew or shrank, and the message is handled on the listener's handler.
		if (sizeChangeListener != null && oldh != 0 && h != oldh) {
			sizeChangeListener.getHandler().obtainMessage(ViewSizeChangeHandler.MSG_RESIZE,
					h > oldh ? ViewSizeChangeHandler.BIGGER : ViewSizeChangeHandler.SMALLER, 0)
					.sendToTarget();
		}
	}
}
