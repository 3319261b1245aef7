/*
 * Wraps a View with a Handler that toggles its visibility. A MSG_RESIZE message whose arg1 is
 * BIGGER shows the view, and any other arg1 sets it GONE. Messages with other what codes change
 * nothing.
 */
package com.zalsalia.app.starlet.listener;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class ViewSizeChangeHandler {
	public static final int MSG_RESIZE = 1;
	public static final int BIGGER = 1;
	public static final int SMALLER = 2;
	View mView;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * that thread needs a Looper, and messages run on it.
	 */
	Handler mHandler = new SizeChangeHandler();
	public ViewSizeChangeHandler(View v){
		mView = v;
	}
	public Handler getHandler(){
		return mHandler;
	}
	class SizeChangeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_RESIZE:
				if(msg.arg1==BIGGER)
					mView.setVisibility(View.VISIBLE);
				else
					mView.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
		
	}
}
