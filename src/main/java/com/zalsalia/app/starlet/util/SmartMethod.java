package com.zalsalia.app.starlet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartMethod {

    static final String TAG = "SmartMethod";

    public static SharedPreferences getSharedPerferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                GlobalValue.NATIVE_DATA_PATH, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * defaul must be non-null, since its toString becomes the fallback, and a non-string value
     * stored under the key makes getString throw ClassCastException.
     */
    public static String getDataFromNative(String key, Object defaul,
                                           Context context) {
        SharedPreferences sharedPreferences = getSharedPerferences(context);
        String data = sharedPreferences.getString(key, defaul.toString());
        return data;
    }

    /**
     * Non-null values are stored via toString, and null values are dropped, leaving any existing
     * entry under that key unchanged.
     */
    public static void storeSharedPerferences(Map<String, Object> values,
                                              Context context) {
        storeSharedPerferences(doMapToJson(values), context);
    }

    /**
     * Expects {"key": name} and replies {"data": value}. A key missing from the request and a key
     * missing from the store both give an empty string.
     */
    public static JSONObject getFromSharePerferences(JSONObject dataJsonObject, Context context) {
        SharedPreferences sp = getSharedPerferences(context);
        String str = "";
        String key = null;
        try {
            key = dataJsonObject.getString("key");
            str = sp.getString(key, "");
        } catch (JSONException e) {
            Log.e(TAG, "web has required a illgal parament:" + dataJsonObject.toString());
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("data", str);
        } catch (JSONException e) {
            //to do nothing here
        }

        Log.i(TAG, "read data: " + key + "=" + str);
        return jo;
    }

    /**
     * Expects both "key" and "value". If either is missing nothing is put and false is returned,
     * though commit still runs.
     */
    public static Boolean storeOneValue(JSONObject jsObject, Context context) {
        SharedPreferences sharedPreferences = getSharedPerferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean flag = true;
        try {
            String key = jsObject.getString("key");
            String value = jsObject.getString("value");
            Log.d(TAG, "key:" + key + "   value:" + value);
            editor.putString(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "putString error in storeSharePerferences");
            flag = false;
        }
        editor.commit();
        return flag;
    }

    /**
     * Returns true whatever commit reports.
     */
    public static Boolean storeOneValue(String key, String value,
                                        Context context) {
        SharedPreferences sharedPreferences = getSharedPerferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean flag = true;
        editor.putString(key, value);
        editor.commit();
        return flag;
    }

    /**
     * Writes each top-level key with its value in string form in a single commit. A key that fails
     * is skipped and makes the method return false, while the other keys are still saved.
     */
    public static Boolean storeSharedPerferences(JSONObject jsObject,
                                                 Context context) {
        SharedPreferences sharedPreferences = getSharedPerferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean flag = true;

        for (Iterator<?> keys = jsObject.keys(); keys.hasNext(); ) {
            String key = keys.next().toString();
            try {
                editor.putString(key, jsObject.getString(key));
            } catch (JSONException e) {
                Log.e(TAG, "putString error in storeSharePerferences");
                flag = false;
            }
        }
        editor.commit();
        return flag;
    }

    private static JSONObject doMapToJson(Map<String, Object> map) {

        JSONObject object = new JSONObject();
        for (String key : map.keySet()) {
            Object val = map.get(key);
            if (val != null) {
                try {
                    object.put(key, val.toString());
                } catch (JSONException e) {
                    Log.e(TAG, "doMapToJson: translate flase");
                    e.printStackTrace();
                }
            }

        }
        return object;

    }


    /**
     * Scales the longer side by 4/320 with a floor of 14. For example, 1920x1080 gives 1920/320*4
     * = 24, while 480x320 gives 6, which is raised to 14.
     */
    public static int getFontSize( int screenWidth, int screenHeight) {
        int rate = (int) ((screenWidth <= screenHeight ? screenHeight : screenWidth) / 320.0F * 4);
        Log.d(TAG, "textsize:" + rate);
        if (rate < 14)
            rate = 14;
        return rate;
    }

    public static String getProtocol(String url) {
        return url.substring(0, url.indexOf(":"));
    }

    public static String getAction(String url) {
        int paraStartIndex = url.indexOf("?");
        return url.substring(url.indexOf("//") + 2, paraStartIndex > -1 ? paraStartIndex : url.length());
    }

    /**
     * Returns everything after the first "?", e.g. "x=1&y=2", or an empty string when there is no
     * "?". The startsWith check always holds because the slice begins at that "?".
     */
    public static String getPara(String url) {
        int paraStartIndex = url.indexOf("?");
        String paraStr;

        if (paraStartIndex > -1) {
            paraStr = url.substring(paraStartIndex);
            if (paraStr.startsWith("?"))
                paraStr = paraStr.substring(1);
            return paraStr;
        } else
            return "";
    }


}
