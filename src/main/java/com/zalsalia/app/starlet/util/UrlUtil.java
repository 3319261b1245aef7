package com.zalsalia.app.starlet.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlUtil {
	private static final String TAG = "UrlUtil";

	/** "a=1&b=2" as {"a":"1","b":"2"}; a pair without "=" is left out. */
	public static JSONObject toJData(String query) {
		JSONObject data = new JSONObject();
		// Nothing is decoded: "a=%20" keeps "%20". Every value is a string, and a later duplicate
		// name replaces the earlier one.
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// eq > 0 also drops pairs with an empty name, such as "=x".
			if (eq > 0) {
				try {
					data.put(pair.substring(0, eq), pair.substring(eq + 1));
				} catch (JSONException e) {
					Log.e(TAG, "bad pair:" + pair);
				}
			}
		}
		return data;
	}

	/** The value of name in url's query, or null. */
	public static String getParam(String url, String name) {
		int start = url.indexOf('?');
		if (start == -1) {
			return null;
		}
		// Everything after the first "?" is parsed, so a "#" part stays in the last value.
		return toJData(url.substring(start + 1)).optString(name, null);
	}
}
