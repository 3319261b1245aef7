/*
 * Static helpers that set activity transitions: a page being opened slides in from the right over
 * a still page, and a page being left slides out to the right.
 */
package com.zalsalia.app.starlet.style;

import android.app.Activity;

import com.zalsalia.app.starlet.R;

public class LaunchSytle {
	// nextPage Launch animation;
	public static void nextPageAnim(Activity activity) {
		activity.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}

	public static void lastPageAnima(Activity activity) {

		activity.overridePendingTransition(0, R.anim.base_slide_right_out);

	}
}
