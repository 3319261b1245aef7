/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which can not be had here: only the
 * members this app calls. No share service is reached.
 */
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share: a drawable resource or an image address. */
public class UMImage {
    private final String source;

    public UMImage(Context context, int resId) {
        source = context.getResources().getResourceEntryName(resId);
    }

    public UMImage(Context context, String url) {
        source = url;
    }

    @Override
    public String toString() {
        return source;
    }
}
