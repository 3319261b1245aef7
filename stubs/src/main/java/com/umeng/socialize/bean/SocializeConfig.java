/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which can not be had here: only the
 * members this app calls. No share service is reached.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The platforms a share service offers. */
public class SocializeConfig {
    List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));

    /** No platform is signed in to, so the handler is not kept. */
    public void setSsoHandler(UMSsoHandler handler) {
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(platforms));
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return platforms;
    }
}
