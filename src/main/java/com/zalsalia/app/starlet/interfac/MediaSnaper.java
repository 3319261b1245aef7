/*
 * Exposes a path string and accepts a server string for its implementations.
 */
package com.zalsalia.app.starlet.interfac;

public interface MediaSnaper {
	String gettingPath();
	void setHandleServer(String server);
}
