/*
 * Turns an intercepted web command name into an app-wide broadcast. Constructing the hub maps the
 * name to an action string from GlobalValue and sends it, with the given bundle attached as
 * extras.
 */
package com.zalsalia.app.starlet.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AuthonCallBackHub {
    public final static String UPDATETAB = "webappupdatetab";
    public final static String READ_MEDIA = "webappreadmedia";

    /**
     * All the work happens in the constructor, and the instance holds no state afterwards.
     */
    public AuthonCallBackHub(String interceptedUrl, Bundle myBundle, Context context) {
        sendCommandByInterceptedURL(interceptedUrl, myBundle, context);
    }

    private void sendCommandByInterceptedURL(String interceptedUrl, Bundle myBundle, Context context) {
        // Names other than the two constants send nothing, and a null name throws
        // NullPointerException here.
        if (interceptedUrl.equals(UPDATETAB)) {
            sendCommand(GlobalValue.ACTION_UPDATE_TABCOLOR, myBundle, context);
        } else if (interceptedUrl.equals(READ_MEDIA)) {
            sendCommand(GlobalValue.ACTION_READ_MEDIA, myBundle, context);
        }
    }

    private void sendCommand(String ACTION, Bundle mBundle, Context context) {
        Intent intent = new Intent(ACTION);
        // A null bundle sends the bare action with no extras.
        if (mBundle != null) {
            intent.putExtras(mBundle);
        }
        context.sendBroadcast(intent);
    }

}
