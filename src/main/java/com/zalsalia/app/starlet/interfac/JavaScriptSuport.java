/*
 * Lets callers reach a host's Activity, Context and Handler, load a URL, start an activity for a
 * result with a request code, and get its upload callback.
 */
package com.zalsalia.app.starlet.interfac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public interface JavaScriptSuport {
	Activity getActivity();

	Context getContext();

	Handler getUIHandler();

	void loadJSUrl(String url);

	void startActivityForRes(Intent selectImage, int request_SETPHOTO);
	
	UpLoadCallBackller getCallbackMethod();
}
