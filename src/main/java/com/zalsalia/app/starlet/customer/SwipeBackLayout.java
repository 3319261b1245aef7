package com.zalsalia.app.starlet.customer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's content; a drag to the right that starts at the left edge slides the content
 * along, and past a third of the width finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
	private static final int EDGE_DP = 24;

	private Activity activity;
	private View content;
	private float downX;

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Puts the activity's content inside this layout. */
	public void attachToActivity(Activity activity) {
		// Decor's first child is moved inside this layout, so the activity's content view must be
		// set before this call.
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	private boolean fromEdge() {
		// Only a press within 24dp of the left edge starts a swipe, e.g. within 72 px at density
		// 3.
		return downX < EDGE_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			return false;
		}
		// Takes the gesture from the children only for a rightward move that began at the edge.
		return ev.getAction() == MotionEvent.ACTION_MOVE && fromEdge() && ev.getX() > downX;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Clamped at 0 so the content never slides to the left.
		float dx = Math.max(0, ev.getX() - downX);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			return fromEdge();
		case MotionEvent.ACTION_MOVE:
			content.setTranslationX(dx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Integer division: a 1080 px wide layout finishes the activity once the drag passes
			// 360 px.
			if (dx > getWidth() / 3) {
				content.setTranslationX(getWidth());
				activity.finish();
			} else {
				content.setTranslationX(0);
			}
			break;
		}
		return true;
	}
}
