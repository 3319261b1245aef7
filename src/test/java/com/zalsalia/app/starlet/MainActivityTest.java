/*
 * Robolectric tests of MainActivity, driven only by the JSON string in its data extra. Nav mode
 * loads one page in the WebView, tab mode builds a tab for each usable item, and data the activity
 * can't use falls back to five fixed tabs. Further tests send the tab-bar and login broadcasts,
 * change the tab host's height and press back. Tabs are found by the tags tag0, tag1 and so on
 * through Robolectric's TabHost shadow.
 */
package com.zalsalia.app.starlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalsalia.app.starlet.activity.MainActivity;
import com.zalsalia.app.starlet.fragment.BaseSubFragHasNag;
import com.zalsalia.app.starlet.fragment.BaseSubFragNoNag;
import com.zalsalia.app.starlet.fragment.OActivityFrag;
import com.zalsalia.app.starlet.fragment.ODiscorverFrag;
import com.zalsalia.app.starlet.fragment.OMyCenterFrag;
import com.zalsalia.app.starlet.fragment.OPublishFrag;
import com.zalsalia.app.starlet.util.GlobalValue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private MainActivity start(String data) {
		Intent intent = new Intent(context, MainActivity.class);
		// A null data leaves the extra out entirely, which is one of the inputs the fallback test
		// needs.
		if (data != null) {
			intent.putExtra("data", data);
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * A nav-mode tab item whose tabbarItem supplies the label and the icon.
	 */
	static JSONObject item(String title, JSONObject root) throws Exception {
		return new JSONObject().put("mode", "nav").put("root", root)
				.put("tabbarItem", new JSONObject().put("title", title).put("icon", "tab_activity.png"));
	}

	/** Robolectric's TabHost keeps the tab specs and their indicators itself. */
	private int tabCount(MainActivity main) {
		int n = 0;
		// Stops at the first missing tag, so only consecutive tags are counted: with tag0 and tag2
		// but no tag1, the loop ends at tag1 and returns 1.
		while (shadowOf(main.mTabHost).getSpecByTag("tag" + n) != null) {
			n++;
		}
		return n;
	}

	private TextView label(MainActivity main, String tag) {
		View indicator = shadowOf(shadowOf(main.mTabHost).getSpecByTag(tag)).getIndicatorAsView();
		return (TextView) indicator.findViewById(R.id.textView1);
	}

	private Fragment open(MainActivity main, String tag) {
		main.mTabHost.setCurrentTabByTag(tag);
		// Switching tabs queues a fragment transaction; executing it and idling the looper makes
		// the tab's fragment findable by its tag.
		main.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void navModeLoadsTheRootPage() {
		MainActivity main = start("{\"mode\":\"nav\",\"root\":\"login.html\"}");
		WebView web = (WebView) main.findViewById(R.id.webview);
		assertEquals(GlobalValue.URL_PREFIX + "login.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("LogClient", shadowOf(web).getWebViewClient().getClass().getSimpleName());
		assertNotNull(shadowOf(web).getWebChromeClient());
	}

	@Test
	public void navRootWithoutUrlLeavesThePageEmpty() {
		MainActivity main = start("{\"mode\":\"nav\",\"root\":{}}");
		// The root here is an object with no url, so no URL is loaded at all.
		assertNull(shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void tabModeMakesOneTabPerItem() throws Exception {
		JSONObject segmented = new JSONObject().put("segment",
				new JSONArray().put(new JSONObject().put("title", "A").put("url", "a.html")));
		JSONArray items = new JSONArray()
				.put(item("首页", new JSONObject().put("url", "home.html")))
				.put(item("坏", new JSONObject().put("segment", "not an array")))
				.put(item("分段", segmented));
		// The items are a url root, a segment that is a string instead of an array, and a real
		// segment list.
		MainActivity main = start(new JSONObject().put("mode", "tab").put("items", items).toString());

		// the bad second item is skipped; the others keep their index-based tags
		assertEquals(1, tabCount(main));
		assertNull(shadowOf(main.mTabHost).getSpecByTag("tag1"));
		TextView label = label(main, "tag0");
		assertEquals("首页", label.getText().toString());
		// Index 1 of the compound drawables is the top one, where the item's icon is placed.
		assertNotNull(label.getCompoundDrawables()[1]);
		Fragment first = open(main, "tag0");
		assertEquals(BaseSubFragNoNag.class, first.getClass());
		// The tab fragment receives its root as a JSON string under the data argument.
		assertEquals("home.html", new JSONObject(first.getArguments().getString("data")).getString("url"));
		assertEquals(BaseSubFragHasNag.class, open(main, "tag2").getClass());
	}

	@Test
	public void dataItCanNotHandleGivesTheFiveFixedTabsThatEachOpen() throws Exception {
		JSONObject noTabbarItem = new JSONObject().put("mode", "nav").put("root", "a.html");
		String data = new JSONObject().put("mode", "tab").put("items", new JSONArray().put(noTabbarItem)).toString();
		// Three unusable inputs: tab mode whose only item lacks tabbarItem, text that isn't JSON,
		// and no extra at all. Each one must give the same five tabs.
		for (String d : new String[] { data, "not json", null }) {
			MainActivity main = start(d);
			Class<?>[] expected = { OActivityFrag.class, ODiscorverFrag.class, OPublishFrag.class,
					BaseSubFragHasNag.class, OMyCenterFrag.class };
			assertEquals(5, tabCount(main));
			for (int i = 0; i < 5; i++) {
				assertEquals(expected[i], open(main, "tag" + i).getClass());
			}
			assertEquals("我的", label(main, "tag4").getText().toString());
		}
	}

	@Test
	public void broadcastsHideTheTabBarAndCloseTheLoginScreen() throws Exception {
		MainActivity main = start("not json");
		View bar = main.findViewById(R.id.tabhostLinear);
		// Receivers run on the main looper, so each broadcast is followed by idle() before the
		// bar's visibility is read.
		context.sendBroadcast(new Intent(GlobalValue.ACTION_HIDE_TABHOST).putExtra("hide", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
		context.sendBroadcast(new Intent(GlobalValue.ACTION_HIDE_TABHOST).putExtra("hide", false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());

		MainActivity login = start("{\"mode\":\"nav\",\"root\":\"login.html\"}");
		// On a nav-mode screen the hide broadcast must not finish the activity; only the
		// login-page broadcast does.
		context.sendBroadcast(new Intent(GlobalValue.ACTION_HIDE_TABHOST).putExtra("hide", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.isFinishing());
		context.sendBroadcast(new Intent(GlobalValue.ACTION_HIDE_LOGINPAGE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
	}

	@Test
	public void keyboardShrinkingTheScreenHidesTheTabBar() {
		MainActivity main = start("not json");
		View bar = main.findViewById(R.id.tabhostLinear);
		int height = main.mTabHost.getHeight();
		// Halves the host's height, as a shown keyboard would; one main-looper task is then enough
		// for the bar to be hidden.
		main.mTabHost.layout(0, 0, 320, height / 2);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.GONE, bar.getVisibility());
		// Back at full height, idle() runs everything that is queued, so the bar shows again.
		main.mTabHost.layout(0, 0, 320, height);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void firstBackPressAsksForASecond() {
		MainActivity main = start("not json");
		// Only the first press is tested: it shows the prompt toast instead of leaving.
		main.onBackPressed();
		assertEquals("再按一次离开", ShadowToast.getTextOfLatestToast());
	}
}
