/*
 * Base class giving subclasses info, debug and error logging shortcuts.
 */
package com.zalsalia.app.starlet.util;

import android.util.Log;

public class TClass {
	/**
	 * getClass() resolves at runtime, so each subclass logs under its own simple name.
	 */
	private final String TAG=getClass().getSimpleName();
	protected String getTAG(){
		return TAG;
	}
	protected void li(String msg){
		Log.i(TAG,msg);
	}
	protected void ld(String msg){
		Log.d(TAG,msg);
	}
	protected void le(String msg){
		Log.e(TAG,msg);
	}
}
