/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which can not be had here: only the
 * members this app calls. No share service is reached.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

/** One share service per descriptor, shared by every caller that names it. */
public class UMServiceFactory {
    private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = services.get(descriptor);
        if (service == null) {
            service = new UMSocialService(descriptor);
            services.put(descriptor, service);
        }
        return service;
    }
}
