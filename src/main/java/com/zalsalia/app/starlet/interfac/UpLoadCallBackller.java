/*
 * Callback with two no-argument notifications and a Context accessor.
 */
package com.zalsalia.app.starlet.interfac;

import android.content.Context;

public interface UpLoadCallBackller {
	void on_FileNotFound();

	void on_afterEncode();

	Context getContext();
}
