/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which can not be had here: only the
 * members this app calls. No share service is reached.
 */
package com.umeng.socialize.bean;

/** What a share service was handed: the descriptor and the text that would have been shared. */
public class SocializeEntity {
    public final String descriptor;
    public final String content;

    public SocializeEntity(String descriptor, String content) {
        this.descriptor = descriptor;
        this.content = content;
    }
}
