/*
 * Robolectric tests of the launch screen's bundle update. Each test starts LaunchActivity,
 * advances the main looper until the screen finishes, and then checks the files under
 * GlobalValue.path, the stored version, the latest toast and the intent that was started. A server
 * from ContentServer.start() runs only in the tests that start one, and @After stops it.
 */
package com.zalsalia.app.starlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalsalia.app.starlet.activity.LaunchActivity;
import com.zalsalia.app.starlet.activity.MainActivity;
import com.zalsalia.app.starlet.activity.TestActivity;
import com.zalsalia.app.starlet.util.GlobalValue;
import com.zalsalia.app.starlet.util.SmartMethod;

import example.content.ContentServer;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	private ContentServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private LaunchActivity launch() {
		// Starting from the package's launch intent runs the activity as the launcher would;
		// setup() takes it through create, start and resume.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class, launcher);
		return c.setup().get();
	}

	private Intent nextScreen(final Activity launch) throws Exception {
		Pump.until(() -> {
			// Each check moves the main looper's clock on by 100 ms, so delayed posts and messages
			// from the update thread run before isFinishing() is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return launch.isFinishing();
		});
		return shadowOf(launch).getNextStartedActivity();
	}

	@Test
	public void newerBundleIsUnpackedAndLoginFollows() throws Exception {
		server = ContentServer.start();
		// Deleting the page first means that finding it afterwards can only come from this run's
		// unpacking.
		new File(GlobalValue.path, "login.html").delete();
		LaunchActivity launch = launch();
		assertTrue(GlobalValue.FONTSIZE >= 14);

		Intent main = nextScreen(launch);

		assertTrue(new File(GlobalValue.path, "login.html").isFile());
		assertTrue(new File(GlobalValue.path, "icon/2x/tab_activity.png").isFile());
		assertEquals("1.0.1", SmartMethod.getDataFromNative("version", "", context));
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		JSONObject data = new JSONObject(main.getStringExtra("data"));
		assertEquals("nav", data.getString("mode"));
		assertEquals("login.html", data.getString("root"));
	}

	@Test
	public void unreachableServerFailsAndLoginStillFollows() throws Exception {
		// No server is started here, so the version check fails; after the failure toast the
		// screen still moves on to MainActivity.
		Intent main = nextScreen(launch());

		assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
		// The value read back equals the default passed in, so the failed run stored no other
		// version.
		assertEquals("0.0.0", SmartMethod.getDataFromNative("version", "0.0.0", context));
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		// the same with the splash paused before the failure arrives
		LaunchActivity paused = Robolectric.buildActivity(LaunchActivity.class).create().start().resume().pause().get();
		assertEquals(MainActivity.class.getName(), nextScreen(paused).getComponent().getClassName());
	}

	@Test
	public void sameVersionDownloadsNothing() throws Exception {
		server = ContentServer.start();
		// Storing the version the server offers makes the two versions equal, so the update stops
		// before downloading, and login.html, deleted just before, stays absent.
		SmartMethod.storeOneValue("version", "1.0.1", context);
		new File(GlobalValue.path, "login.html").delete();

		Intent main = nextScreen(launch());

		assertFalse(new File(GlobalValue.path, "login.html").exists());
		assertEquals("正在努力连接", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void testActivityShowsItsInfo() {
		// The info extra is what TestActivity puts in its log text view.
		Intent intent = new Intent(context, TestActivity.class).putExtra("info", "picker failed");
		TestActivity a = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		assertEquals("picker failed", ((TextView) a.findViewById(R.id.log_text)).getText().toString());
	}
}
