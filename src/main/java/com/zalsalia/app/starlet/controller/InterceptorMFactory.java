/*
 * Builds request interceptors for the app's web view and supplies the default one. create maps a
 * mode number to an InterceptMode, and DefaultInterceptor fills its auth, intercept and override
 * URL lists in its constructor. On an auth URL, it rebuilds the request with the device mark as
 * "mob" and fetches it through the base class. It then records the login outcome in shared
 * preferences and hands the same body back to the web view. genLastResponseCacheKey and
 * configResponseParseMap both work on the same three keys: mob, username and token.
 */
package com.zalsalia.app.starlet.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.zalsalia.app.starlet.interfac.InterceptMode;
import com.zalsalia.app.starlet.model.JsonResponseData;
import com.zalsalia.app.starlet.util.SmartMethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InterceptorMFactory {

	public static final int DEFAULTMODE = 0;

	final static String TAG = "InterceptorModeFactory";

	public static InterceptMode create(int mode,Context context) {
		// Only DEFAULTMODE is known; any other value logs an error and returns null, so callers
		// must check the result.
		switch (mode) {
		case DEFAULTMODE:
			return new DefaultInterceptor(context);
		default:
			break;
		}
		Log.e(TAG, "created a null Mode");
		return null;
	}

	/**
	 * Joins prefix and uri, then appends the three credentials in a fixed order, with absent ones
	 * as empty text, so the key keeps the same shape whether or not a value exists. Example:
	 * prefix "c_", uri "/json/a.php" and only token "t1" give
	 * "c_/json/a.php_mob=_username=_token=t1". paraMap must not be null, and its values must be
	 * Strings or the casts throw.
	 */
	protected static String genLastResponseCacheKey(String prefix, String uri,
			Map paraMap) {
		String key = prefix + uri;

		String mob = (String) paraMap.get("mob");
		key += "_mob=";
		key += mob == null ? "" : mob;

		String username = (String) paraMap.get("username");
		key += "_username=";
		key += username == null ? "" : username;

		String token = (String) paraMap.get("token");
		key += "_token=";
		key += token == null ? "" : token;
		return key;

	}

	static class DefaultInterceptor extends InterceptMode {
		protected boolean needcache = false;

		/**
		 * The three init calls fill the base-class URL lists during construction, so an instance
		 * needs no further setup.
		 */
		public DefaultInterceptor(Context forCacheSave) {
			super(forCacheSave);
			initAuthUrls();
			initShouldInterceptUrls();
			initShouldOverrideUrls();

		}

		@Override
		public void initAuthUrls() {
			super.setAuthUrls(new String[] { "/json/register.php",
					"/json/login.php" });
		}

		@Override
		public void initShouldOverrideUrls() {
			super.setShouldOverrideUrls(new String[] { "webapp://", "http://",

			});
		}

		@Override
		public void initShouldInterceptUrls() {
			super.setShouldInterceptUrls(new String[] { "/json/myOptions.php" });

		}

		@Override
		public String[] ignoreInterceptedUrlWithParameters() {
			// cacheInterceptUrl pairs this array with getInterceptedUrls by index, so entry i
			// names the query parameter that turns off caching for intercepted URL i.
			return new String[] { "webapp://" };
		}

		/**
		 * optString gives empty text for a missing key, so the map always holds all three keys
		 * with non-null values.
		 */
		protected Map configResponseParseMap(JSONObject json) {
			String mob = json.optString("mob");
			String username = json.optString("username");
			String token = json.optString("token");
			Map paraMap = new HashMap();
			paraMap.put("mob", mob);
			paraMap.put("username", username);
			paraMap.put("token", token);
			return paraMap;
		}

		@Override
		public WebResourceResponse rebuildAppUserAuthWebResourceResponse(
				String url) {
			StringBuffer uri = new StringBuffer();
			Map paraMap = new HashMap();
			// The request is rebuilt from its path and parameters so that any "mob" the page sent
			// is replaced by the device mark before genParamString reattaches the parameters.
			parseUrl(url, uri, paraMap);

			paraMap.put("mob", super.getDeviceMark());

			String resultUrl = uri + genParamString(paraMap);
			try {
				JsonResponseData responseJson = interceptJsonUrl(resultUrl);

				JSONObject json = responseJson.getJson();
				Log.i(getClass().getSimpleName(), url + " response is:" + json);
				// Only a "login" value of "Y", in any letter case, counts as success; a missing
				// field defaults to "N".
				String loginTag = json.optString("login", "N");
				if ("Y".equalsIgnoreCase(loginTag)) {
					// login with success
					String username = json.optString("username");
					String token = json.optString("token");
					String timestamp = json.optString("timestamp");

					Map<String, Object> authDataMap = new HashMap<String, Object>();
					authDataMap.put(super.authDataCachePrefix + "username",
							username);
					authDataMap.put(super.authDataCachePrefix + "token", token);
					authDataMap.put(super.authDataCachePrefix + "timestamp",
							timestamp);
					authDataMap.put(super.authDataCachePrefix + "login",
							Boolean.TRUE.toString());
					// All four entries share authDataCachePrefix, so the failure branch overwrites
					// exactly the keys written here.
					SmartMethod.storeSharedPerferences(authDataMap, context);
				} else {
					// token incorrect
					Map<String, Object> authDataMap = new HashMap<String, Object>();
					// The failure branch writes empty values and "false", so stale credentials do
					// not survive a rejected token.
					authDataMap.put(super.authDataCachePrefix + "username",
							"");
					authDataMap.put(super.authDataCachePrefix + "token", "");
					authDataMap.put(super.authDataCachePrefix + "timestamp",
							"");
					authDataMap.put(super.authDataCachePrefix + "login",
							Boolean.FALSE.toString());
					SmartMethod.storeSharedPerferences(authDataMap, context);
				}

				// The body stream was used up while parsing, so a new stream is built from the
				// saved text to pass the same response on to the web view.
				InputStream newIs = new ByteArrayInputStream(responseJson
						.getResponseBuilder().toString().getBytes());
				return new WebResourceResponse(responseJson.getMimeType(),
						responseJson.getEncoding(), newIs);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached when the fetch or the JSON parse throws; nothing has been written to
			// preferences in that case.
			return null;
		}

		protected JsonResponseData interceptJsonUrl(String url)
				throws JSONException, IOException {
			WebResourceResponse conn = super.interceptHttConnectionUrl(url);
			return genJsonResponseData(conn);

		}

		/**
		 * Keeps the timestamp only when it is all digits; isDigitsOnly accepts empty text, so a
		 * missing field also comes back empty.
		 */
		protected String getResponseTimeStamp(JSONObject jsonObject) {
			String timestamp = jsonObject.optString("timestamp");
			if (timestamp == null || !TextUtils.isDigitsOnly(timestamp)) {
				timestamp = "";
			}
			return timestamp;

		}

		/**
		 * Reads the body into text once and parses it as a JSON object. It keeps the raw text with
		 * the mime type and encoding so the caller can rebuild a response. A body that is not a
		 * JSON object throws JSONException.
		 */
		protected JsonResponseData genJsonResponseData(
				WebResourceResponse resourceResponse) throws IOException,
				JSONException {
			InputStream is = resourceResponse.getData();
			StringBuilder sb = super.inputstreamToStringBuilder(is);
			Log.i(getClass().getSimpleName(), "response is " + sb.toString());
			JSONObject json = new JSONObject(sb.toString());
			JsonResponseData responseData = new JsonResponseData();
			responseData.setJson(json);
			responseData.setMimeType(resourceResponse.getMimeType());
			responseData.setEncoding(resourceResponse.getEncoding());
			responseData.setResponseBuilder(sb);

			return responseData;
		}

		/**
		 * Takes the first intercepted path found in url. The url is cached unless it carries that
		 * entry's ignore parameter as a query key after "?" or "&". With the lists above,
		 * ".../json/myOptions.php?x=1" gives true, and a url containing no intercepted path gives
		 * false.
		 */
		protected boolean cacheInterceptUrl(String url) {
			int interCount = getInterceptedUrls().length;
			for (int i = 0; i < interCount; i++) {
				String interceptedUrl = getInterceptedUrls()[i];
				if (url.contains(interceptedUrl)) {

					// ？&结尾的替换判定
					String ignoreParameter = ignoreInterceptedUrlWithParameters()[i]
							+ "=";
					if (url.contains("?" + ignoreParameter)
							|| url.contains("&" + ignoreParameter)) {
						return false;
					} else {
						return true;
					}
				}
			}
			return false;
		}

	}

}
