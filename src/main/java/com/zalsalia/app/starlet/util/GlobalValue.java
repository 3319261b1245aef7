/*
 * Holds app-wide values: broadcast action strings that components use to signal each other, the
 * on-device folder layout for downloaded web content, and a few mutable user display settings.
 */
package com.zalsalia.app.starlet.util;

import android.os.Environment;

public class GlobalValue {

    public static final String PROTOTAG = "webapp";

    public final static int ACITON_UPDATE_HEADER = 0;

    //content update
    public final static String DOWNLOAD_ADDRESS = "http://content.example/starlet/PROD/";
    public final static String ACTION_HIDE_TABHOST = "com.zalsalia.app.starvlet.action_hide_tabhost";
    public final static String ACTION_HIDE_LOGINPAGE = "com.zalsalia.app.starvlet.action_hide_loginpage";
    public final static String ACTION_UPDATE_TABCOLOR = "com.zalsalia.app.starvlet.action_update_tabcolor";
    public final static String ACTION_UPLOADSTREAM = "com.zalsalia.app.starvlet.action_uploadstream";
    public final static String ACTION_OPEN_CAMERA = "com.zalsalia.app.starvlet.action_open_camera";
    public final static String ACTION_AFTERPAY = "com.zalsalia.app.starvlet.action_uploadstream";
    public final static String ACTION_READ_MEDIA = "com.zalsalia.app.starvlet.action_read_media";
    //content update end
    public static final String respath = Environment.getExternalStorageDirectory().getPath() + "/Starlet/";
    public static final String BIN = respath + "bin/";
    /**
     * SmartMethod uses this as the name of its SharedPreferences file.
     */
    public static final String NATIVE_DATA_PATH = "com.shangwei.xiaoxx.resu";
    public static final String HTML_PACKAGE = "web";
    public static final String path = BIN + HTML_PACKAGE + "/";
    public static final String vertxt = "index.txt";

    //about my self
    public static String SEX;
    /**
     * Unlike the constants, these are plain mutable statics, and the ints read 0 until some code
     * assigns them.
     */
    public static int FONTCOLOR;
    public static int FONTSIZE;
    public static final String URL_PREFIX = "file:///" + path;
}
