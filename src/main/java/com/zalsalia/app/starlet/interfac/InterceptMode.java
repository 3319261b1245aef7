package com.zalsalia.app.starlet.interfac;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.zalsalia.app.starlet.PayUtil.PayActivity;
import com.zalsalia.app.starlet.util.SmartMethod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public abstract class InterceptMode {
	public Context context;
	protected String authDataCachePrefix = "monitor_auth_data_";
	String[] shouldIntercepte;
	String[] shouldOverride;
	String[] authUrls;

	public InterceptMode(Context forCacheSave) {
		this.context = forCacheSave;
	}

	public abstract void initAuthUrls();

	public abstract void initShouldInterceptUrls();

	public abstract void initShouldOverrideUrls();

	/**
	 * Returns the first intercept entry contained in url, or "" when none match, so list order
	 * decides which entry wins when several match.
	 */
	protected String getInterceptedURI(String url) {
		for (String uri : getInterceptedUrls()) {
			if (url.contains(uri))
				return uri;
		}
		return "";
	}

	public abstract String[] ignoreInterceptedUrlWithParameters();

	/**
	 * Opens a new connection and wraps its content type, encoding and body stream. URI.create
	 * rejects malformed URLs with IllegalArgumentException, and getInputStream throws IOException
	 * when the connection or response fails.
	 */
	protected WebResourceResponse interceptHttConnectionUrl(String reqUrl)
			throws JSONException, IOException {

		URI url = URI.create(reqUrl);
		URL myURL = url.toURL();
		Log.d(this.getClass().getSimpleName(), "rebuild webResponse response URL: "+myURL);
		HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
		WebResourceResponse r = new WebResourceResponse(conn.getContentType(),conn.getContentEncoding(), conn.getInputStream());
		return r;
	}
	/**
	 * Puts the part before the first "?" into uri and the query pairs into arg. For example,
	 * "a.php?x=1&y=a=b&z" appends "a.php" and puts x→"1" and y→"a=b", while "z", having no "=", is
	 * dropped. Values are not decoded, and a repeated key keeps its last value.
	 */
	protected void parseUrl(String url, StringBuffer uri,Map arg){
		int paraStartIndex = url.indexOf("?");
		String webUrl = "";
		String para = "";
		if (paraStartIndex > -1) {
			webUrl = url.substring(0, paraStartIndex);
			para = url.substring(paraStartIndex);
			if (para.startsWith("?")) {
				para = para.substring(1);
			}
		} else {
			webUrl = url;
		}
		// Without a "?", para is "", which splits into one empty piece, so arg is left unchanged.
		String[] arr = para.split("&");
		for (String paraPair : arr) {
			String[] paraPairs = paraPair.split("=", 2);
			if (paraPairs.length == 2) {
				arg.put(paraPairs[0], paraPairs[1]);
			}
		}
		uri.append(webUrl);
	}

	public abstract WebResourceResponse rebuildAppUserAuthWebResourceResponse(
			String url);

	/**
	 * Concatenates the lines with their line breaks removed, decoding with the platform default
	 * charset; the stream is left open for the caller.
	 */
	protected StringBuilder inputstreamToStringBuilder(InputStream in)
			throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb;
	}

	/**
	 * Only URLs containing ".php" or ".html" anywhere are rewritten. For example, "s/a.php?x=1" on
	 * a non-auth path while logged in becomes "s/a.php?" followed by x, mob, username and token in
	 * HashMap order.
	 */
	public String embeddedUrlWithAppToken(String url) {
		if (url.indexOf(".php") > -1 || url.indexOf(".html") > -1) {
			StringBuffer sb = new StringBuffer();
			Map map = new HashMap();
			parseUrl(url, sb, map);
			// On auth URLs only the device mark is added, and any username or token already in the
			// query is removed.
			boolean needUserAuthMark = !isAuthUrl(sb.toString());
			embeddedParaMapWithToken(map, needUserAuthMark);
			url =sb+ genParamString(map);
		}
		return url;
	}

	public boolean shouldOverride(String url) {
		for (int i = 0; i < shouldOverride.length; i++) {
			if (url.contains(shouldOverride[i])) {
				Log.d(this.getClass().getSimpleName(), "override this:"+url);
				return true;
			}
		}
		return false;
	}
	public boolean shouldIntercept(String url) {
		Log.i(this.getClass().getSimpleName(), "intercept Url:"+url);
		for (int i = 0; i < shouldIntercepte.length; i++) {
			if (url.contains(shouldIntercepte[i])) {
				return true;
			}
		}
		return false;
	}

	public void interceptedRequestUrl(String url) {
		String mark = "AppWeb://";
		if (url.indexOf(mark) != -1) {
			String[] tempArray = url.split("\\?");
			String action = tempArray[0].substring(mark.length());
			String parament = tempArray.length > 1 ? tempArray[1] : "";
			
			if ("pay".equals(action)) {
				String[] para=getParament(parament);
				Bundle bundle=new Bundle();
				bundle.putSerializable("orderInfo", para);
				Intent intent = new Intent(context,PayActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}

		}
	}

	protected String[] getParament(String url) {
		return url.split("&");
	}

	/**
	 * Always sets "mob". The user counts as logged in when the value stored under prefix+"login"
	 * equals "true", ignoring case, and a missing value means logged out. Missing username or
	 * token values become "".
	 */
	protected void embeddedParaMapWithToken(Map paraMap,
			boolean needUserAuthMark) {
		String androidMob = getDeviceMark();
		paraMap.put("mob", androidMob);
		SharedPreferences sharedPerferences = SmartMethod.getSharedPerferences(context);
		boolean isLoged = "true".equalsIgnoreCase(sharedPerferences.getString(authDataCachePrefix
					+"login", "false"));
		if (needUserAuthMark&&isLoged) {
			String userId = sharedPerferences.getString(authDataCachePrefix
					+"username", "");
			String token = sharedPerferences.getString(authDataCachePrefix
					+"token", "");
			paraMap.put("username", userId);
			paraMap.put("token", token);
		}else{
			paraMap.remove("username");
			paraMap.remove("token");
		}
	}

	/**
	 * Substring match against each auth entry, so a partial path matches too.
	 */
	public Boolean isAuthUrl(String uri) {
		for (String url : this.authUrls) {
			if (uri.indexOf(url)>-1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tries the telephony device ID, then the Wi-Fi MAC address, then Settings.Secure.ANDROID_ID,
	 * moving on only when the previous step throws. A null returned without an exception is passed
	 * through.
	 */
	protected String getDeviceMark() {
		String android_id;
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			android_id = mTelephonyMgr.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				android_id = info.getMacAddress();
			} catch (Exception e1) {
				e1.printStackTrace();
				android_id = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
		}
		return android_id;
	}

	/**
	 * Builds "?k1=v1&k2=v2" in the map's iteration order, without encoding. An empty map gives "",
	 * leaving the base URL bare.
	 */
	protected String genParamString(Map arg) {
		if (!arg.isEmpty()) {
			StringBuffer sb = new StringBuffer("?");
			Iterator<String> keys = arg.keySet().iterator();
			String key = keys.next();
			sb.append(key).append("=").append(arg.get(key));
			while (keys.hasNext()) {
				sb.append("&");
				key = keys.next();
				sb.append(key).append("=").append(arg.get(key));
			}
			return sb.toString();
		}
		return "";
	}

	public void setShouldInterceptUrls(String[] url) {
		shouldIntercepte = url;
	}

	public void setShouldOverrideUrls(String[] url) {
		this.shouldOverride = url;
	}

	public String[] getInterceptedUrls() {
		return shouldIntercepte;
	}
	public String[] getAuthUrls() {
		return authUrls;
	}

	public void setAuthUrls(String[] authUrls) {
		this.authUrls = authUrls;
	}
}
