/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which can not be had here: only the
 * members this app calls. No share service is reached.
 */
package com.umeng.socialize.sso;

/** A platform's sign-in handler. No platform is signed in to, so registering it keeps nothing. */
public abstract class UMSsoHandler {
    public void setTargetUrl(String targetUrl) {
    }

    public void addToSocialSDK() {
    }
}
