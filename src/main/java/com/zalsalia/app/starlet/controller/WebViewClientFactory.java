/*
 * Builds the WebViewClient that turns page navigations into native actions. Each navigation URL is
 * decoded and checked by an InterceptMode: URLs it does not claim open in a new NolmalActivity,
 * while claimed webapp URLs are split into an action and its parameters. Synchronous actions
 * return a value at once, and that value is passed to the JavaScript function named by the finally
 * or function parameter. The photo, pay and http actions are started through WebActionCallBackHub,
 * and their callback names wait in asyncInvokeFunc until a broadcast or Handler message delivers
 * the result. Results go back to the page as javascript: URLs loaded through the hub.
 */
package com.zalsalia.app.starlet.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalsalia.app.starlet.PayUtil.PayResult;
import com.zalsalia.app.starlet.activity.MainActivity;
import com.zalsalia.app.starlet.activity.NolmalActivity;
import com.zalsalia.app.starlet.interfac.InterceptMode;
import com.zalsalia.app.starlet.interfac.JavaScriptSuport;
import com.zalsalia.app.starlet.interfac.LaunchDisplayer;
import com.zalsalia.app.starlet.style.LaunchSytle;
import com.zalsalia.app.starlet.util.GlobalValue;
import com.zalsalia.app.starlet.util.SmartMethod;
import com.zalsalia.app.starlet.util.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory for the webviewclients used by the app
 * @title WebViewClientFactory.java
 * @package com.zalsalia.app.starlet.controller
 */
public class WebViewClientFactory {
	/**
	 * Also used as the log tag by DefaultClientReceiver.
	 */
	public static final String TAG = WebViewClientFactory.class.getSimpleName();
	/**
	 * Charset used when URL-decoding navigation URLs.
	 */
	public static final String CHARSET = "UTF-8";
	/**
	 * The client type codes accepted by createObj.
	 */
	public static final int DEFALULTCLIENT = 0;
	public static final int LOGCLIENT = 1;
	
	/**
	 * static method to build a webviewclient obj 
	 * @param clienttype :{@code DEFALULTCLIENT} or {@code LOGCLIENT}
	 * @param launchDisplayer :a interface to control webview after callback
	 * @param suport : webview that are to load events
	 * @return the client, or null for an unknown type
	 */
	public static DefaultClient createObj(int clienttype,LaunchDisplayer launchDisplayer,JavaScriptSuport suport){
		// Stays null for any type other than the two constants; both branches build the same
		// default-mode interceptor from the supporter's context.
		DefaultClient client = null;
		InterceptMode interceptor = null;
		
		switch (clienttype) {
		case DEFALULTCLIENT:
			interceptor = InterceptorMFactory.create(InterceptorMFactory.DEFAULTMODE,suport.getContext());
			client = new DefaultClient(launchDisplayer,interceptor,suport);
			break;
		case LOGCLIENT:
			interceptor = InterceptorMFactory.create(InterceptorMFactory.DEFAULTMODE,suport.getContext());
			client = new LogClient(launchDisplayer,interceptor,suport);
			break;
		default:
			break;
		}
		
		return client;
	}
	
	/**
	 * Holds per-page state: the interceptor that decides which URLs are handled natively, the hub
	 * that executes actions, a Handler for async results, and the receiver for upload broadcasts.
	 */
	public static class DefaultClient extends WebViewClient{
		
        private LaunchDisplayer _launchDisplayer;
        private InterceptMode interceptMode;
        WebActionCallBackHub callBackHub;
        MyHandler myHandler;
        /**
         * Created together with the client, but registered with a context only when a photo action
         * runs.
         */
        final BroadcastReceiver receiver = new DefaultClientReceiver(this);
        
        //used to invoke asynchronize action,such as photo/pay,store there until we get the data
        private JSONObject asyncInvokeFunc;
        
        
        
        /**
         * Sets none of the displayer, interceptor, hub or handler; only the receiver field is
         * initialised.
         */
        protected DefaultClient() {
        }

        
        
		public DefaultClient(LaunchDisplayer launchDisplayer,InterceptMode mode,JavaScriptSuport suport){
			this._launchDisplayer = launchDisplayer;
			this.interceptMode = mode;
			this.callBackHub = new WebActionCallBackHub(suport);  //build a callbackHub to do real set.
			// The no-argument Handler binds to the looper of the constructing thread, so async
			// results are handled on that thread.
			this.myHandler = new MyHandler();
		}
		
