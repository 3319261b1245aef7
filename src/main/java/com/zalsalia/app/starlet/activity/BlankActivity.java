/*
 * Opens one web page in a full-screen WebView. The "url" extra is appended to
 * GlobalValue.URL_PREFIX and loaded once the view has its chrome client, its page client and a
 * loading/failure style over three views. The activity also acts as upload callback and JavaScript
 * host: it forwards successful activity results to MediaUploadManager, broadcasts
 * ACTION_UPLOADSTREAM after encoding, and loads URLs passed to loadJSUrl. The receiver taken from
 * the page client is unregistered in onDestroy.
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
import android.widget.Toast;

import com.zalsalia.app.starlet.R;
import com.zalsalia.app.starlet.controller.ChromeClientFactory;
import com.zalsalia.app.starlet.controller.MediaUploadManager;
import com.zalsalia.app.starlet.controller.WebViewClientFactory;
import com.zalsalia.app.starlet.interfac.JavaScriptSuport;
import com.zalsalia.app.starlet.interfac.UpLoadCallBackller;
import com.zalsalia.app.starlet.style.WebViewStyleFactory;
import com.zalsalia.app.starlet.util.GlobalValue;

public class BlankActivity extends Activity implements UpLoadCallBackller, JavaScriptSuport {
	private static final String TAG = "NoBarActivity"; 
	private MyHandler myHandler;
	/**
	 * WebViewPage
	 */
	private WebView mWebView;
	private String mUrl;
	private BroadcastReceiver mReceiver;
	private View webViewContainer;
	private View loadingView, failLoadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so that mUrl is already read when setWebView builds the
		// address.
		initExtra();
		setContentView(R.layout.activity_nonbar);
		setWebView();
	}

	private void initExtra() {
		Bundle b = getIntent().getExtras();
		if (b == null) {
			finish();
			return;
		}

		mUrl = b.getString("url");
	}

	private void setWebView() {
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

		webViewContainer = findViewById(R.id.web_view_container);
		loadingView = findViewById(R.id.loading_bar);
		failLoadView = findViewById(R.id.fail_load);

		WebView webView = getWebView();
		webView.setWebChromeClient(ChromeClientFactory.createObj(getWebViewClient()));

		// The style ties together the container, the loading bar and the failure view. The
		// client's receiver is kept so onDestroy can unregister it.
		WebViewClientFactory.DefaultClient client = WebViewClientFactory.createObj(
				getWebViewClient(), WebViewStyleFactory.createDefaultLuanchStyle(webViewContainer,
						loadingView, failLoadView), this);
		mReceiver = client.getReceiver();
		webView.setWebViewClient(client);
		
		mWebView.loadUrl(GlobalValue.URL_PREFIX+mUrl);
	}

	/**
	 * get the WebView
	 * 
	 * @return
	 */
	private WebView getWebView() {
		return mWebView;
	}

	/**
	 * the webviewClient value
	 * 
	 * @return
	 */
	public int getWebViewClient() {
		// Client type code handed to both factories; it is always 0 in this activity.
		return 0;
	}

	@Override
	public Handler getUIHandler() {
		return myHandler;
	}
	

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. The empty catch keeps that from skipping super.onDestroy().
			unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public void on_FileNotFound() {
		Toast.makeText(this, "你的文件位置变了", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void on_afterEncode() {
		sendBroadcast(new Intent(GlobalValue.ACTION_UPLOADSTREAM));
	}

	@Override
	public Activity getActivity() {
		return this;
	}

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
		// The type is used as the request code, so it comes back as requestCode in
		// onActivityResult.
		startActivityForResult(toStart, type);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "handlingMediaResult at OnActivityResult:reqcode->" + requestCode
				+ "  resCode->" + resultCode);
		// Only RESULT_OK results reach the upload manager. Cancelled picks are logged and dropped.
		if (resultCode == RESULT_OK) {
			MediaUploadManager.getInstance(null).handleMediaResult(data, requestCode, resultCode);
		}
	}

	@Override
	public void loadJSUrl(String url) {
		// Looks the view up by id on each call instead of using mWebView; both refer to the same
		// layout view.
		final WebView mWebViewPro = (WebView) findViewById(R.id.webview);
		mWebViewPro.loadUrl(url);
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

		}
	}

}
