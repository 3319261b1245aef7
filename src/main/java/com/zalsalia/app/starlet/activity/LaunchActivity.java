/*
 * Splash screen that checks for a resource update and then hands over to MainActivity. It first
 * sets the global font size, then reads the stored version (default "0.0.0") and passes it to
 * ResourceController with a handler. The handler's message codes decide which toast appears,
 * whether the new version is saved and how long to wait before launch. finishLaunch starts
 * MainActivity in "nav" mode with login.html as root and closes the splash.
 */
package com.zalsalia.app.starlet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.zalsalia.app.starlet.R;
import com.zalsalia.app.starlet.controller.ResourceController;
import com.zalsalia.app.starlet.style.LaunchSytle;
import com.zalsalia.app.starlet.util.GlobalValue;
import com.zalsalia.app.starlet.util.SmartMethod;
import com.zalsalia.app.starlet.util.T;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {

	/**
	 * Progress toast shown while the check runs. onPause cancels it and onResume shows it again.
	 */
	T toastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_launch);
		initValue();
		Log.d(getClass().getSimpleName(), "init Appfontsize");
		// Sets GlobalValue.FONTSIZE and FONTCOLOR here, before MainActivity reads them.
		initAppFontSize();
		Log.d(getClass().getSimpleName(), "downloading resource");
		updateRes();
	}

	private void initValue() {
		toastManager = new T(this);
	}

	private void updateRes() {
		ResourceController resctl = new ResourceController();
		com.umeng.socialize.utils.Log.d(getClass().getSimpleName(), "checking");
		toastManager.setText("正在努力连接");
		toastManager.show();
		// A first run has no stored value, so "0.0.0" is sent as the current version.
		String version = SmartMethod.getDataFromNative(
				"version", "0.0.0", this);
		// The Handler is created on the main thread, so handleMessage runs there and may touch
		// views and toasts.
		resctl.updateResource(version, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 0 is success: the new version in msg.obj is stored only while the activity
				// is still visible, and launch continues after 800 ms either way; after a failure
				// (what 1) it continues after 1500 ms, visible or not.
				if (msg.what == 0) {
					if (toastManager != null) {
						toastManager.stop();
					}
					if (!toastManager.activityStopped()) {
						T.show(LaunchActivity.this, "更新成功", 600);
						SmartMethod.storeOneValue(
								"version",
								(String) msg.obj, LaunchActivity.this);
					}
					delayFinishLuanch(800);
				} else if (msg.what == 1) {
					if (toastManager != null) {
						toastManager.stop();
					}
					if (!toastManager.activityStopped()) {
						T.show(LaunchActivity.this, "更新失败", 1000);
					}
					delayFinishLuanch();
				} else if (msg.what == 2) {
					// Code 2 goes straight to launch after 1500 ms with no toast.
					delayFinishLuanch();
				} else if (msg.what == 3) {
					// Code 3 only changes the progress text; launching waits for a later message.
					toastManager.setText("加载中请稍后");
					toastManager.show();
				}
			}

		});
	}

	@Override
	protected void onPause() {
		// Cancelled here so the toast does not stay on screen over other apps.
		toastManager.cancel();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (toastManager.activityStopped()) {
			toastManager.show();
		}
		super.onResume();
	}

	/* start APP FontSize define */
	private void initAppFontSize() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		GlobalValue.FONTSIZE = SmartMethod.getFontSize(width, height);
		GlobalValue.FONTCOLOR = getResources().getColor(R.color.white);
	}

	/* end APP FontSize define */

	private void delayFinishLuanch() {
		// Fixed 1500 ms delay, used for codes 1 and 2.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishLaunch();
			}
		}, 1500);
	}

	private void delayFinishLuanch(int delay) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishLaunch();
			}
		}, delay);
	}

	private void finishLaunch() {
		Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
		// Builds the "data" extra that MainActivity parses. Mode "nav" selects its single-WebView
		// layout there.
		JSONObject jo = new JSONObject();
		try {
			jo.put("mode", "nav");
			jo.put("root", "login.html");
			intent.putExtra("data", jo.toString());
			startActivity(intent);
			LaunchSytle.nextPageAnim(LaunchActivity.this);
		} catch (JSONException e) {
		}

		// Outside the try, so the splash closes even when building the extra fails.
		finish();
	}
}
