/*
 * Builds its screen from the JSON in the "data" extra. Mode "tab" makes a tab host with one
 * fragment tab per item, and mode "nav" makes one WebView that loads the root's "url". When
 * parsing or building throws, it falls back to a fixed five-tab layout. After the layout is chosen
 * it registers one receiver that hides or shows the tab bar or closes the activity, and onDestroy
 * unregisters it along with the WebView client's receiver. It also serves as upload callback and
 * JavaScript host, forwarding successful results to MediaUploadManager.
 */
package com.zalsalia.app.starlet.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsalia.app.starlet.R;
import com.zalsalia.app.starlet.controller.ChromeClientFactory;
import com.zalsalia.app.starlet.controller.MediaUploadManager;
import com.zalsalia.app.starlet.controller.MyBitmapManager;
import com.zalsalia.app.starlet.controller.WebViewClientFactory;
import com.zalsalia.app.starlet.customer.TabFragmentHost;
import com.zalsalia.app.starlet.fragment.BaseSubFragHasNag;
import com.zalsalia.app.starlet.fragment.FragmentCreator;
import com.zalsalia.app.starlet.fragment.OActivityFrag;
import com.zalsalia.app.starlet.fragment.ODiscorverFrag;
import com.zalsalia.app.starlet.fragment.OMyCenterFrag;
import com.zalsalia.app.starlet.fragment.OPublishFrag;
import com.zalsalia.app.starlet.interfac.JavaScriptSuport;
import com.zalsalia.app.starlet.interfac.UpLoadCallBackller;
import com.zalsalia.app.starlet.listener.ViewSizeChangeHandler;
import com.zalsalia.app.starlet.model.MainCreateEntity;
import com.zalsalia.app.starlet.style.BackPressStyle;
import com.zalsalia.app.starlet.style.WebViewStyleFactory;
import com.zalsalia.app.starlet.util.GlobalValue;
import com.zalsalia.app.starlet.util.SmartMethod;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity传参的规范json格式{"mode":"tab","root":d1,"item":[d1,d2,d3]}
 */
