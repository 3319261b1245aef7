/*
 * Turns a MainCreateEntity into a fragment class plus an argument Bundle for the next page. Only
 * mode "nav" does any work. It stores the tab indicator, then picks BaseSubFragHasNag when the
 * root JSON has a "segment" entry and BaseSubFragNoNag when it lacks one. Either way it passes the
 * root JSON string as "data". Any other mode leaves getType and getBundle returning null.
 */
package com.zalsalia.app.starlet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.zalsalia.app.starlet.model.MainCreateEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// FragmentCreator charge of create object to instance next-Fragment 
public class FragmentCreator extends Fragment{
	private final String TAG = "FragmentCreator";
	static final Class NOT_NAVIGATIONF_FRAGMENT = BaseSubFragNoNag.class;
	static final Class NAVIGATIONF_FRAGMENT = BaseSubFragHasNag.class;
	private Class mfragment;
	private Bundle mBundle;
	private MainCreateEntity.TabIndicator mTabIndicator;

	public  FragmentCreator(MainCreateEntity msg) throws Exception {
		if(msg.getMode().equals("nav")){
			initIndicatorView(msg);
			initFragment(msg);
		}
	}

	private void initIndicatorView(MainCreateEntity msg)
			throws JSONException {
		MainCreateEntity.TabIndicator tabIndicator = msg
				.getTabIndicator();
		// A missing indicator is only logged; initFragment then cannot copy a title from it.
		if (tabIndicator == null) {
			Log.e(TAG, "tabindicator is null:" + msg.toString());
		}
		mTabIndicator = tabIndicator;
	}
	private void initFragment(MainCreateEntity msg) throws Exception
			 {
		try {
			try {
				// the cast fails when "segment" is present but not an array
				JSONArray segments = (JSONArray) msg.getRoot().get(
						"segment");
				mBundle = new Bundle();
				mBundle.putString("data", msg.getRoot().toString());
				mfragment = NAVIGATIONF_FRAGMENT;
			} catch (Exception e) {
				Log.d(TAG, "error in creating segment(maybe as not JSONArray)");
				// A JSONException rethrown here reaches the outer handler as the missing-"segment"
				// case. Any other exception, such as a failed cast, leaves the constructor.
				throw e;
			}
		} catch (JSONException e) {
			// no "segment" in root: build a fragment without navigation
			try {
				JSONObject root = msg.getRoot();
				// The root keeps its own title; the tab indicator's title is copied in only when
				// the root has none.
				if(!root.has("title")){
					try{
						root.put("title", mTabIndicator.getTitle());
					}catch(NullPointerException e1 ){
						Log.i(TAG,"have no title both in 'root' and 'tabbaritem'");
					}
				}
				mBundle = new Bundle();
				mBundle.putString("data", root.toString());
				Log.d(TAG, "not_nav's create str:" + root.toString());
				mfragment = NOT_NAVIGATIONF_FRAGMENT;
			} catch (Exception e2) {
				Log.d(TAG, "error in creating segment(maybe as not JSONArray)");
				throw e2;
			}
		}
	}

	public Class getType() {
		return mfragment;
	}

	public Bundle getBundle() {
		return mBundle;
	}

	public MainCreateEntity.TabIndicator getIndicatorCreateMsg() {
		return mTabIndicator;
	}
}
