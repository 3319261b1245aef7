/*
 * Parses a JSON layout description into a tree of entities, where "mode" is required. A "tab" node
 * requires an "items" array whose objects become children with parent mode "tab". A "nav" node
 * requires "root" as an object or as a bare string, and a nav under a tab also needs "tabbarItem".
 * A missing required key is logged and rethrown, so one bad child fails the whole parse.
 */
package com.zalsalia.app.starlet.model;

import android.util.Log;

import com.zalsalia.app.starlet.R;
import com.zalsalia.app.starlet.util.GlobalValue;
import com.zalsalia.app.starlet.util.TClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器端下来的json结构 实体
 */
public class MainCreateEntity extends TClass {
	private ArrayList<MainCreateEntity> mItems;
	private String mMode;
	private JSONObject createData;
	private JSONObject mRoot;
	private String mTitle;
	private TabIndicator mTabIndicator;
	private final String mparentMode;

	public MainCreateEntity(JSONObject data, String parentMode)
			throws JSONException {
		mparentMode = parentMode;
		createData = data;
		setMode(data);
		// Modes other than "tab" and "nav" keep only the mode and the raw data, while items, root
		// and title stay null.
		if (mMode.equals("tab"))
			try {
				setItems(data.getJSONArray("items"));

			} catch (JSONException e) {
				le("should have 'items' in mode 'tab'");
				throw e;
			}
		else if (mMode.equals("nav")) {
			try {
				setRoot(data.getJSONObject("root"));
			} catch (JSONException e) {
				// A string root is wrapped; for example, {"mode":"nav","root":"a.html"} gives the
				// root {"url":"a.html"}.
				try {
					String url = data.getString("root");
					JSONObject newRoot = new JSONObject();
					newRoot.put("url", url);
					setRoot(newRoot);
				} catch (JSONException e1) {
					le("should have 'root' in mode 'nav'");
					throw e1;
				}
			}
			try {
				setTitle(data.getString("title"));
			} catch (JSONException e) {
				Log.i(getTAG(), "no title");
			}
			// parentMode is "" for the one-argument constructor, so only nav children built from a
			// tab node's items reach this check.
			if (parentMode.equals("tab"))
				try {
					setTabIndicator(data.getJSONObject("tabbarItem"));
				} catch (JSONException e) {
					le("should hvae 'tabbarItem' in mode 'nav' when parent is 'tab'");
					throw e;
				}

		}

	}
	public MainCreateEntity(JSONObject data)throws JSONException{
		this(data, "");
	}

	private void setTabIndicator(JSONObject jsonObject) {
		mTabIndicator = new TabIndicator(jsonObject);

	}

	private void setRoot(JSONObject jsonObject) {
		mRoot = jsonObject;
	}

	private void setMode(JSONObject data) throws JSONException {
		try {
			mMode = data.getString("mode");
		} catch (JSONException e) {
			le("should have 'mode' in main");
			throw e;
		}
	}

	/**
	 * Each element must be a JSON object, and each child is built recursively with this node's
	 * mode as its parent mode.
	 */
	private void setItems(JSONArray jsonArray) throws JSONException {
		if (jsonArray == null) {
			com.umeng.socialize.utils.Log.e(getTAG(), "setItems error");
		}
		mItems = new ArrayList<MainCreateEntity>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject singleItem = jsonArray.getJSONObject(i);
				mItems.add(new MainCreateEntity(singleItem, mMode));
			} catch (JSONException e) {
				le("error in analysing jsonArray in getting 'items' ");
				throw e;
			}
		}

	}

	private void setTitle(String string) {
		mTitle = string;
	}
	public TabIndicator getTabIndicator(){
		return mTabIndicator;
	}
	public String getParentMode(){
		return mparentMode;
	}
	public String getMode(){
		return mMode;
	}
	public JSONObject getRoot(){
		return mRoot;
	}
	public ArrayList<MainCreateEntity> getItems() {
	
		return mItems;
	}

	public String getTitle() {
		return mTitle;

	}
	@Override
	public String toString(){
		return createData.toString();
	}
	public class TabIndicator {
		private String icon;
		private String title;

		/**
		 * Missing keys are only logged, not thrown. Both reads share one try, so a missing "icon"
		 * also leaves title null.
		 */
		private TabIndicator(JSONObject json) {
			try {
				icon = json.getString("icon");
			title = json.getString("title");
			} catch (JSONException e) {
				le("should have 'icon' and 'title' in 'tabbaritem");
				
			}
			
		}

		public String getIcon() {
			return icon;
		}

		public String getTitle() {
			return title;
		}

		public int getLayout() {
			return R.layout.icon_indicator;
		}

		/**
		 * Half the global font size, truncated to a whole number before it is returned as a float;
		 * for example, a FONTSIZE of 25 gives 12.0.
		 */
		public float getTextSize() {
			return (int) (GlobalValue.FONTSIZE * 0.5);

		}
	}

}
