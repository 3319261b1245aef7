/*
 * After the base onCreate runs, sets the inherited page to mine.html, titled 我的.
 */
package com.zalsalia.app.starlet.fragment;

import android.os.Bundle;

public class OMyCenterFrag extends BaseSubFragNoNag {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = "mine.html";
		title = "我的";
	}
}