		//receiver that invokes the photo callback once the upload broadcast arrives
		public BroadcastReceiver getReceiver(){
			return this.receiver;
		}
		
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Defaults to true so the WebView does not itself load URLs that were handled natively
			// or handed to a new activity; only intercepted non-webapp URLs defer to the
			// superclass.
			boolean consumeIt = true;
			Log.i(TAG, "in shouldOverride:" + url);
			
			try {
				// Literal plus signs become %2B before decoding so URLDecoder keeps them as '+'
				// instead of spaces, e.g. a+b%20c becomes a%2Bb%20c and decodes to a+b c.
				url = url.replace("+", "%2B");
				url = URLDecoder.decode(url, CHARSET);
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "UnsupportedEncodingException");
			}
			
			// A false answer means an ordinary page, which is opened in a new activity rather than
			// in this WebView.
			if (interceptMode.shouldOverride(url)) {
				String protocol = SmartMethod.getProtocol(url);
				if (protocol.equals("webapp")) {
					String action = SmartMethod.getAction(url);
					String paraStr = SmartMethod.getPara(url);
					JSONObject data;
					// Parameters are first parsed as JSON; if that fails they are read in query
					// form by UrlUtil.toJData, and the action runs either way.
					try {
						data = new JSONObject(paraStr);
						handleAction(action, data);
					} catch (JSONException e) {
						data = UrlUtil.toJData(paraStr);
						handleAction(action, data);
					}
				} else {
					consumeIt = super.shouldOverrideUrlLoading(view, url);
				}
			} else {
				handleCommonUrl(url);
			}
			
