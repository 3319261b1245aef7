/*
 * Follows the app from its launcher activity while ContentServer runs. Each screen is built with
 * setup() and waited on until it finishes or a fixed number of rounds pass. Then its WebView URL
 * is printed, and the next activity it started is followed. New toasts are printed as they appear.
 * The walk ends when a screen starts nothing, and the server is stopped even if a screen throws.
 */
package com.zalsalia.app.starlet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Toast;

import example.content.ContentServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start (README): Robolectric, as the host, launches the launcher's activity with the
 * content-server stand-in up and follows the screens it opens, printing each one's page and toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * The count of toasts already printed. It carries over between screens, since the toast list
	 * belongs to the application.
	 */
	private int toastsShown;
	private String lastToast;

	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			while (intent != null) {
				// asSubclass throws ClassCastException if the started component is not an
				// Activity.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				Activity screen = Robolectric.buildActivity(type, intent).setup().get();
				System.out.println("screen: " + screen.getClass().getSimpleName());
				printToasts();
				// At most 50 rounds, giving about 1 s of real time to worker threads and 5 s of
				// looper time to delayed messages.
				for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
					Thread.sleep(20);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					printToasts();
				}
				WebView web = (WebView) screen.findViewById(R.id.webview);
				if (web != null) {
					System.out.println("  page:  " + shadowOf(web).getLastLoadedUrl());
				}
				intent = shadowOf(screen).getNextStartedActivity();
			}
		} finally {
			server.stop();
		}
	}

	private void printToasts() {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			// The text is read from the shadow's private "text" field by reflection.
			String text = ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text");
			if (!text.equals(lastToast)) { // T repeats its toast while it shows
				System.out.println("  toast: " + text);
			}
			lastToast = text;
		}
	}
}
