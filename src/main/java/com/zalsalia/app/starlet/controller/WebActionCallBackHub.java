/*
 * Carries out native Android actions for calls made from web page script, such as opening pages,
 * choosing media, paying, storing values and running HTTP requests. Every action reaches the
 * platform through the JavaScriptSuport given to the constructor, which supplies the context, the
 * activity, the UI handler and activity launching. Navigation methods build Intents whose extras
 * carry the page url and, for pages with a title or bar buttons, a JSON description of them.
 * Payment and HTTP requests run on new threads and report back only by sending a Message to the
 * caller's Handler. HTTP requests add a cached device id and any stored userId to the caller's
 * headers, and their responses are returned as JSON with header, body, statusCode or error fields.
 */
package com.zalsalia.app.starlet.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.zalsalia.app.starlet.R;
import com.zalsalia.app.starlet.activity.BlankActivity;
import com.zalsalia.app.starlet.activity.MainActivity;
import com.zalsalia.app.starlet.activity.NolmalActivity;
import com.zalsalia.app.starlet.activity.TestActivity;
import com.zalsalia.app.starlet.customer.ShareToCustomer;
import com.zalsalia.app.starlet.interfac.JavaScriptSuport;
import com.zalsalia.app.starlet.style.LaunchSytle;
import com.zalsalia.app.starlet.util.GlobalValue;
import com.zalsalia.app.starlet.util.SmartMethod;
import com.zalsalia.app.starlet.util.T;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActionCallBackHub {

	/**
	 * Source of the context, activity and handlers used by every method except the pure JSON and
	 * URL helpers, so it must be set before any of them run.
	 */
	JavaScriptSuport mySuport;
	private static final String TAG = "MyJSSupport";

	final int ACTIVITY_FINISH = 0;
	final int WEB_BACK = 1;

	public WebActionCallBackHub(JavaScriptSuport suport) {
		mySuport = suport;
	}

	public JavaScriptSuport getSuporter() {
		return mySuport;
	}

	/**
	 * Turns a control object into the string arguments of the four-argument push. The url is
	 * required, title is optional, and left or right may be an object or a plain string. Example:
	 * {"url":"a.html","left":"back"} gives left = {"type":"back"}, with title and right null. The
	 * method returns {"result":true}, or "{}" when url is missing and no page is opened.
	 */
	public String push(JSONObject controlData) {
		JSONObject data = new JSONObject();
		String title = null;
		String left = null;
		String right = null;
		try {
			String url = controlData.getString("url");
			try {
				title = controlData.getString("title");
			} catch (Exception e) {

			}
			try {
				JSONObject temp = controlData.getJSONObject("left");
				// An empty object counts as absent, so "left":{} leaves left null and can still
				// select BlankActivity.
				if (notNull(temp)) {
					left = temp.toString();
				}
			} catch (JSONException e) {
				// getJSONObject threw because the value is not an object, so a string value is
				// wrapped as a type. If the key is missing, getString throws as well and left
				// stays null.
				JSONObject temp = new JSONObject();
				try {
					temp.put("type", controlData.getString("left"));
					left = temp.toString();
				} catch (Exception e1) {
				}
			}

			try {
				JSONObject temp = controlData.getJSONObject("right");
				if (notNull(temp)) {
					right = temp.toString();
				}
			} catch (JSONException e) {
				JSONObject temp = new JSONObject();
				try {
					temp.put("type", controlData.getString("right"));
					right = temp.toString();
				} catch (Exception e1) {
				}
			}
			push(url, title, left, right);
			data.put("result", true);
		} catch (JSONException e) {
			Log.e(TAG, "false to put json in push()");
		}

		return data.toString();
	}

	@JavascriptInterface
	public void push(String url, String title, String left, String right) {
		Intent intent;

		// With no title and no bar buttons the page opens in BlankActivity with only the url
		// extra. Otherwise NolmalActivity also receives the data extra.
		if (title == null && left == null && right == null) {
			intent = new Intent(mySuport.getContext(), BlankActivity.class);
		} else {
			intent = new Intent(mySuport.getContext(), NolmalActivity.class);			
			try {
				JSONObject data = new JSONObject().put("url", url).put("title", title);
				// left and right must be JSON object text because they are parsed again here. If
				// either fails to parse, the whole data extra is skipped and only url is sent.
				// org.json drops keys whose value is null, so a missing title leaves no title key.
				data.put("left", left == null ? null : new JSONObject(left));
				data.put("right", right == null ? null : new JSONObject(right));
				intent.putExtra("data", data.toString());
			} catch (JSONException e) {
				Log.e(TAG, "false to put json in push()");
			}
		}

		intent.putExtra("url", url);
		
		// The launch goes through the activity rather than the context so that the slide
		// transition can be applied right after it.
		mySuport.getActivity().startActivity(intent);
		mySuport.getActivity().overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}

	private boolean notNull(JSONObject object) {
		if (object != null && object.length() != 0) {
			return true;
		}

		return false;
	}

	@JavascriptInterface
	public void hidelogin(Boolean shouldshow) {
		// Only receivers registered for GlobalValue.ACTION_HIDE_LOGINPAGE get this broadcast, and
		// its hide extra is set to true.
		Intent intent = new Intent(
				GlobalValue.ACTION_HIDE_LOGINPAGE);
		intent.putExtra("hide", true);
		mySuport.getContext().sendBroadcast(intent);
	}
	
	@JavascriptInterface
	public void showlogin(Boolean shouldshow) {
		Intent intent = new Intent(mySuport.getContext(),MainActivity.class);
		// MainActivity receives its start mode as JSON text: nav mode with login.html as the root
		// page.
		intent.putExtra("data", "{\"mode\":\"nav\",\"root\":\"login.html\"}");
		mySuport.getContext().startActivity(intent);
	}
	
	@JavascriptInterface
	public void loadurl(String url){
		mySuport.loadJSUrl(url);
	}
	
	@JavascriptInterface
	public void photo(JSONObject data) {
		String type = null;
		try {
			type = data.getString("type");
			upload_choosefile(type);
		} catch (JSONException e) {
			Log.d(TAG, "photo should have:type");
		}
	}

	@JavascriptInterface
	public void upload_choosefile(String type) {

		MediaUploadManager uploadManager = MediaUploadManager
				.getInstance(mySuport.getCallbackMethod());
		// The media tag is mapped to one int, which both selects the capture Intent and is passed
		// as the request code to startActivityForRes.
		int code = uploadManager.tagToInt(type);
		Log.d(TAG, "selected code:" + code);
		Intent toStart = uploadManager.startToSnap(code);
		try {
			Log.d(TAG, "selected type:" + type);
			mySuport.startActivityForRes(toStart, code);

			LaunchSytle.nextPageAnim(mySuport.getActivity());
		} catch (Exception e) {
			// On failure the error text is shown briefly and also handed to TestActivity in the
			// info extra.
			T.show(mySuport.getContext(), e.toString(), 500);

			// 将捕获的失败以文字形式发给TestActiv显示
			Log.e(TAG, e.toString());
			Intent intent = new Intent(mySuport.getContext(), TestActivity.class);
			intent.putExtra("info", e.toString());
			mySuport.getContext().startActivity(intent);
		}

	}

	/**
	 * Only a paytype of alipay, in any letter case, starts a payment; any other paytype returns
	 * without doing anything. A missing paytype or payinfo throws JSONException to the caller.
	 */
	public void pay(JSONObject data, final Handler handler)
			throws JSONException {
		String paytype = data.getString("paytype");

		if (paytype.toLowerCase().equals("alipay")) {

			final String finalpayInfo;
			String payInfo = data.getString("payinfo");
			StringBuilder str = new StringBuilder(payInfo);
			// idx points just past the opening quote of sign="...", and tile is the next quote
			// after it, so the slice is the signature value alone.
			int idx = str.indexOf("sign=\"") + "sign=\"".length();
			Log.d(TAG, "idx" + idx);
			int tile = str.indexOf("\"", idx);

			Log.d(TAG, "tile" + tile);

			try {
				// Only the signature is URL-encoded in UTF-8. Example: sign="x+y" becomes
				// sign="x%2By", and the rest of the order string is left as it is.
				str.replace(idx, tile,
						URLEncoder.encode(str.substring(idx, tile), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "unsupport encoding type");

			}
			finalpayInfo = str.toString();

			Log.d(TAG, "payinfo ->" + finalpayInfo);

			// PayTask.pay blocks until the payment ends, so it runs on a new thread. Its result
			// string reaches the caller's handler as msg.obj with what = INVOKE_PAY_RESULT.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(mySuport.getActivity());
					Log.d(TAG, "init pay task");
					String result = alipay.pay(finalpayInfo);
					Log.d(TAG, "pay success");
					Message msg = new Message();
					msg.what = INVOKE_PAY_RESULT;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}

	}

	@JavascriptInterface
	public String writeData(JSONObject jsonData) {
		
		// Storage is left to SmartMethod, and "true" is returned without checking what it stored.
		SmartMethod.storeOneValue(jsonData,	mySuport.getContext());
		
		return "true";
	}
	
	@JavascriptInterface
	public JSONObject readData(JSONObject jsonData) {
		
		return SmartMethod.getFromSharePerferences(jsonData, mySuport.getContext());
	}

	/**
	 * Appends each body key and value to the url as UTF-8 URL-encoded query parameters. Example:
	 * x?a=1 with body {"b":"c d"} gives x?a=1&b=c+d, and plain x gives x?b=c+d.
	 */
	private String putGetBody(String url, JSONObject body) {
		StringBuffer excuteUrl = new StringBuffer(url);
		// The parameters start the query, or follow the url's own query after "&".
		String separator = url.indexOf("?") < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&";
		
		for (Iterator<?> keys = body.keys(); keys.hasNext();) {
			String key = keys.next().toString();
			try {
				excuteUrl.append(separator + URLEncoder.encode(key, "utf-8") + "="
						+ URLEncoder.encode(body.getString(key), "utf-8"));
				// This inner loop takes the remaining keys, so only the first pair uses the
				// separator and each later pair is joined with &.
				while (keys.hasNext()) {
					key = keys.next().toString();
					excuteUrl.append("&" + URLEncoder.encode(key, "utf-8") + "="
							+ URLEncoder.encode(body.getString(key), "utf-8"));
				}
			} catch (Exception e) {
				continue;
			}
		}

		return excuteUrl.toString();
	}

	private void putHeaderToRequest(HttpRequestBase httpRequest, JSONObject header) {

		// Each JSON key becomes a request header with the value from getString. A key that fails
		// is skipped and the rest are still added.
		for (Iterator<?> keys = header.keys(); keys.hasNext();) {
			String key = keys.next().toString();
			try {
				httpRequest.addHeader(key, header.getString(key));
			} catch (JSONException e) {
				continue;
			}
		}
	}
	
	@JavascriptInterface
	public String getDeviceID(){
		// The id is computed only when SmartMethod has no device-id stored. It is then committed
		// under the same key, so later calls and HTTP headers reuse one value.
		String deviceid = SmartMethod.getDataFromNative("device-id", "", mySuport.getContext());
		if (deviceid.isEmpty()) {
			deviceid = getDeviceMark();
			SharedPreferences sharedPreferences = SmartMethod
					.getSharedPerferences(mySuport.getContext());
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("device-id", deviceid);
			editor.commit();
		}
		return deviceid;
	}
	
	/**
	 * Tries the telephony device id first, then the Wi-Fi MAC address, then
	 * Settings.Secure.ANDROID_ID. Each fallback runs only when the step before it throws.
	 */
	protected String getDeviceMark() {
		String android_id = null;
		try {
			TelephonyManager tm = (TelephonyManager) mySuport.getContext().getSystemService(
					Context.TELEPHONY_SERVICE);

			android_id = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();

			try {
				// wifi mac地址
				WifiManager wifi = (WifiManager) mySuport.getContext().getSystemService(
						Context.WIFI_SERVICE);

				WifiInfo info = wifi.getConnectionInfo();
				android_id = info.getMacAddress();

			} catch (Exception e1) {
				e1.printStackTrace();
				// 获取androidId
				android_id = Settings.Secure.getString(mySuport.getContext()
						.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}

		return android_id;

	}
	
	/**
	 * what codes for messages sent to callers: pay sets INVOKE_PAY_RESULT and http sets
	 * INVOKE_HTTP.
	 */
	public static final int INVOKE_PAY_RESULT = 1;
	public static final int INVOKE_PAY_CHECK = 2;
	public static final int INVOKE_HTTP = 3;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case INVOKE_PAY_RESULT:
				break;
			default:
				break;
			}
		}
	};

	@JavascriptInterface
	public void http(final JSONObject data, final Handler handler) {
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {

				String rst = null;
				Log.d("json", data.toString());
				try {
					String excuteUrl = data.getString("url");
					JSONObject header = getAndRebuildHeader(data);
					JSONObject body = getBody(data);
					int method = getHttpMethod(data);

					Log.d(TAG, "http->url:" + excuteUrl + "   Method:"
							+ method + "  header:" + header + "   body:" + body);

					HttpResponse response;
					// Any method that does not end in post, or no method at all, is sent as a GET.
					if (method == HTTP_GET) {
						Log.d(TAG, "before httpget");
						response = httpGet(header, body, excuteUrl);
					} else {
						Log.d(TAG, "before httppost");
						response = httpPost(header, body, excuteUrl);
					}
					if (response == null) {
						Log.d(TAG, "reponse is null");
					}

					// A null response still passes through analyseResponse, which turns it into a
					// result with error set to true.
					rst = analyseResponse(response);

				} catch (JSONException e) {
					Log.d(TAG, "http:json exception ->require url or error in getting/posting");
				}

				Message msg = handler.obtainMessage();
				msg.what = INVOKE_HTTP;
				// This Bundle named data hides the request object of the same name within this
				// block.
				Bundle data = new Bundle();
				data.putString("result", rst);
				msg.setData(data);
				handler.sendMessage(msg);
			}

		});
		th.start();
	}

	final int HTTP_GET = 0;
	final int HTTP_POST = 1;

	@JavascriptInterface
	private HttpResponse httpGet(JSONObject header, JSONObject body,
			String url) throws JSONException {
		HttpResponse response;
		// For GET the body keys go into the query string. A transport error returns null instead
		// of throwing.
		String excuteUrl = putGetBody(url, body);
		
		Log.d(TAG, "Excuting url:" + excuteUrl);
		HttpGet httpGet = new HttpGet(excuteUrl);
		putHeaderToRequest(httpGet, header);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			response = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			
			Log.e(TAG, "httpget:ProtocoExcpetion");
			return null;
		} catch (IOException e) {

			Log.e(TAG, "httpget:IOException");
			return null;
		}
		return response;
	}

	@JavascriptInterface
	private HttpResponse httpPost(JSONObject header, JSONObject body,
			String url) {
		HttpResponse response = null;
		try {
			// For POST the body is sent as UTF-8 JSON text. Any exception leaves response null.
			HttpEntity requestHttpEntity = new StringEntity(body.toString(),
					"utf-8");
			HttpPost httpPost = new HttpPost(url);

			putHeaderToRequest(httpPost, header);

			httpPost.setEntity(requestHttpEntity);
			HttpClient httpClient = new DefaultHttpClient();
			response = httpClient.execute(httpPost);

		} catch (Exception e) {
		}
		return response;
	}

	private int getHttpMethod(JSONObject data) {
		try {
			// The test ignores case and checks the ending only, so POST and post both select
			// HTTP_POST.
			if (data.getString("method").toLowerCase().endsWith("post")) {
				return HTTP_POST;
			}
		} catch (JSONException e) {
			Log.i(TAG, "didn't give 'method',default use get");
		}
		return HTTP_GET;
	}

	

	/**
	 * A successful response gives {"header":{...},"body":{...},"statusCode":n}. If the body is not
	 * a JSON object, or reading fails, the result becomes body "" with error true, and any header
	 * already added stays in it.
	 */
	private String analyseResponse(HttpResponse response) {
		Log.d(TAG, "analyingResponse");
		JSONObject result = new JSONObject();
		if (response == null) {
			try {
				result.put("body", "");
				result.put("error", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.e(TAG, "response is null");
			return result.toString();
		}

		StringBuilder buffer;

		try {
			JSONObject headers = getHeaderFromResponse(response
					.getAllHeaders());
			result.put("header", headers);
			
			buffer = new StringBuilder();
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				throw new IllegalArgumentException(
						"HTTP entity may not be null");
			}
			InputStream instream = entity.getContent();
			// A null content stream returns an empty string rather than a JSON result.
			if (instream == null) {
				return "";
			}
			// A length too large for an int throws here, and the catch below turns that into the
			// error result.
			if (entity.getContentLength() > Integer.MAX_VALUE) {
				throw new IllegalArgumentException(
						"HTTP entity too large to be buffered in memory");
			}
			Reader reader = new InputStreamReader(instream,
					"utf-8");
			try {
				char[] tmp = new char[1024];
				int l;
				while ((l = reader.read(tmp)) != -1) {
					buffer.append(tmp, 0, l);
				}
			} finally {
				reader.close();
			}
			result.put("body", new JSONObject(buffer.toString()));
			result.put("statusCode", response.getStatusLine().getStatusCode());
			Log.d("HttpGet", "success->StatusCode="
					+ result.getString("statusCode") + "body:"
					+ result.getJSONObject("body").toString());
		} catch (Exception e) {
			try {
				result.put("body", "");
				result.put("error", true);
				Log.d("HttpGet", "false-> may be net or header");
			} catch (JSONException e1) {
			}
		}
		return result.toString();
	}

	private JSONObject getHeaderFromResponse(Header[] allHeaders) throws JSONException {
		JSONObject header = new JSONObject();
		// put overwrites, so when several headers share a name only the last one is kept.
		for (Header h : allHeaders) {
			header.put(h.getName(), h.getValue());
		}
		return header;
	}

	/**
	 * The caller's headers are kept, but device-id and Content-type are always overwritten. userId
	 * is added only when a non-empty one is stored.
	 */
	private JSONObject getAndRebuildHeader(JSONObject data) {
		JSONObject header;
		try {
			header = data.getJSONObject("header");
		} catch (JSONException e) {
			header = new JSONObject();
			Log.i(TAG, "http:no header");
		}
		try {
			header.put("device-id", getDeviceID());
			String id = SmartMethod.getSharedPerferences(mySuport.getContext()).getString("userId", "");
			Log.d(TAG, "get userID:" + id);
			if(!id.isEmpty()){
				header.put("userId",id);
			}
			header.put("Content-type", "application/json");
		} catch (JSONException e) {
			Log.e(TAG, "http:fail to put json");
		}
		return header;
	}

	private JSONObject getBody(JSONObject data) {
		JSONObject body;
		try {
			body = data.getJSONObject("body");
		} catch (JSONException e) {
			// A missing body becomes an empty object, so a GET adds no parameters and a POST sends
			// {}.
			body = new JSONObject();
			Log.i(TAG, "http:no body");
		}
		return body;
	}

	/**
	 * Sends data to the UI handler with what = ACITON_UPDATE_HEADER and returns "true" without
	 * waiting for the handler to run.
	 */
	public String updateHeader(JSONObject data){
		Handler handler = mySuport.getUIHandler();
		Message msg = handler.obtainMessage();
		msg.what = GlobalValue.ACITON_UPDATE_HEADER;
		msg.obj = data;
		handler.sendMessage(msg);
		return "true";
	}
	
	
	public String share(JSONObject data){
		// Builds a sharer from data and starts it on the current activity. "true" is returned
		// whatever the share does.
		ShareToCustomer shareController = new ShareToCustomer(data);

		shareController.startToShare(getSuporter().getActivity());
		return "true";
	}

}
