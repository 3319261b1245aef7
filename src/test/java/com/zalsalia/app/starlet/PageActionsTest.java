package com.zalsalia.app.starlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;
import com.zalsalia.app.starlet.PayUtil.PayActivity;
import com.zalsalia.app.starlet.activity.BlankActivity;
import com.zalsalia.app.starlet.activity.MainActivity;
import com.zalsalia.app.starlet.activity.NolmalActivity;
import com.zalsalia.app.starlet.activity.TestActivity;
import com.zalsalia.app.starlet.controller.InterceptorMFactory;
import com.zalsalia.app.starlet.util.GlobalValue;
import com.zalsalia.app.starlet.util.SmartMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * Filled by the server's handler with the last request's raw query, device-id header and
	 * Content-type header, for the tests to check after the page has called back.
	 */
	private String requestQuery;
	private String requestDeviceId;
	private String requestContentType;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		// Puts the pay SDK back to its unpaid answer, so a test that sets 9000 can't change the
		// tests that follow.
		PayTask.answerForTest(PayTask.UNPAID);
	}

	/** A server on 127.0.0.1 that answers every request with the body and an X-answer header. */
	private int serve(final String body) throws Exception {
		// Port 0 lets the system choose a free port; the port actually bound is returned.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requestQuery = exchange.getRequestURI().getRawQuery();
			requestDeviceId = exchange.getRequestHeaders().getFirst("device-id");
			requestContentType = exchange.getRequestHeaders().getFirst("Content-type");
			// The length sent is the count of UTF-8 bytes, not of characters, so bodies with
			// non-ASCII text are sent whole.
			byte[] bytes = body.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.getResponseHeaders().add("X-answer", "42");
			exchange.sendResponseHeaders(200, bytes.length);
			// Closing the response body ends the exchange.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	private static BlankActivity page() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlankActivity.class).putExtra("url", "p.html");
		return Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
	}

	private static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	/** The page loads the link, as a tap in the WebView would. */
	private static void tap(Activity a, WebView web, String url) {
		// The client is called as the WebView would call it; idle() then runs whatever the action
		// posted to the main looper.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(Activity a, String url) {
		tap(a, webView(a), url);
	}

	private static String loaded(Activity a) {
		return shadowOf(webView(a)).getLastLoadedUrl();
	}

	private static String webapp(String action, JSONObject params) throws Exception {
		// URLEncoder does form encoding and turns a space into '+'; swapping in %20 keeps it a
		// space under percent-decoding, so "v 1" travels as v%201.
		return "webapp://" + action + "?" + URLEncoder.encode(params.toString(), "UTF-8").replace("+", "%20");
	}

	@Test
	public void writeDataAndReadDataWithJsonOrQueryParams() throws Exception {
		BlankActivity a = page();
		// Both finally and function are given: the callback that runs is done, with "true", and
		// notThis is never called.
		tap(a, webapp("writeData", new JSONObject().put("key", "k").put("value", "v 1")
				.put("finally", "done").put("function", "notThis")));
		assertEquals("v 1", SmartMethod.getDataFromNative("k", "", context));
		assertEquals("javascript:(done(\"true\"))", loaded(a));

		// Plain query parameters work as well as JSON; the stored value comes back wrapped as
		// {"data":...}.
		tap(a, "webapp://readData?key=k&function=got");
		assertEquals("javascript:(got({\"data\":\"v 1\"}))", loaded(a));
	}

	@Test
	public void unknownActionCallsNothingBack() throws Exception {
		BlankActivity a = page();
		tap(a, webapp("nothing", new JSONObject().put("function", "f")));
		// The last loaded URL is still the page itself, so no javascript: callback was loaded.
		assertEquals(GlobalValue.URL_PREFIX + "p.html", loaded(a));
	}

	@Test
	public void pushOpensAPageWithOrWithoutHeader() throws Exception {
		BlankActivity a = page();
		// Without title or left, the page opens in BlankActivity with only its url.
		tap(a, webapp("push", new JSONObject().put("url", "next.html")));
		Intent blank = shadowOf(a).getNextStartedActivity();
		assertEquals(BlankActivity.class.getName(), blank.getComponent().getClassName());
		assertEquals("next.html", blank.getStringExtra("url"));

		// With a title and a left button it opens NolmalActivity, whose header shows the title and
		// whose left icon closes it.
		tap(a, webapp("push", new JSONObject().put("url", "next.html").put("title", "下一页").put("left", "back")));
		Intent withHeader = shadowOf(a).getNextStartedActivity();
		assertEquals(NolmalActivity.class.getName(), withHeader.getComponent().getClassName());
		NolmalActivity next = Robolectric.buildActivity(NolmalActivity.class, withHeader).setup().get();
		// idle() lets the page's web fragment load its URL before the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下一页", ((TextView) next.findViewById(R.id.header_title)).getText().toString());
		assertEquals(GlobalValue.URL_PREFIX + "next.html",
				shadowOf(PagesTest.webFragment(next).getWebView()).getLastLoadedUrl());
		next.findViewById(R.id.header_l_icon).performClick();
		assertTrue(next.isFinishing());
	}

	@Test
	public void updateChangesTheHeader() throws Exception {
		NolmalActivity a = PagesTest.headerPage(new JSONObject().put("title", "旧").put("url", "mine.html"));
		WebView web = PagesTest.webFragment(a).getWebView();
		// The right button's function is page text; a click loads it wrapped as "(" + text +
		// "())", for example javascript:(function(){more()}()).
		tap(a, web, webapp("update", new JSONObject().put("title", "新")
				.put("right", new JSONObject().put("function", "function(){more()}"))));
		assertEquals("新", ((TextView) a.findViewById(R.id.header_title)).getText().toString());

		a.findViewById(R.id.header_r_icon).performClick();
		assertEquals("javascript:(function(){more()}())", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void mainOpensTheMainScreenAndClosesThisOne() throws Exception {
		BlankActivity a = page();
		JSONObject data = new JSONObject().put("mode", "nav").put("root", "home.html");
		// The JSON params are passed on unchanged as MainActivity's data extra, and this page
		// finishes.
		tap(a, webapp("main", data));
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("home.html", new JSONObject(main.getStringExtra("data")).getString("root"));
		assertTrue(a.isFinishing());

		BlankActivity b = page();
		// Without any params, the main action still opens MainActivity.
		tap(b, "webapp://main");
		assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareGoesThroughTheShareSdk() throws Exception {
		BlankActivity a = page();
		JSONObject share = new JSONObject().put("content", "c").put("title", "t").put("url", "http://x/");
		// A copy of share with a target added, so share itself stays without a target for the next
		// two taps.
		tap(a, webapp("share", new JSONObject(share.toString()).put("target", "wcc")));
		assertEquals("分享失败【没有授权】", ShadowToast.getTextOfLatestToast());
		tap(a, webapp("share", share));
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		// A repeated share must show exactly one more toast.
		int shown = ShadowToast.shownToastCount();
		tap(a, webapp("share", share));
		assertEquals(shown + 1, ShadowToast.shownToastCount());
	}

	private static void writeImage(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 4×4 PNG is enough to be a readable image file.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void snappedPhotoIsEncodedAndHandedToThePage() throws Exception {
		BlankActivity a = page();
		tap(a, webapp("photo", new JSONObject().put("type", "snap").put("function", "pic")));
		// The camera intent carries the file URI the photo should be written to.
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the image where EXTRA_OUTPUT points, as a camera would, before the result comes
		// back.
		writeImage(new File(out.getPath()));

		// A capture result has no data intent, so the app has to read the file it named.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Pump.until(() -> loaded(a).startsWith("javascript:(pic("));
		// Cutting "javascript:(pic(" off the front and "))" off the end leaves the JSON argument.
		String data = new JSONObject(loaded(a).substring("javascript:(pic(".length(), loaded(a).length() - 2))
				.getString("data");
		// The file written was a PNG, so a JPEG here means the image was re-encoded before it was
		// sent.
		assertTrue(data.startsWith("/9j/")); // a JPEG, Base64-encoded
	}

	/** The device's media store, as far as a picked image needs it. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static, so the test can point the provider at a new file between picks; every query
		 * answers with a single row holding this path in the DATA column.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void pickedPhotoReachesTheLoginPage() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media.test");
		File picked = new File(context.getCacheDir(), "picked.png");
		writeImage(picked);
		Intent intent = new Intent(context, MainActivity.class).putExtra("data", "{\"mode\":\"nav\",\"root\":\"login.html\"}");
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		JSONObject photo = new JSONObject().put("type", "photo").put("function", "pic");

		// a picker that gives nothing back, then a file that can't be read: the screen is still told
		tap(a, webapp("photo", photo));
		// A picker result without data, so there is nothing to read.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		// Points the provider at a file that was never written, so the second pick names a path
		// that can't be read.
		MediaProvider.path = new File(context.getCacheDir(), "gone.png").getPath();
		tap(a, webapp("photo", photo));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media.test/images/1")));
		// The ACTION_UPLOADSTREAM broadcast is how this test sees that the screen was told.
		Pump.until(() -> shadowOf(a.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> GlobalValue.ACTION_UPLOADSTREAM.equals(i.getAction())));

		MediaProvider.path = picked.getPath();
		tap(a, webapp("photo", photo));
		Intent picker = shadowOf(a).getNextStartedActivity();
		// A photo of type photo opens the system content picker, not the camera.
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media.test/images/1")));
		// Only the start of the callback is checked; the rest is the encoded image.
		Pump.until(() -> loaded(a).startsWith("javascript:(pic({\"data\":"));
	}

	@Test
	public void photoOfUnknownTypeShowsTheErrorOnTestActivity() throws Exception {
		BlankActivity a = page();
		// The unknown type "scan" sends the error text to TestActivity instead of calling the page
		// back.
		tap(a, webapp("photo", new JSONObject().put("type", "scan").put("function", "pic")));
		Intent error = shadowOf(a).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), error.getComponent().getClassName());
		assertTrue(error.getStringExtra("info").contains("Exception"));
	}

	@Test
	public void payAnswersUnpaidUnlessTheSdkSaysPaid() throws Exception {
		BlankActivity a = page();
		JSONObject pay = new JSONObject().put("paytype", "alipay")
				.put("payinfo", "partner=\"p\"&sign=\"a b\"").put("function", "paid");
		// With the SDK's default answer the status is 4000, which appears in the failure toast.
		tap(a, webapp("pay", pay));
		Pump.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("支付失败:4000", ShadowToast.getTextOfLatestToast());

		// Setting the answer to 9000 gives the success toast and calls paid with the status
		// string.
		PayTask.answerForTest("9000");
		tap(a, webapp("pay", pay));
		Pump.until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("javascript:(paid(\"9000\"))", loaded(a));
	}

	@Test
	public void httpRequestHandsStatusHeadersAndBodyToThePage() throws Exception {
		int port = serve("{\"ok\":true}");
		// The device id set here is sent as the device-id header and is also stored under
		// device-id.
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("device-1");
		BlankActivity a = page();
		// With no method given, the body is sent as the query: "a&b" is escaped as a%26b, so it
		// stays one value of q.
		tap(a, webapp("http", new JSONObject().put("url", "http://127.0.0.1:" + port + "/api")
				.put("body", new JSONObject().put("q", "a&b")).put("function", "got")));
		Pump.until(() -> loaded(a).startsWith("javascript:(got("));
		// The callback argument holds statusCode, the response headers under header, and the body
		// parsed as JSON.
		JSONObject result = new JSONObject(loaded(a).substring("javascript:(got(".length(), loaded(a).length() - 2));
		assertEquals(200, result.getInt("statusCode"));
		assertEquals("42", result.getJSONObject("header").getString("X-answer"));
		assertTrue(result.getJSONObject("body").getBoolean("ok"));
		assertEquals("q=a%26b", requestQuery);
		assertEquals("application/json", requestContentType);
		assertEquals("device-1", requestDeviceId);
		assertEquals("device-1", SmartMethod.getDataFromNative("device-id", "", context));
	}

	@Test
	public void unreachableHttpServerGivesAnError() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once gives a local port with nothing listening
		// on it.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		BlankActivity a = page();
		tap(a, webapp("http", new JSONObject().put("url", "http://127.0.0.1:" + port + "/api")
				.put("method", "post").put("finally", "got")));
		Pump.until(() -> loaded(a).startsWith("javascript:(got("));
		assertEquals("javascript:(got({\"body\":\"\",\"error\":true}))", loaded(a));
	}

	@Test
	public void ordinaryLinkOpensAHeaderPage() throws Exception {
		BlankActivity a = page();
		tap(a, "file:///sdcard/page.html?title=%E8%AF%A6%E6%83%85&enableScroll=true");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NolmalActivity.class.getName(), next.getComponent().getClassName());
		JSONObject data = new JSONObject(next.getStringExtra("data"));
		assertEquals("详情", data.getString("title"));
		assertEquals("back", data.getJSONObject("left").getString("type"));
		assertTrue(data.getBoolean("enableScroll"));
		assertEquals("file:///sdcard/page.html?title=详情&enableScroll=true", data.getString("url"));
	}

	private static String text(WebResourceResponse r) throws Exception {
		try (Scanner s = new Scanner(r.getData(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void loginRequestIsResentWithTheDeviceMarkAndItsStateStored() throws Exception {
		String answer = "{\"login\":\"Y\",\"username\":\"amy\",\"token\":\"t1\",\"timestamp\":\"123\"}";
		int port = serve(answer);
		BlankActivity a = page();
		WebViewClient client = shadowOf(webView(a)).getWebViewClient();
		String url = "http://127.0.0.1:" + port + "/json/login.php?username=amy&password=pw";

		// Called directly, as the WebView would call it for a resource load; the client sends the
		// request itself and returns the server's body unchanged.
		WebResourceResponse r = client.shouldInterceptRequest(webView(a), url);
		assertEquals(answer, text(r));
		// The resent request gains a mob parameter and keeps the page's own parameters.
		assertTrue(requestQuery.contains("mob="));
		assertTrue(requestQuery.contains("password=pw"));
		assertEquals("amy", SmartMethod.getDataFromNative("monitor_auth_data_username", "", context));
		assertEquals("true", SmartMethod.getDataFromNative("monitor_auth_data_login", "", context));

		// A fresh server on a new port answers with a failed login.
		server.stop(0);
		port = serve("{\"login\":\"N\"}");
		client.shouldInterceptRequest(webView(a), "http://127.0.0.1:" + port + "/json/login.php?username=amy");
		// A login of N clears the stored username and token and sets login to false.
		assertEquals("", SmartMethod.getDataFromNative("monitor_auth_data_username", "", context));
		assertEquals("", SmartMethod.getDataFromNative("monitor_auth_data_token", "", context));
		assertEquals("false", SmartMethod.getDataFromNative("monitor_auth_data_login", "", context));
	}

	@Test
	public void appWebPayLinkPaysTheOrder() throws Exception {
		BlankActivity a = page();
		InterceptorMFactory.create(InterceptorMFactory.DEFAULTMODE, a)
				.interceptedRequestUrl("AppWeb://pay?partner=p&total_fee=1&sign=s");
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertArrayEquals(new String[] { "partner=p", "total_fee=1", "sign=s" },
				(String[]) pay.getSerializableExtra("orderInfo"));
		// With no query at all, PayActivity is still started.
		InterceptorMFactory.create(InterceptorMFactory.DEFAULTMODE, a).interceptedRequestUrl("AppWeb://pay");
		assertEquals(PayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Runs PayActivity with the first intent: it joins the parts back into
		// "partner=p&total_fee=1&sign=s" and pays on a worker thread. With the SDK's unpaid answer
		// it shows the 4000 failure toast and finishes.
		PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		Pump.until(payActivity::isFinishing);
		assertEquals("支付失败:4000", ShadowToast.getTextOfLatestToast());
		assertNotNull(payActivity);
	}
}
