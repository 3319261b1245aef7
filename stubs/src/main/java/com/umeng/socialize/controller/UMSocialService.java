/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which can not be had here: only the
 * members this app calls. No share service is reached.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A share service on a device where no platform account is authorised: every share starts, logs
 * what would have been shared and completes with -101.
 */
public class UMSocialService {
    public static final int NOT_AUTHORISED = -101;
    private static final String TAG = "UMSocialService";

    private final String descriptor;
    private final SocializeConfig config = new SocializeConfig();
    private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
    private final List<BaseShareContent> media = new ArrayList<BaseShareContent>();
    private String shareContent;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(BaseShareContent content) {
        media.add(content);
    }

    public void registerListener(SnsPostListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SnsPostListener listener) {
        listeners.remove(listener);
    }

    public void postShare(Activity activity, SHARE_MEDIA platform, SnsPostListener listener) {
        answer(platform, listener);
    }

    public void openShare(Activity activity, boolean forceLogin) {
        SHARE_MEDIA platform = config.getPlatforms().isEmpty() ? null : config.getPlatforms().get(0);
        for (SnsPostListener listener : new ArrayList<SnsPostListener>(listeners)) {
            answer(platform, listener);
        }
    }

    private void answer(SHARE_MEDIA platform, SnsPostListener listener) {
        listener.onStart();
        String content = shareContent + " " + media;
        Log.d(TAG, "not authorised, would have shared to " + platform + ": " + content);
        listener.onComplete(platform, NOT_AUTHORISED, new SocializeEntity(descriptor, content));
    }
}