public class MainActivity extends FragmentActivity implements UpLoadCallBackller,
		JavaScriptSuport {
	private String TAG = MainActivity.class.getName();

	/**
	 * Parsed from the extra. setLoginWebView reads its root later, so it must be set before either
	 * layout is built.
	 */
	private MainCreateEntity createData;
	private String mMode;

	/**
	 * Only assigned in "nav" mode, hence the null check in onDestroy.
	 */
	private BroadcastReceiver mWebViewReceiver;
	/**
	 * Stays null in "nav" mode. initInputListener and MyReceiver test it for that reason.
	 */
	public TabFragmentHost mTabHost;
	private BroadcastReceiver receiver;
	MyBitmapManager myBitmapManager;

	private MyHandler myHandler;

	/*
	 * 底部按钮布局
	 */
	private int baseImgTab = R.layout.icon_indicator;
	private int tabBg = R.color.white;
	/**
	 * Parallel to oImgTab: entry i of each makes fallback tab i. Both hold five entries, and the
	 * loop runs over oClassTab.length while indexing oImgTab, so the two must grow together.
	 */
	private Class oClassTab[] = { OActivityFrag.class, ODiscorverFrag.class,
			OPublishFrag.class, BaseSubFragHasNag.class, OMyCenterFrag.class };
	private Integer oImgTab[] = { R.layout.tab_main_activity,
			R.layout.tab_main_discover, R.layout.tab_main_publish,
			R.layout.tab_main_message, R.layout.tab_main_mycenter };

	/**
	 * MainActivity back press handler
	 */
	private BackPressStyle backPressStyle = new BackPressStyle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Created before any layout, because both indicator builders ask it for icon selectors.
		myBitmapManager = new MyBitmapManager(this);
		// A missing "data" extra is null here and reaches the fallback in chooseLayoutToInflate.
		chooseLayoutToInflate(getIntent().getStringExtra("data"));
		initListener();
	}

	/**
	 * @param jsonstr
	 *            pass by js with json format described in the head document
	 */
	private void chooseLayoutToInflate(String jsonstr) {
		try {
			// A null or malformed string throws and lands in the catch below.
			createData = analyseArguments(jsonstr);
			mMode = createData.getMode();
			// A mode that is neither "tab" nor "nav" matches no branch and throws nothing, so no
			// content view is set.
			if (mMode.equals("tab")) {
				createMainLayout();
			} else if (mMode.equals("nav")) {
				createLoginLayout();
			}
		} catch (Exception e) {
			Log.e(TAG, "false to handle 'webapp://main'");
			e.printStackTrace();
			// Exceptions thrown while building either layout also end up here. The fallback then
			// calls setContentView again, which replaces whatever was set.
			createOldMain();
		}
	}

	/**
	 * 底部tab栏的一级界面布局
	 */
	private void createMainLayout() {
		setContentView(R.layout.activity_havefooter);
		forTest();
		initMainLinear(createData);
	}

	/**
	 * Fallback tab layout used when the passed data can't be handled.
	 */
	private void createOldMain() {
		setContentView(R.layout.activity_havefooter);
		// Must run before initMainLinear(), because the fallback indicators size their text from
		// GlobalValue.FONTSIZE.
		forTest();
		initMainLinear();
	}

	private MainCreateEntity analyseArguments(String jsonstr)
			throws NullPointerException, JSONException {
		JSONObject data = new JSONObject(jsonstr);
		return new MainCreateEntity(data);
	}

	private void forTest() {
		/* start APP FontSize define */
		initAppFontSize();
		/* end APP FontSize define */
	}

	private void initMainLinear(MainCreateEntity createData) {
		setupView();
		InitTabView(createData);
	}

	/**
	 * 底部栏界面包含容器
	 */
	private void setupView() {
		// Setup with the support fragment manager and android.R.id.tabcontent comes before any
		// addTab in both tab paths.
		mTabHost = (TabFragmentHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),
				android.R.id.tabcontent);
	}

	/**
	 * @param createData
	 *            chosen despite the mode
	 */
	private void InitTabView(MainCreateEntity createData) {
		// Checked again because the method only works with "tab" items.
		if (createData.getMode().equals("tab")) {
			ArrayList<MainCreateEntity> itemsData = createData.getItems();
			FragmentCreator creator;

			// Tags come from the item index. An item that throws is logged and skipped, and the
			// later tabs keep their own index: if item 1 fails, the tags are tag0, tag2, tag3.
			for (int i = 0; i < itemsData.size(); i++) {
				try {
					creator = new FragmentCreator(itemsData.get(i));
					View indicator = getIndicatorView(creator
							.getIndicatorCreateMsg());
					mTabHost.addTab(
							mTabHost.newTabSpec("tag" + i).setIndicator(
									indicator), creator.getType(),
							creator.getBundle());
				} catch (Exception e) {
					Log.e(TAG,
							"can't create a tab fragment,create data is:"
									+ createData.toString());
				}
			}
			mTabHost.getTabWidget().setDividerDrawable(R.color.white);

		} else {
			Log.e(TAG, "not mode 'tab' but use 'tab' creator");
		}
	}

	/**
	 * @param indicatorData
	 *            the indicator Data passed by 'item'
	 * @return Indicator with specific properties
	 */
	private View getIndicatorView(
			MainCreateEntity.TabIndicator indicatorData) {
		// Every JSON-driven tab uses the same icon_indicator layout. Title, text size and icon
		// come from the item.
		View v = getLayoutInflater().inflate(baseImgTab, null);
		LinearLayout tv_lay = (LinearLayout) v.findViewById(R.id.layout_back);
		tv_lay.setBackgroundResource(tabBg);
		final TextView tv = (TextView) v.findViewById(R.id.textView1);
		tv.setText(indicatorData.getTitle());
		tv.setTextSize(indicatorData.getTextSize());
		// The selector goes in the top slot, so the icon sits above the title.
		tv.setCompoundDrawablesWithIntrinsicBounds(null, myBitmapManager
				.newSelector(this, indicatorData.getIcon()), null, null);
		return v;
	}

	private void initMainLinear() {
		setupView();
		InitTabView();
	}

	private void InitTabView() {

		// One empty Bundle is shared by all fallback tabs.
		Bundle b = new Bundle();

		for (int i = 0; i < oClassTab.length; i++) {
			View indicator = getIndicatorView(i);
			mTabHost.addTab(mTabHost.newTabSpec("tag" + i).setIndicator(
					indicator), oClassTab[i], b);
		}
		mTabHost.getTabWidget().setDividerDrawable(R.color.white);

	}

	private View getIndicatorView(int i) {
		View v = getLayoutInflater().inflate(oImgTab[i], null);
		LinearLayout tv_lay = (LinearLayout) v.findViewById(R.id.layout_back);
		tv_lay.setBackgroundResource(tabBg);
		final TextView tv = (TextView) v.findViewById(R.id.textView1);
		// Half the global size, truncated by the cast: a FONTSIZE of 25 gives 12.
		tv.setTextSize((int) (GlobalValue.FONTSIZE * 0.5));
		// Every fallback tab gets the same "tab_activity.png" icon; only the inflated layout
		// differs per tab.
		tv.setCompoundDrawablesWithIntrinsicBounds(null, myBitmapManager
				.newSelector(this, "tab_activity.png"), null, null);
		return v;
	}

	private void createLoginLayout() {
		setContentView(R.layout.activity_nonbar);
		setLoginWebView();
	}

	private void setLoginWebView() {
		WebView mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

		View webViewContainer = findViewById(R.id.web_view_container);
		View loadingView = findViewById(R.id.loading_bar);
		View failLoadView = findViewById(R.id.fail_load);

		mWebView.setWebChromeClient(ChromeClientFactory
				.createObj(ChromeClientFactory.DEFAULTCLIENT));

		// The log client is used here, unlike the default one used by BlankActivity, while the
		// chrome client stays the default.
		WebViewClientFactory.DefaultClient client = WebViewClientFactory
				.createObj(WebViewClientFactory.LOGCLIENT,
						WebViewStyleFactory.createDefaultLuanchStyle(
								webViewContainer, loadingView, failLoadView),
						this);
		// Kept so onDestroy can unregister it.
		mWebViewReceiver = client.getReceiver();
		mWebView.setWebViewClient(client);
		// A root without "url" is logged and nothing loads, but the nav layout stays in place.
		// Otherwise the address is URL_PREFIX followed by the root's url.
		try {
			loadJSUrl(GlobalValue.URL_PREFIX
					+ createData.getRoot().getString("url"));
		} catch (JSONException e) {
			Log.e(TAG, "should have 'url' in 'root' when mode is 'nav'");
		}
	}

	/**
	 * can here set listeners
	 */
	private void initListener() {
		// Runs after the layout is chosen, so the mTabHost check inside sees the result of that
		// choice.
		initInputListener();
		// 注册广播
		receiver = new MyReceiver();
		// The same receiver is registered once for each action.
		IntentFilter filter = new IntentFilter(
				GlobalValue.ACTION_HIDE_TABHOST);
		// The same receiver is registered a second time below for the login action. One
		// unregisterReceiver call in onDestroy removes it for both filters.
		registerReceiver(receiver, filter);
		filter = new IntentFilter(
				GlobalValue.ACTION_HIDE_LOGINPAGE);
		registerReceiver(receiver, filter);
	}

	/*
	 * 处理输入法遮挡view
	 */
	private void initInputListener() {
		// The tabhostLinear view is handed to the size-change handler only when a tab layout
		// exists.
		if (mTabHost != null)
			mTabHost.addSizeChangeListener(new ViewSizeChangeHandler(
					findViewById(R.id.tabhostLinear)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "handlingMediaResult at OnActivityResult:reqcode->"
				+ requestCode + "  resCode->" + resultCode);
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK results are forwarded; anything else is just logged.
			MediaUploadManager.getInstance(null).handleMediaResult(data,
					requestCode, resultCode);
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			try {
				// Each unregister has its own try, so a failure on one still lets the other run.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mWebViewReceiver != null) {
			try {
				unregisterReceiver(mWebViewReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back handling is entirely delegated; the default onBackPressed is not called here.
		backPressStyle.onBackPressed(this);
	}

	/* start APP FontSize define */

	private void initAppFontSize() {
		// Same calculation as the splash screen's, repeated so this activity also sets the globals
		// when started directly.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		GlobalValue.FONTSIZE = SmartMethod.getFontSize(width, height);
		GlobalValue.FONTCOLOR = getResources().getColor(R.color.white);
	}

	/* end APP FontSize define */

	// 自定义广播接收者控制页面是否隐藏
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e(TAG, "onReceive");
			if (action.equals(GlobalValue.ACTION_HIDE_TABHOST)) {
				// A missing "hide" extra counts as false and shows the bar. tabhostLinear is only
				// in the tab layout, so in "nav" mode the broadcast is ignored.
				if (mTabHost == null) {
					return;
				}
				Boolean hFlag = intent.getBooleanExtra("hide", false);
				LinearLayout tabHost = (LinearLayout) findViewById(R.id.tabhostLinear);
				if (hFlag) {
					tabHost.setVisibility(View.GONE);

				} else {
					tabHost.setVisibility(View.VISIBLE);
				}
			} else if (action
					.equals(GlobalValue.ACTION_HIDE_LOGINPAGE)) {
				// Closes this activity whichever layout it is showing.
				finish();
			}
		}

	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

		}
	}

	/**
	 * Does nothing in this activity, so a missing file gives no feedback here.
	 */
	@Override
	public void on_FileNotFound() {

	}

	@Override
	public void startActivityForRes(Intent toStart, int type) {
		startActivityForResult(toStart, type);
	}

	@Override
	public void on_afterEncode() {
		// Tells listeners of ACTION_UPLOADSTREAM that encoding is done and the stream can be
		// uploaded.
		sendBroadcast(new Intent(GlobalValue.ACTION_UPLOADSTREAM));
	}

	@Override
	public Handler getUIHandler() {
		return myHandler;
	}

	@Override
	public void loadJSUrl(String url) {
		// R.id.webview belongs to activity_nonbar, the layout set in "nav" mode.
		final WebView mWebViewPro = (WebView) findViewById(R.id.webview);
		mWebViewPro.loadUrl(url);
	}

	@Override
	public UpLoadCallBackller getCallbackMethod() {
		// This activity is its own upload callback, so handlers reach on_FileNotFound and
		// on_afterEncode through it.
		return this;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

}