			return consumeIt;
        }



		/**
		 * deal with the url which is not in the intercept list,generate a common web activiy for it
		 * @param url
		 */
		private void handleCommonUrl(String url) {
			String value;
			
			try {
				JSONObject jo = new JSONObject();
				value = UrlUtil.getParam(url, "title");
				// A title parameter also adds a left header item of type back.
				if(value != null){
					jo.put("title", value);
					JSONObject leftObj = new JSONObject().put("type", "back");
					jo.put("left", leftObj);
				}
				value = UrlUtil.getParam(url, "enableScroll");
				// Only the exact string true enables scrolling; any other value leaves the key
				// absent.
				if(value != null && value.equals("true")){
					jo.put("enableScroll", true);
				}
				// The decoded URL is always stored, so the new activity gets at least a url entry.
				jo.put("url", url);
				
				Intent intent = new Intent(getActivity(), NolmalActivity.class);
				intent.putExtra("data", jo.toString());
				Log.i(TAG, "init fragment:" + jo);
				getActivity().startActivity(intent);
				LaunchSytle.nextPageAnim(getActivity());
			} catch (JSONException e) {
				Log.e(TAG, "json error in handle common url");
			}
		
		}
        
        /**
         * doing real job,execute and store the tag to handle the result
         * @param action
         * @param data
         */
        private void handleAction(String action, JSONObject data){
        	Log.d(TAG, "handling action");
        	// Created once and then shared, so a later call of the same async action overwrites
        	// the stored callback name.
        	if(asyncInvokeFunc == null){
        		asyncInvokeFunc = new JSONObject();
        	}
        	Object result;
			try {
				result = excuteAndGetResult(action, data);
				// Only synchronous actions yield a non-null result; finally takes precedence over
				// function, and with neither the result is dropped.
				if(result != null){
					try {
						String function = data.getString("finally");
						invokeJSFun(function,result);
					} catch (JSONException e) {
						try {
							String function = data.getString("function");
							invokeJSFun(function, result);
						} catch (JSONException e1) {
							Log.d(TAG, "no finally");
						}
					}
				}
				
				// Runs for every action; actions that are not async return early without touching
				// the map.
				exctueAsyncAction(asyncInvokeFunc,action,data);
			} catch (JSONException e) {
				Log.e(TAG, "excute error");
			}
        }
        
        private void exctueAsyncAction(JSONObject asyncInvokeFunc,String action,JSONObject data) throws JSONException{
        	// The receiver is registered before the hub starts the photo action, so it is in place
        	// for any upload broadcast sent from then on.
        	if(action.equals("photo")){
        		registAction(GlobalValue.ACTION_UPLOADSTREAM);
        		this.callBackHub.photo(data);   //callback interface ,please see the implementation in JavaScriptSuport
        	}else if(action.equals("pay")){
        		// Pay and http report back through myHandler rather than a broadcast.
        		this.callBackHub.pay(data,myHandler);
        	}else if(action.equals("http")){
        		this.callBackHub.http(data,myHandler);
        	}else{
        		return;
        	}
        	
        	//store the wanted tag and function ,they are to invoke later
        	try {
				// Stored after the action has started; the later lookups use the action name as
				// the key.
				asyncInvokeFunc.put(action, data.get("finally"));
			} catch (JSONException e) {
				try {
					asyncInvokeFunc.put(action, data.get("function"));
				} catch (JSONException e2) {
					Log.i(TAG, "have no finally/function" + action);
				}
			}
        	
        }
        
        /**
         * Registers with the supporter's context; each photo action calls this again with the same
         * receiver.
         */
        private void registAction(String action){
        	IntentFilter intentFilter = new IntentFilter(action);
        	this.callBackHub.getSuporter().getContext().registerReceiver(receiver, intentFilter);
        }
        
        /**
         * execute a synchronous action and get its result
         * @param action
         * @param data
         * @return result, or null if the action is not handled here
         */
        private Object excuteAndGetResult(String action,JSONObject data){
        	Object result = null;
        	// Matched by exact action name; the hub's return value is passed straight back as the
        	// callback argument.
        	if(action.equals("writeData")){
        		result = this.callBackHub.writeData(data);
        	}else if(action.equals("readData")){
        		result = this.callBackHub.readData(data); 
        	}else if(action.equals("push")){
        		result = this.callBackHub.push(data);
        	}else if(action.equals("update")){
        		result = this.callBackHub.updateHeader(data);
        	}else if(action.equals("share")){
        		result = this.callBackHub.share(data);
        	}else if(action.equals("main")){
        		//Jump to main activity
    			Intent intent = new Intent(getActivity(), MainActivity.class);
    			intent.putExtra("data", data.toString());
    			getActivity().startActivity(intent);
    			LaunchSytle.nextPageAnim(getActivity());
    			
    			//close current activity
    			getActivity().finish();
    			// An empty string rather than null, so handleAction still calls the JS callback,
    			// with "" as its argument.
    			result = "";
        	}else{
        		// Unhandled names return null, so no synchronous callback runs.
        		Log.d(TAG, "unhandle action in sync:" + action);
        	}
        	return result;
        }

        /**
         * receive the broadcast and invoke it
         */
		final void invokePhotoFun() {
			Log.d(TAG, "invoking photoFun");
			// The null check covers both a missing manager and a missing stream; in either case
			// nothing is sent to the page.
			MediaUploadManager manager = MediaUploadManager.getInstance(null);
			if(manager != null && manager.getStream() != null){
				try {
					// The stream is read into a local before release, so the JSON passed to JS is
					// still held here.
					JSONObject media = manager.getStream();
					manager.release();
					// Needs a photo entry in asyncInvokeFunc; without one, the JSONException is
					// logged and nothing is called.
					invokeJSFun(asyncInvokeFunc.getString("photo"),media);
					manager.release();
				} catch (JSONException e) {
					Log.e(TAG, "no function to invoke in photo");
				}
			}
		}
		
		/**
		 * Passes the result status string, such as 9000, to the stored pay callback.
		 */
		private void invokePayFun(String status){
			try {
				invokeJSFun(asyncInvokeFunc.getString("pay"),status);
			} catch (JSONException e) {
				Log.e(TAG, "can not invoke the JS pay fun");
			}
		}
		
		/**
		 * The http result is delivered only if a callback name was stored for http.
		 */
		private void invokeHttp(JSONObject result) {
			try {
				String function = asyncInvokeFunc.getString("http");
				invokeJSFun(function,result);
			} catch (JSONException e) {
				//must have a callback,otherwise do nothing
			}
			
		}
		
		/**
		 * A JSONObject result is inlined as a JS literal; any other result is cast to String and
		 * quoted, e.g. cb with {"a":1} gives javascript:(cb({"a":1})).
		 */
		private void invokeJSFun(String function,Object result){
			String url;
			// The branches differ only when the result is null: an anonymous function yields
			// javascript:(function(){...}()), and a named one yields javascript:cb().
			if (isAnonymous(function)) {
				if(result != null){
					if(result instanceof JSONObject){
						url = "javascript:(" + function + "(" + result + "))";
					}else{
						// A result that is neither a JSONObject nor a String makes this cast throw
						// ClassCastException.
						url = "javascript:(" + function + "(" + JSONObject.quote((String)result) + "))";
					}
				}else{
					Log.d(TAG, "media result is null");
					url = "javascript:(" + function + "())";
				}
			} else {
				if(result != null){
					if(result instanceof JSONObject){
						url = "javascript:(" + function + "(" + result + "))";
					}else{
						url = "javascript:(" + function + "(" + JSONObject.quote((String)result) + "))";
					}
				}else{
					Log.d(TAG, "media result is null");
					url = "javascript:" + function + "()";
				}
			}
			// The hub loads the URL, which runs the script in the page.
			callBackHub.loadurl(url);
			Log.d(TAG, url);
		}

		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
             Log.i(this.getClass().getSimpleName(),  "errorCode:" +errorCode+" failingUrl:"+failingUrl);
             // Each load error is reported to the launch displayer as a failed connection.
             _launchDisplayer.connectFalse();
        }
        
        /**
         * judge if the function is a anonymous function
         * @param function
         * @return true if is anonymous
         */
        private boolean isAnonymous(String function){
        	// Any '(' counts, so obj.cb is treated as named, while function(r){...} is anonymous.
        	return function.indexOf('(') != -1;
        }
        
		@Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			Log.i(TAG, "in shouldInterceptRequest:" + url);
			WebResourceResponse resultResponse = null;
			// Intercepted URLs get the superclass default, which returns null so the WebView
			// fetches them itself; auth URLs get a response rebuilt by the interceptor.
			if (interceptMode.shouldIntercept(url)) {
				Log.e(this.getClass().getSimpleName(), "intercepted url:" + url);
				resultResponse = super.shouldInterceptRequest(view, url);
			} else {
				if(interceptMode.isAuthUrl(url)){
					resultResponse = interceptMode.rebuildAppUserAuthWebResourceResponse(url);
				}else{
					resultResponse = super.shouldInterceptRequest(view, url);
				}
			}
			
			return resultResponse;
        }
        
        /**
         * May return null; callers use the result directly, and it is only logged here.
         */
        private Activity getActivity(){
        	Activity activity = this.callBackHub.getSuporter().getActivity();
        	if(activity == null){
        		Log.e(TAG, "should give activity to JavaScriptSuport");
        	}
        	return activity;
        }
        

		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
               Log.i(this.getClass().getSimpleName(),  "on pageStarted:"+url);
               super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
             super.onPageFinished(view, url);
             // Called for each finished page load, so the displayer is told the connection
             // succeeded.
             _launchDisplayer.connectSuccess();
             Log.i(this.getClass().getSimpleName(),  "onPageFinished:"+url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
             super.onLoadResource(view, url);
        }
        
        /**
         * Routes async results by msg.what on the looper the client was created on.
         */
        class MyHandler extends  Handler {
        	
            @Override
            public void handleMessage(Message msg) {
            	Log.d(TAG, "handling message");
            	try{
            		if(msg.what == WebActionCallBackHub.INVOKE_HTTP){ //branch for http action
            			Bundle data = msg.getData();
            			// The http result arrives as a JSON string under the key result; text that
            			// does not parse is printed and no callback runs.
            			String result = data.getString("result");
            			try {
							JSONObject jo = new JSONObject(result);
							invokeHttp(jo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
        			}else if(msg.what == WebActionCallBackHub.INVOKE_PAY_RESULT){  //branch for pay action
        				  // msg.obj must be the raw pay result string that PayResult parses.
        				  PayResult payResult = new PayResult((String) msg.obj);
      		            String resultStatus = payResult.getResultStatus();
      		            Log.i(TAG, "pay result:" + resultStatus);
      		            // "9000" means the payment succeeded
      		            if (TextUtils.equals(resultStatus, "9000")) {
      		                Toast.makeText(callBackHub.getSuporter().getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
      		              // Only success calls the JS pay callback; pending and failed statuses
      		              // only show a toast.
      		              invokePayFun(resultStatus);
      		            } else {
      		                // "8000" means the payment result is still being confirmed
      		                if (TextUtils.equals(resultStatus, "8000")) {	
      		                        Toast.makeText(callBackHub.getSuporter().getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
      		                        } else {
      		                         // any other value is treated as a failed payment
      		                          Toast.makeText(callBackHub.getSuporter().getActivity(), "支付失败:" + resultStatus,Toast.LENGTH_SHORT).show();
      		        }
      		    }
        			}
            	}catch(Exception e){
            		// Any exception is printed, so a bad message never propagates out of
            		// handleMessage.
            		e.printStackTrace();
            	}
            }
        }
        
	}
	
	/**
	 * Adds no behaviour; only the log lines that use getClass() show its own class name.
	 */
	static class LogClient extends DefaultClient{

		public LogClient(LaunchDisplayer launchDisplayer,
				InterceptMode mode, JavaScriptSuport suport) {
			super(launchDisplayer,mode,suport);
		}

		
	}

}
