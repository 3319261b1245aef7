/*
 * Polls until done returns true. Each round idles the main looper, so work posted from other
 * threads runs before done is checked. It then sleeps 10 ms, and throws AssertionError after 10
 * seconds.
 */
package com.zalsalia.app.starlet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper while worker threads finish. */
public class Pump {
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}
}
