/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which can not be had here: only the
 * members this app calls. No share service is reached.
 */
package com.umeng.socialize.sso;

import java.util.ArrayList;
import java.util.List;

/** A platform's sign-in handler; addToSocialSDK registers it. No platform is signed in to. */
public abstract class UMSsoHandler {
    static final List<UMSsoHandler> registered = new ArrayList<UMSsoHandler>();
    protected final String appId;
    protected final String appKey;
    protected String targetUrl;

    protected UMSsoHandler(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void addToSocialSDK() {
        synchronized (registered) {
            registered.add(this);
        }
    }
}
