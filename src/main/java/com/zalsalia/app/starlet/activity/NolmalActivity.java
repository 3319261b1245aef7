/*
 * Hosts a BaseSubFragNoNag fragment, given the launching intent's extras, inside a
 * swipe-to-dismiss layout, and offers helpers for the page header: title, background colour and
 * left/right icons. Icons are described by JSON objects whose "type" field picks a HeaderIcon
 * strategy, and setIcon applies that strategy's drawable, visibility and click action to an
 * ImageView. The activity also serves as the upload callback and JavaScript host. It returns
 * itself as the context, returns a Handler that finishes the activity, passes successful activity
 * results to MediaUploadManager, and loads URLs into the webview found by id.
 */
package com.zalsalia.app.starlet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsalia.app.starlet.R;
import com.zalsalia.app.starlet.controller.MediaUploadManager;
import com.zalsalia.app.starlet.customer.SwipeBackLayout;
import com.zalsalia.app.starlet.fragment.BaseSubFragNoNag;
import com.zalsalia.app.starlet.interfac.JavaScriptSuport;
import com.zalsalia.app.starlet.interfac.UpLoadCallBackller;
import com.zalsalia.app.starlet.style.LaunchSytle;
import com.zalsalia.app.starlet.util.GlobalValue;
import com.zalsalia.app.starlet.util.SmartMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class NolmalActivity extends FragmentActivity implements
		UpLoadCallBackller, JavaScriptSuport {

	/**
	 * Compared against the icon JSON's "type" field in createIcon. Only refresh, back and other
	 * match, so "set" and the empty string both end up as an invisible icon.
	 */
	public static final String ICON_REFRESH = "refresh";
	public static final String ICON_BACK = "back";
	public static final String ICON_SET = "set";
	public static final String ICON_OTHER = "other";

	public static final String ICON_INVISIBLE = "";

	protected SwipeBackLayout layout; // 这个类帮助我们滑动右边退出！

	private String mUrl;

	/**
	 * Icon descriptions parsed from the "left" and "right" extras. A null value here becomes an
	 * invisible icon.
	 */
	private JSONObject leftIc;
	private JSONObject rightIc;

	View header;
	private String title;


	/**
	 * Strategies built by setHeaderIcon.
	 */
	HeaderIcon leftIcon;
	HeaderIcon righIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		enableSwipeFinish();
		setContentView(R.layout.activity_haveheader);
		BaseSubFragNoNag basefrag = new BaseSubFragNoNag();
		// The fragment reads the page settings from the same extras the activity was started with.
		basefrag.setArguments(getIntent().getExtras());
		// replace swaps out whatever is in the container, so on recreation any restored fragment
		// is replaced by a fresh one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, basefrag).commit();
		// Created on the main thread, so its messages run on the UI thread. getUIHandler returns
		// null until this line has run.
		myHandler = new MyHandler();
	}

	private void initExtra() {

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			this.finish();
		}

		// Both values are null when the extra is absent.
		mUrl = bundle.getString("url");
		Log.i(TAG, "has defaulturl" + mUrl);

		title = bundle.getString("title");

		Log.i(TAG, "title:" + title);

		try {

			// A missing "left" defaults to {"type":"back"}, while a missing "right" leaves rightIc
			// null (invisible). For example, left '{"type":"refresh"}' yields a RefreshIcon.
			String lstr = bundle.getString("left");
			String rstr = bundle.getString("right");
			if (lstr != null) {
				leftIc = new JSONObject(lstr);
			} else {
				leftIc = new JSONObject().put("type", "back");
			}
			Log.i(TAG, "left:" + leftIc);

			if (rstr != null) {

				rightIc = new JSONObject(rstr);
			}

			Log.i(TAG, "right:" + rightIc);

		} catch (JSONException e) {
			// A malformed "left" aborts before "right" is parsed. Any field not yet parsed stays
			// as it was, so it renders invisible if it was null.
			Log.e(TAG, "right/left jsonerror");

		}

	}

	private void enableSwipeFinish() {
		// Inflated without a parent; attachToActivity then connects it to this activity.
		layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(
				R.layout.customer_swipeback, null);
		layout.attachToActivity(this);
	}

	private void initHeader() {
		header = findViewById(R.id.header);
		ImageView lbt = (ImageView) findViewById(R.id.header_l_icon);
		// Reads the icon JSON fields, so those must be filled before this runs.
		setIcon(lbt, createIcon(leftIc));
		ImageView rbt = (ImageView) findViewById(R.id.header_r_icon);
		setIcon(rbt, createIcon(rightIc));
		// Calls this class's setTitle, which uses the header assigned above.
		setTitle(title);

	}

	View getHeader() {
		// The header is in the hosted BaseSubFragNoNag's view, so it is looked up once that exists.
		if (header == null) {
			header = findViewById(R.id.header);
		}
		return header;
	}

	/**
	 * Takes a colour resource id, not an ARGB value; it is resolved through getResources().
	 */
	public void setHeaderBlackGround(int colorId) {

		getHeader().setBackgroundColor(getResources().getColor(colorId));

	}

	/**
	 * Only builds the strategies; nothing is shown until they are passed to setIcon.
	 */
	public void setHeaderIcon(JSONObject left, JSONObject right) {
		leftIcon = createIcon(left);
		righIcon = createIcon(right);
	}

	/**
	 * Falls back to InvisiableIcon for null data, a missing "type" (JSONException) or an unmatched
	 * type. For example, {"type":"set"} matches none of the three checks and becomes invisible.
	 */
	private HeaderIcon createIcon(JSONObject data) {
		String type;
		HeaderIcon icon = null;
		if (data == null) {
			icon = new InvisiableIcon();
		} else {
			try {
				type = data.getString("type");

				if (type.equals(ICON_OTHER)) {
					icon = new OtherIcon(data);
					return icon;
				}

				if (type.equals(ICON_REFRESH)) {
					icon = new RefreshIcon();
					return icon;
				}

				if (type.equals(ICON_BACK)) {
					icon = new BackIcon();
					return icon;
				}

			} catch (JSONException e) {
				Log.e(TAG, "missing icon type");
			}

			icon = new InvisiableIcon();

		}
		return icon;
	}

	/**
	 * Overloads Activity.setTitle(CharSequence) with a String version that writes into the custom
	 * header and applies the global font size and colour.
	 */
	public void setTitle(String title) {
		TextView tv = (TextView) getHeader().findViewById(R.id.header_title);
		tv.setText(title);
		tv.setTextSize(GlobalValue.FONTSIZE);
		tv.setTextColor(GlobalValue.FONTCOLOR);
	}

	public void setIcon(ImageView icon, final HeaderIcon temp) {

		Log.d(TAG, "resourceID:" + temp.getIconText());

		int resID = temp.getIconText();

		// A resource id of 0 leaves whatever drawable the view already has.
		if (resID != 0) {

			icon.setImageDrawable(getResources().getDrawable(resID));
		}

		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action is asked for on every click rather than once. A null result (back or
				// invisible) starts nothing.
				Intent intent = temp.getAction();
				if (intent != null) {
					startActivity(intent);
				}

			}
		});

		icon.setVisibility(temp.getVisiable());

	}

	/**
	 * The contract for header icons: a drawable id (0 for none), a click Intent (or null) and a
	 * View visibility constant.
	 */
	public interface HeaderIcon {
		public int getIconText();

		public Intent getAction();

		public int getVisiable();
	}

	class RefreshIcon implements HeaderIcon {

		@Override
		public int getIconText() {
			return R.drawable.button_search;
		}

		@Override
		public Intent getAction() {
			Intent intent = new Intent(NolmalActivity.this,
					NolmalActivity.class);
			// Puts the target under "defaulturl", not under the "url" key that initExtra reads.
			intent.putExtra("defaulturl", GlobalValue.URL_PREFIX + "mine.html");
			return intent;
		}

		@Override
		public int getVisiable() {
			return View.VISIBLE;
		}

	}

	class InvisiableIcon implements HeaderIcon {

		@Override
		public int getIconText() {
			return 0;
		}

		@Override
		public Intent getAction() {

			return null;
		}

		@Override
		public int getVisiable() {
			return View.INVISIBLE;
		}

	}

	/**
	 * Always opens a new NolmalActivity with fixed extras, whatever is in the JSON it holds.
	 */
	class OtherIcon implements HeaderIcon {

		JSONObject mdata;

		public OtherIcon(JSONObject data) {
			mdata = data;

		}

		@Override
		public int getIconText() {
			return R.drawable.button_search;
		}

		@Override
		public Intent getAction() {

			Intent intent = new Intent(NolmalActivity.this,
					NolmalActivity.class);
			intent.putExtra("url", "Search.html");
			intent.putExtra("title", "结果");
			// These are plain strings rather than JSON objects.
			intent.putExtra("left", "back");
			intent.putExtra("right", "set");
			return intent;
		}

		@Override
		public int getVisiable() {
			return View.VISIBLE;
		}

	}

	class BackIcon implements HeaderIcon {

		@Override
		public int getIconText() {

			return R.drawable.nav_back;
		}

		@Override
		public Intent getAction() {
			// Closes the page as a side effect of being asked for its action, then returns null so
			// setIcon starts nothing. The slide-out transition must follow finish to take effect.
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			return null;
		}

		@Override
		public int getVisiable() {
			return View.VISIBLE;
		}

	}

	/**
	 * Any message, whatever its content, finishes the activity.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();

		}

	}

	private static final String TAG = "NoNavigationBarActivity";
	private MyHandler myHandler;

	public void autoChangeColor() {

		// Loaded once via SmartMethod.getDataFromNative with "girl" passed, then cached in the
		// static field so later calls skip the lookup.
		if (GlobalValue.SEX == null) {
			GlobalValue.SEX = SmartMethod.getDataFromNative("sex", "girl", this);

		}
		changeColorBySex(GlobalValue.SEX);

	}

	public void changeColorBySex(String sex) {

		// "girl" gives pink; any other value gives blue.
		if (sex.equals("girl")) {
			getHeader().setBackgroundColor(getResources().getColor(R.color.pink));
		} else {

			getHeader().setBackgroundColor(getResources().getColor(R.color.blue));

		}

	}

	@Override
	public Handler getUIHandler() {

		return myHandler;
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
		this.startActivityForResult(toStart, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "handlingMediaResult at OnActivityResult:reqcode->" + requestCode + "  resCode->" + resultCode);
		// Cancelled or failed picks are dropped; only RESULT_OK results reach the upload manager.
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
		// Looks the webview up by id on each call instead of caching it.
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(url);

	}

	@Override
	public void on_afterEncode() {
		// Notifies any receiver registered for ACTION_UPLOADSTREAM that encoding has finished.
		Intent intent = new Intent(GlobalValue.ACTION_UPLOADSTREAM);
		getActivity().sendBroadcast(intent);

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onBackPressed() {
		// Runs the page-exit animation helper before the default handling finishes the activity.
		LaunchSytle.lastPageAnima(getActivity());
		super.onBackPressed();
	}

}
