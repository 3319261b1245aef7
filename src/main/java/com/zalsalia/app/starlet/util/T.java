package com.zalsalia.app.starlet.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast manager. An instance keeps its toast showing from show() until stop(); cancel() hides it
 * because the activity was paused, and activityStopped() then tells that it should be shown again.
 */
public class T {
	private static final int REPEAT_MILLIS = 2000;
	/**
	 * Bound to the main looper, so the repeat runs there whichever thread calls show().
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final Context context;
	private Toast toast;
	private String text;
	private boolean stoppedByActivity;

	private final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			toast.show();
			// Shows the toast again every 2000 ms so it stays up until stop() removes this
			// callback.
			handler.postDelayed(this, REPEAT_MILLIS);
		}
	};

	public T(Context context) {
		this.context = context;
	}

	public void setText(String text) {
		this.text = text;
		if (toast != null) {
			toast.setText(text);
		}
	}

	public void show() {
		stoppedByActivity = false;
		if (toast == null) {
			// Made once; later text goes through setText() onto the same toast.
			toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		}
		// Removed first so repeated show() calls don't stack several reposts.
		handler.removeCallbacks(repeat);
		repeat.run();
	}

	public void stop() {
		handler.removeCallbacks(repeat);
		if (toast != null) {
			toast.cancel();
		}
	}

	public void cancel() {
		stop();
		// Set after stop(); only show() clears it again.
		stoppedByActivity = true;
	}

	public boolean activityStopped() {
		return stoppedByActivity;
	}

	/** One toast with the text, hidden after millis. */
	public static void show(Context context, String text, int millis) {
		final Toast once = Toast.makeText(context, text, Toast.LENGTH_LONG);
		once.show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Cancels after millis even if the long toast would still be showing.
				once.cancel();
			}
		}, millis);
	}

	public static void showShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
