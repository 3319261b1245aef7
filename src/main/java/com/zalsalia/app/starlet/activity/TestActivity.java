/*
 * Shows the text passed in the "info" extra in a log TextView. It also holds a webview setup that
 * loads GlobalValue.URL_PREFIX plus the "url" extra, with clients from the factories and
 * loading/failure views. It implements the same upload-callback and JavaScript-host interfaces as
 * NolmalActivity, but its handler ignores messages and nothing happens after encoding.
 */
package com.zalsalia.app.starlet.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsalia.app.starlet.R;
import com.zalsalia.app.starlet.controller.ChromeClientFactory;
import com.zalsalia.app.starlet.controller.MediaUploadManager;
import com.zalsalia.app.starlet.controller.WebViewClientFactory;
import com.zalsalia.app.starlet.interfac.JavaScriptSuport;
import com.zalsalia.app.starlet.interfac.UpLoadCallBackller;
import com.zalsalia.app.starlet.style.WebViewStyleFactory;
import com.zalsalia.app.starlet.util.GlobalValue;

public class TestActivity extends Activity implements
		UpLoadCallBackller, JavaScriptSuport {
	private String mUrl;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		TextView logview = (TextView) findViewById(R.id.log_text);
		Bundle extra = getIntent().getExtras();
		// Requires the launching intent to carry extras; getExtras() returns null otherwise.
		String msg = extra.getString("info");
		logview.setText(msg);
	}


	private void initExtra() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
		}
		// A path relative to GlobalValue.URL_PREFIX, for example "mine.html".
		mUrl = bundle.getString("url");
	}

	private BroadcastReceiver mReceiver;
	private View loadingView;
	private View failLoadView;
	private View webViewContainer;

	/**
	 * JavaScript and UTF-8 are configured before anything loads. Both factories are keyed by
	 * getWebViewClient(), and the client's receiver is kept so onDestroy can unregister it. For
	 * example, mUrl "mine.html" loads GlobalValue.URL_PREFIX + "mine.html".
	 */
	private void setWebView() {

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		webViewContainer = findViewById(R.id.web_view_container);

		loadingView = findViewById(R.id.loading_bar);// progressbar
		failLoadView = findViewById(R.id.fail_load);// faileview
		WebView webView = getWebView();
		webView.setWebChromeClient(ChromeClientFactory
				.createObj(getWebViewClient()));

		WebViewClientFactory.DefaultClient client = WebViewClientFactory
				.createObj(
						getWebViewClient(),
						WebViewStyleFactory
								.createDefaultLuanchStyle(webViewContainer,
										loadingView, failLoadView), this);
		mReceiver = client.getReceiver();
		webView.setWebViewClient(client);
		mWebView.loadUrl(GlobalValue.URL_PREFIX + mUrl);

	}

	private WebView getWebView() {

		return mWebView;
	}

	/**
	 * Returns 0, which is passed to both the chrome-client and webview-client factories as their
	 * key.
	 */
	public int getWebViewClient() {

		return 0;
	}

	@Override
	public Handler getUIHandler() {

		return myHandler;
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered. Any exception is swallowed so super.onDestroy still runs.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Ignores every message, unlike the NolmalActivity handler, which finishes the activity.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

		}

	}

	private static final String TAG = "NoBarActivity";
	private MyHandler myHandler;

	@Override
	public UpLoadCallBackller getCallbackMethod() {

		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void startActivityForRes(Intent toStart, int type) {
		this.startActivityForResult(toStart, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "handlingMediaResult at OnActivityResult:reqcode->"
				+ requestCode + "  resCode->" + resultCode);
		// Only successful results go to the media upload manager.
		if (resultCode == RESULT_OK) {
			MediaUploadManager.getInstance(null).handleMediaResult(data,
					requestCode, resultCode);
		}
	}

	@Override
	public void on_FileNotFound() {
		Toast.makeText(this, "你的文件位置变了", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void loadJSUrl(String url) {
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(url);

	}

	/**
	 * Does nothing once encoding is done; no upload broadcast is sent from here.
	 */
	@Override
	public void on_afterEncode() {


	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
