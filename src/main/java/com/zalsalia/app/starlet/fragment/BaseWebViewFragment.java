/*
 * Shows a web page inside a fragment. onCreateView inflates the layout chosen by fragmentsource
 * and builds a launch-style displayer over the container, loading bar and failure view.
 * afterViewCreate then sets up the WebView, installs the chrome and page clients, and loads the
 * URL taken from the arguments. loadurl checks connectivity and prefixes relative paths before
 * loading. The same instance also acts as the JavaScript bridge's handler source, context and
 * upload callback.
 */
package com.zalsalia.app.starlet.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.zalsalia.app.starlet.R;
import com.zalsalia.app.starlet.controller.ChromeClientFactory;
import com.zalsalia.app.starlet.controller.WebViewClientFactory;
import com.zalsalia.app.starlet.interfac.JavaScriptSuport;
import com.zalsalia.app.starlet.interfac.LaunchDisplayer;
import com.zalsalia.app.starlet.interfac.UpLoadCallBackller;
import com.zalsalia.app.starlet.style.WebViewStyleFactory;
import com.zalsalia.app.starlet.util.AppUtils;
import com.zalsalia.app.starlet.util.GlobalValue;
import com.zalsalia.app.starlet.view.MyScrollView;

public class BaseWebViewFragment extends Fragment implements
		JavaScriptSuport, UpLoadCallBackller {

	/**
	 * Must be called before onCreateView, because the layout id is inflated there; calling it
	 * later does not change the view already shown.
	 */
	public void setFragmentsource(int fragmentsource) {
		this.fragmentsource = fragmentsource;
	}

	private final String TAG = "XiaoSimpleFragment";
	private BroadcastReceiver myReceiver;
	private WebView webView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LaunchDisplayer uilaunchStyle;
	private Handler mParentHandler;
	private int fragmentsource = R.layout.base_fragment_webbase;
	protected boolean needcache = false;
	/**
	 * Holds the "url" argument; loadUrlWithNetCheck falls back to it when the WebView has no
	 * current URL.
	 */
	private String mDefaultURl;
	public BaseWebViewFragment() {
		super();
	}

	/**
	 * getUIHandler returns this handler to the JavaScript side; with the no-argument constructor
	 * it stays null.
	 */
	public BaseWebViewFragment(Handler parentHandler) {
		super();
		mParentHandler = parentHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "oncreate");
		Log.d(TAG, "onStart");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View webFragmentView = inflater.inflate(fragmentsource, container, false);
		webView = (WebView) webFragmentView.findViewById(R.id.webview);
		View web_view_container = webFragmentView
				.findViewById(R.id.web_view_container);
		View loading_bar = webFragmentView.findViewById(R.id.loading_bar);
		View fail_load = webFragmentView.findViewById(R.id.fail_load);
		// Tapping the failure view retries through loadUrlWithNetCheck.
		fail_load.setOnClickListener(new ErrorOnclickListener());
		// Set before afterViewCreate, since the page client and loadurl read the displayer through
		// getLuanchStyle.
		setLuanchStyle(WebViewStyleFactory.createDefaultLuanchStyle(
				web_view_container, loading_bar, fail_load));
		Log.e(getTag(), "made webview");
		afterViewCreate(webFragmentView);
		return webFragmentView;
	}

	protected void afterViewCreate(View webFragmentView) {
		WebView webView = getWebView();
		if (webView != null) {
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout
						.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
							@Override
							public void onRefresh() {

								getWebView().reload();
							}
						});
			}
			webView.setVerticalScrollBarEnabled(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;// 屏蔽webview长按时系统弹出的复制菜单
				}
			});
			// LOAD_CACHE_ELSE_NETWORK shows cached pages even when they are stale, and this
			// applies only on KitKat (API 19) and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
		}
		webView.setWebChromeClient(ChromeClientFactory.createObj(ChromeClientFactory.DEFAULTCLIENT));
		
		// The client gets the launch style and this fragment; its receiver is kept so onDestroy
		// can unregister it.
		WebViewClientFactory.DefaultClient client = WebViewClientFactory
				.createObj(WebViewClientFactory.DEFALULTCLIENT,getLuanchStyle(), this);
		myReceiver = client.getReceiver();
		webView.setWebViewClient(client);
		Bundle bundle = this.getArguments();
		String webFragUrl = null;
		if (bundle != null) {
			// A missing "enableScroll" key reads as false, so the scroll view is left as laid out.
			boolean enableScroll = bundle.getBoolean("enableScroll");
			if (enableScroll) {
				MyScrollView my_scrollView = (MyScrollView) webFragmentView.findViewById(R.id.scroll_view);
				my_scrollView.enable();
			}
			mDefaultURl = bundle.getString("url");
			Log.i(TAG, "webFrag:" + webFragUrl);
		}
		
		// With no arguments mDefaultURl stays null, so an online loadurl shows the pageNeedFix
		// state.
		loadurl(
				mDefaultURl);
		
	}

	/**
	 * Being offline takes priority, so delayConnectFalse is shown even for a null url. Relative
	 * paths get GlobalValue.URL_PREFIX, so "mine.html" loads as URL_PREFIX + "mine.html", while
	 * anything containing "://" loads unchanged. A null url while online shows pageNeedFix.
	 */
	public void loadurl(String url) {
		boolean hasInternet = AppUtils.hasInternet(getActivity());
		if (!hasInternet) {
			getLuanchStyle().delayConnectFalse();
		} else if (url != null) {
			if (!url.contains("://")) {
				Log.d(TAG, "add urlprefix");
				Log.d(TAG, "url before add:" + url);
				Log.d(TAG, "urlprefix" + GlobalValue.URL_PREFIX);
				url = GlobalValue.URL_PREFIX + url;
				webView.loadUrl(url);
			} else {
				webView.loadUrl(url);
				Log.d(TAG, "didn't add urlprefix");
			}
		
		} else {
			getLuanchStyle().pageNeedFix();
		}
	}

	/**
	 * A string containing '(' is treated as a function expression that calls itself, so
	 * "function(){a()}" becomes "javascript:(function(){a()}())". A bare name such as "init"
	 * becomes "javascript:init()".
	 */
	public void loadfunction(String str) {
		if (isAnonymous(str)) {
			str = "javascript:(" + str + "())";
		} else {
			str = "javascript:" + str + "()";
		}
		webView.loadUrl(str);
		Log.d(TAG, str);
	}

	private boolean isAnonymous(String str) {
		return str.indexOf('(') != -1;
	}

	private boolean isLocalUrl(String url) {
		return url.contains(".html");
	}

	protected String getDefaultUrl() {
		return "";
	}

	public LaunchDisplayer getLuanchStyle() {
		return uilaunchStyle;
	}

	private void setLuanchStyle(LaunchDisplayer luanchStyle) {
		this.uilaunchStyle = luanchStyle;
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Returns false before onCreateView has created the WebView; otherwise it shows the loading
	 * state and reloads the current page.
	 */
	public boolean refreshWebView() {
		boolean result = false;
		if (getWebView() != null) {
			result = true;
			uilaunchStyle.loading();
			getWebView().reload();
		}
		return result;
	}
	@Override
	public void onDestroy() {
		// Unregistering a receiver that was never registered throws, so any failure here is
		// ignored and destruction can go on.
		try{
			getActivity().unregisterReceiver(myReceiver);
		}catch(Exception e){
			
		}
		super.onDestroy();
	}
	// <-------------------------javascript interface suport--------------------------------->
	@Override
	public Handler getUIHandler() {
		return mParentHandler;
	}

	@Override
	public UpLoadCallBackller getCallbackMethod() {
		return this;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}
	class ErrorOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			loadUrlWithNetCheck();
		}
	}
	@Override
	public void startActivityForRes(Intent startupload, int chooserType) {
		Log.d(getClass().getSimpleName(), "photo type:"+chooserType);
		// chooserType is passed on as the request code, so the result can be matched to the
		// chooser type.
		startActivityForResult(startupload,chooserType);
	}

	@Override
	public void on_FileNotFound() {
		Toast.makeText(getContext(), "你的文件位置变了", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void loadJSUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public void on_afterEncode() {
		// Announces that encoding finished with an ACTION_UPLOADSTREAM broadcast.
		Intent sendMsg = new Intent(GlobalValue.ACTION_UPLOADSTREAM);
		getActivity().sendBroadcast(sendMsg);
	}
	public BroadcastReceiver getWebViewReceiver(){
		return myReceiver;
	}

	/**
	 * After switching the displayer to loading, retries the page the WebView last reached, or
	 * mDefaultURl if it has none; loadurl still reports the offline state.
	 */
	public void loadUrlWithNetCheck() {
		getLuanchStyle().loading();
		if(getWebView().getUrl()!=null){
			Log.d(TAG,getWebView().getUrl());
			 loadurl(getWebView().getUrl());
		}else{
			loadurl(mDefaultURl);
		}
		
	}
}
