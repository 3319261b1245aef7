/*
 * Tests how the app's pages behave under Robolectric. Each test builds a NolmalActivity, or a
 * MainActivity, from a JSON "data" extra and idles the main looper. It then reaches the web
 * fragment nested inside the container fragment and checks the URL its WebView last loaded and
 * which views are visible. Header icons are exercised by clicking them, the edge swipe by
 * dispatching synthetic MotionEvents, and loss of network by clearing the shadow
 * ConnectivityManager's active network. The package-visible helpers headerPage and webFragment
 * must run in that order, because the nested fragment exists only after setup and idling.
 */
package com.zalsalia.app.starlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalsalia.app.starlet.activity.BlankActivity;
import com.zalsalia.app.starlet.activity.MainActivity;
import com.zalsalia.app.starlet.activity.NolmalActivity;
import com.zalsalia.app.starlet.customer.PagerSlidingTabStrip;
import com.zalsalia.app.starlet.fragment.BaseSubFragHasNag;
import com.zalsalia.app.starlet.fragment.BaseWebViewFragment;
import com.zalsalia.app.starlet.util.GlobalValue;
import com.zalsalia.app.starlet.util.SmartMethod;
import com.zalsalia.app.starlet.view.MyScrollView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	/**
	 * The application context, used to build intents, read color resources, store values and reach
	 * the connectivity service.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Puts data into the "data" extra as a JSON string and runs the activity through create, start
	 * and resume with setup(). It then idles the main looper so that posted work has run before
	 * any assertion.
	 */
	static NolmalActivity headerPage(JSONObject data) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NolmalActivity.class)
				.putExtra("data", data.toString());
		NolmalActivity a = Robolectric.buildActivity(NolmalActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Looks up the fragment in R.id.fragment_container, then the BaseWebViewFragment held by that
	 * fragment's child manager. If there is no outer fragment, this throws NullPointerException.
	 */
	static BaseWebViewFragment webFragment(NolmalActivity a) {
		Fragment noNag = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		return (BaseWebViewFragment) noNag.getChildFragmentManager().findFragmentById(
				R.id.subfragment_container_discover);
	}

	private static String loaded(BaseWebViewFragment f) {
		// Returns null when the WebView has loaded nothing, which the no-network and no-url tests
		// rely on.
		return shadowOf(f.getWebView()).getLastLoadedUrl();
	}

	private static int visibility(View root, int id) {
		return root.findViewById(id).getVisibility();
	}

	private static MotionEvent touch(int action, float x) {
		// Every event sits at y = 100 with no meta state, so only x changes and a swipe is purely
		// horizontal.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 100, 0);
	}

	/**
	 * A relative url extra is expected to be loaded behind GlobalValue.URL_PREFIX.
	 */
	@Test
	public void blankActivityLoadsItsUrl() {
		Intent intent = new Intent(context, BlankActivity.class).putExtra("url", "mine.html");
		BlankActivity a = Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
		assertEquals(GlobalValue.URL_PREFIX + "mine.html",
				shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void headerPageShowsTitleAndIconsThatAct() throws Exception {
		JSONObject data = new JSONObject().put("title", "详情").put("url", "mine.html")
				.put("left", new JSONObject().put("type", "back"))
				.put("right", new JSONObject().put("type", "refresh"));
		NolmalActivity a = headerPage(data);
		BaseWebViewFragment web = webFragment(a);

		assertEquals("详情", ((TextView) a.findViewById(R.id.header_title)).getText().toString());
		assertEquals(GlobalValue.URL_PREFIX + "mine.html", loaded(web));
		assertEquals(context.getResources().getColor(R.color.pink),
				((ColorDrawable) a.findViewById(R.id.header).getBackground()).getColor());

		a.setHeaderBlackGround(R.color.blue);
		assertEquals(context.getResources().getColor(R.color.blue),
				((ColorDrawable) a.findViewById(R.id.header).getBackground()).getColor());

		a.findViewById(R.id.header_r_icon).performClick();
		assertEquals(1, shadowOf(web.getWebView()).getReloadInvocations());
		a.findViewById(R.id.header_l_icon).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void headerIconsForUrlFunctionShareTextAndHidden() throws Exception {
		// Stored before the activity is built, because the header color is checked right after
		// setup; with this value the header is expected blue rather than pink.
		SmartMethod.storeOneValue("sex", "boy", context);
		JSONObject data = new JSONObject().put("title", "页").put("url", "http://127.0.0.1/p.html")
				.put("left", new JSONObject().put("type", "other").put("url", "http://127.0.0.1/x.html"))
				.put("right", new JSONObject().put("function", "refreshList"));
		NolmalActivity a = headerPage(data);
		BaseWebViewFragment web = webFragment(a);
		// A url that starts with http is expected to load as given, without URL_PREFIX.
		assertEquals("http://127.0.0.1/p.html", loaded(web));
		assertEquals(context.getResources().getColor(R.color.blue),
				((ColorDrawable) a.findViewById(R.id.header).getBackground()).getColor());

		a.findViewById(R.id.header_l_icon).performClick();
		assertEquals("http://127.0.0.1/x.html", loaded(web));
		a.findViewById(R.id.header_r_icon).performClick();
		// A right icon that has a "function" and no "type" is expected to call that function
		// through a javascript: URL.
		assertEquals("javascript:refreshList()", loaded(web));

		// The same JSONObject is changed and a fresh activity is built. A plain string for "left"
		// becomes the icon's text, and the share click is expected to end in the toast checked
		// below.
		data.put("left", "完成").put("right", new JSONObject().put("type", "share").put("title", "t"));
		a = headerPage(data);
		TextView left = (TextView) a.findViewById(R.id.header_l_icon);
		assertEquals("完成", left.getText().toString());
		a.findViewById(R.id.header_r_icon).performClick();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

		// A "set" type is expected to hide the right icon completely.
		data.put("right", new JSONObject().put("type", "set"));
		a = headerPage(data);
		assertEquals(View.GONE, visibility(a.getWindow().getDecorView(), R.id.header_r_icon));
	}

	@Test
	public void pageWithoutTitleHasNoHeaderAndSwipeRightCloses() throws Exception {
		// Without a title, the header is hidden.
		NolmalActivity a = headerPage(new JSONObject().put("url", "mine.html"));
		assertEquals(View.GONE, a.findViewById(R.id.header).getVisibility());

		// A swipe from x = 5 to 60 (55 px) must leave the page open; going on to 250 and lifting
		// must close it. So the closing distance is more than 55 px and at most 245 px.
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60));
		assertFalse(a.isFinishing());
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 250));
		assertTrue(a.isFinishing());
	}

	@Test
	public void swipeThatStartsAwayFromTheEdgeKeepsThePage() throws Exception {
		NolmalActivity a = headerPage(new JSONObject().put("url", "mine.html"));
		// Starting at x = 100 instead of near the left edge, a 200 px swipe leaves the page open,
		// so closing depends on where ACTION_DOWN lands.
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300));
		assertFalse(a.isFinishing());
	}

	@Test
	public void segmentedPageShowsATabStripOverAPager() throws Exception {
		JSONArray segments = new JSONArray()
				.put(new JSONObject().put("title", "最新").put("url", "a.html"))
				.put(new JSONObject().put("title", "最热").put("url", "b.html"));
		JSONObject root = new JSONObject().put("segment", segments);
		// A "tab" mode with one item whose root holds the two segments.
		String data = new JSONObject().put("mode", "tab")
				.put("items", new JSONArray().put(MainActivityTest.item("分段", root))).toString();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(context, MainActivity.class).putExtra("data", data)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) main.findViewById(R.id.tabs);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The strip's first child holds one title view per segment, in array order.
		ViewGroup titles = (ViewGroup) strip.getChildAt(0);
		assertEquals(2, titles.getChildCount());
		assertEquals("最热", ((TextView) titles.getChildAt(1)).getText().toString());
		// The first page's fragment comes from the adapter's getItem, and its relative "a.html" is
		// expected behind URL_PREFIX.
		BaseWebViewFragment first = (BaseWebViewFragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager
				.getAdapter()).getItem(0);
		assertEquals(GlobalValue.URL_PREFIX + "a.html", loaded(first));

		// Clicking the second title and idling is expected to move the pager to index 1 and color
		// that title pink.
		titles.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(context.getResources().getColor(R.color.pink),
				((TextView) titles.getChildAt(1)).getCurrentTextColor());

		// without arguments: no pages
		BaseSubFragHasNag bare = new BaseSubFragHasNag();
		// Added under android.R.id.content and executed at once, so getView() is non-null for the
		// count check.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bare).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals(0, ((ViewPager) bare.getView().findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void webPageStatesLoadingShownAndFailed() throws Exception {
		NolmalActivity a = headerPage(new JSONObject().put("title", "t").put("url", "mine.html"));
		View page = webFragment(a).getView();
		assertEquals(View.VISIBLE, visibility(page, R.id.loading_bar));

		WebView webView = webFragment(a).getWebView();
		// The WebViewClient callbacks are called directly: onPageFinished is expected to swap the
		// loading bar for the content, and onReceivedError to show fail_load.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded(webFragment(a)));
		assertEquals(View.GONE, visibility(page, R.id.loading_bar));
		assertEquals(View.VISIBLE, visibility(page, R.id.web_view_container));

		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "down", "file:///x");
		assertEquals(View.VISIBLE, visibility(page, R.id.fail_load));
		assertEquals(View.GONE, visibility(page, R.id.web_view_container));
	}

	@Test
	public void withoutNetworkThePageFailsAndATapRetries() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the same network info can be restored before the retry.
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
		// Cleared before headerPage, so the first load is skipped: nothing is loaded and fail_load
		// shows.
		shadowOf(cm).setActiveNetworkInfo(null);
		NolmalActivity a = headerPage(new JSONObject().put("title", "t").put("url", "mine.html"));
		BaseWebViewFragment web = webFragment(a);
		assertEquals(View.VISIBLE, visibility(web.getView(), R.id.fail_load));
		assertNull(loaded(web));

		shadowOf(cm).setActiveNetworkInfo(connected);
		// With the network back, tapping fail_load is expected to load the prefixed URL and show
		// the loading bar again.
		web.getView().findViewById(R.id.fail_load).performClick();
		assertEquals(GlobalValue.URL_PREFIX + "mine.html", loaded(web));
		assertEquals(View.VISIBLE, visibility(web.getView(), R.id.loading_bar));
	}

	@Test
	public void pageWithoutUrlNeedsFixing() throws Exception {
		// Without a url, nothing is loaded, fail_load shows and the loading bar stays hidden.
		NolmalActivity a = headerPage(new JSONObject().put("title", "t"));
		BaseWebViewFragment web = webFragment(a);
		assertNull(loaded(web));
		assertEquals(View.VISIBLE, visibility(web.getView(), R.id.fail_load));
		assertEquals(View.GONE, visibility(web.getView(), R.id.loading_bar));
	}

	@Test
	public void pageScrollsOnlyWithEnableScroll() throws Exception {
		// Runs false, then true, building a new activity each pass. MyScrollView is expected to
		// consume the down event only when enableScroll is true.
		for (boolean enable : new boolean[] { false, true }) {
			NolmalActivity a = headerPage(new JSONObject().put("title", "t").put("url", "mine.html")
					.put("enableScroll", enable));
			MyScrollView scroll = (MyScrollView) webFragment(a).getView().findViewById(R.id.scroll_view);
			assertEquals(enable, scroll.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50)));
		}
	}
}
