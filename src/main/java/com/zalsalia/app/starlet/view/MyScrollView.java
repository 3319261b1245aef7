package com.zalsalia.app.starlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** The ScrollView around a page; it scrolls only once enable() has been called. */
public class MyScrollView extends ScrollView {
	private boolean enabled;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enable() {
		enabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Until enable(), touches pass to the children and nothing scrolls; there is no call that
		// disables it again.
		return enabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return enabled && super.onTouchEvent(ev);
	}
}
