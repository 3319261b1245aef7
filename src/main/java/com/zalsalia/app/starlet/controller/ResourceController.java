/*
 * Starts a resource update by handing FileUtils the local version, a temp folder under respath,
 * the "web.zip" name and the remote archive address; progress is reported back through the given
 * handler.
 */
package com.zalsalia.app.starlet.controller;

import android.os.Handler;

import com.zalsalia.app.starlet.util.FileUtils;
import com.zalsalia.app.starlet.util.GlobalValue;

public class ResourceController {
	public static final String LOCAL_TEMP = GlobalValue.respath + "temp/";
/**
 * purpose: update resource version
 * handler中参数handler.sendMessage
 **/
	public  void updateResource(String locVerison, Handler handler) {
		FileUtils fileopera=new FileUtils();
		fileopera.getNewVersionWithCheck(locVerison, LOCAL_TEMP, "web.zip", "https://resources.example/starlet/PROD/web.zip", GlobalValue.BIN, handler);
	}
}
