/*
 * Relays the upload-stream broadcast to the owning DefaultClient, which then hands the uploaded
 * media to the page's stored JavaScript callback.
 */
package com.zalsalia.app.starlet.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalsalia.app.starlet.util.GlobalValue;

class DefaultClientReceiver extends BroadcastReceiver{
	
	final WebViewClientFactory.DefaultClient client;
	
	DefaultClientReceiver(WebViewClientFactory.DefaultClient client){
		this.client = client;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(WebViewClientFactory.TAG, "handling broadcast");
		// Intents with any other action are ignored, and any exception from the callback is caught
		// and logged, so it never escapes onReceive.
		try {
			if(GlobalValue.ACTION_UPLOADSTREAM.equals(intent.getAction())){
				client.invokePhotoFun();
				Log.d(WebViewClientFactory.TAG, "after handling message: in upload");
				
			}
		} catch (Exception e) {
			Log.e(WebViewClientFactory.TAG, "false to invoke by mess cause:check the useguide of this class");
		}
	}

}
