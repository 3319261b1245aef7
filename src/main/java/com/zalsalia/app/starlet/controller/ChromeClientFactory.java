package com.zalsalia.app.starlet.controller;

import android.util.Log;
import android.webkit.WebChromeClient;

/**
 * Factory for the WebChromeClients used by the app
 */
public class ChromeClientFactory {
	public static final int DEFAULTCLIENT = 0;

	/**
	 * @param clienttype :{@code DEFAULTCLIENT}
	 * @return the client, or null for an unknown type
	 */
	public static WebChromeClient createObj(int clienttype) {
		switch (clienttype) {
		case DEFAULTCLIENT:
			return new WebChromeClient();
		// Callers get null here, not an exception, and must check for it.
		default:
			Log.e("ChromeClientFactory", "unknown chrome client type:" + clienttype);
			return null;
		}
	}
}
