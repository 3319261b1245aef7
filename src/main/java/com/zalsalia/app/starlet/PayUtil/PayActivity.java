/*
 * Joins the string-array extra "orderInfo" back into one order string, pays it with the pay SDK's
 * PayTask on a new thread, and passes the raw answer to a Handler. The handler reads the answer's
 * status, shows one of three toasts and finishes the screen.
 */
package com.zalsalia.app.starlet.PayUtil;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * Pays the "orderInfo" extra (the order's parts, joined back with "&") through the pay SDK on a
 * worker thread, shows the status and finishes.
 */
public class PayActivity extends Activity {
	private static final String TAG = "PayActivity";

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may show
	 * toasts and call finish(); the worker thread only sends it a message.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultStatus = new PayResult((String) msg.obj).getResultStatus();
			Log.i(TAG, "pay result:" + resultStatus);
			// 9000 means paid and 8000 means the result is still being confirmed; anything else
			// goes to the failure toast with the status appended, e.g. "4000", or null when the
			// answer had no resultStatus part.
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PayActivity.this, "支付失败:" + resultStatus, Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String orderInfo = TextUtils.join("&",
				(String[]) getIntent().getSerializableExtra("orderInfo"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(PayActivity.this).pay(orderInfo);
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}).start();
	}
}
