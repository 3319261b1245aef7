/*
 * Shows a page with a colored header bar above a child web fragment, both set up from a JSON
 * string passed in the arguments under "data". onCreateView parses that JSON, binds the header
 * view and bitmap manager, tints the header from the stored "sex" value, builds the title and the
 * left and right buttons, then puts a BaseWebViewFragment into the child container. The web
 * fragment sends header changes back through a Handler message, and the affected slots are rebuilt
 * from it. Each header slot is filled by turning a JSON value into a HeaderIcon and copying its
 * text, drawable, click action and visibility onto a TextViewPlus.
 */
package com.zalsalia.app.starlet.fragment;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsalia.app.starlet.R;
import com.zalsalia.app.starlet.controller.MyBitmapManager;
import com.zalsalia.app.starlet.customer.ShareToCustomer;
import com.zalsalia.app.starlet.style.LaunchSytle;
import com.zalsalia.app.starlet.util.GlobalValue;
import com.zalsalia.app.starlet.util.SmartMethod;
import com.zalsalia.app.starlet.view.TextViewPlus;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单重web的fragme<br/>
 */
public class BaseSubFragNoNag extends Fragment {
	private static final String TAG = "BaseSubFragNoNag";

	/**
	 * Read only when the arguments lack a parsable "data" string, as fallback title and url for
	 * the header and web page.
	 */
	protected String title;

	protected String mUrl;

	protected JSONObject leftIc;

	protected JSONObject rightIc;

	/**
	 * Assigned in setSubFrag; the refresh and common icon click handlers and onDestroy dereference
	 * it, so they rely on onCreateView having run.
	 */
	protected BaseWebViewFragment mWebFrag;

	MyBitmapManager myBitmapManager;

	/**
	 * Content for one header slot; setIcon reads all four values, and getVisiable returns a View
	 * visibility constant such as View.VISIBLE or View.GONE.
	 */
	public interface HeaderIcon {
		public String getIconText();

		public Drawable getIconDrawable();

		public OnClickListener getListener();

		public int getVisiable();
	}

	/**
	 * Bound in initValue; every header method below uses it, so none may run before onCreateView
	 * has inflated the layout.
	 */
	View header;

	View getHeader() {
		return header;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutResorce(), container, false);
		Bundle idata = getArguments();
		JSONObject data = rebuildWhenError(idata);
		// Must come before the next calls, because they use header and the common and share icons
		// need myBitmapManager to load their drawables.
		initValue(view);
		autoChangeColor();
		initHeader(data);
		// Runs last, so the web fragment and its Handler exist only after the header is built.
		setSubFrag(view, data);
		return view;
	}

	/**
	 * 处理一些不是继承来的字段，应该在构造时塞进去
	 * 
	 * @param idata
	 * @return
	 */
	private JSONObject rebuildWhenError(Bundle idata) {
		if (idata == null) {
			forOldVerison();
		}
		JSONObject data = null;
		// Any failure here drops into the catch block: a missing "data" key, text that is not a
		// JSON object, or no arguments at all.
		try {
			data = new JSONObject(idata.getString("data"));
			Log.i(TAG, "creating fragment using :" + data);
		} catch (Exception e) {
			Log.e(TAG,
					"should give 'data' include 'title' and 'url' jsonstr before init a baseSubFrag");
			// Example: with no "data", title null and mUrl set, this yields
			// {"title":"","url":mUrl}; initHeader then finds "title", turns "" into a hidden title
			// view and keeps the header bar itself visible.
			data = new JSONObject();
			try {
				if (title != null)
					data.put("title", title);
				else
					data.put("title", "");
				if (mUrl != null)
					data.put("url", mUrl);
				else
					data.put("url", "http://baidu.com");
			} catch (JSONException e2) {
				Log.e(TAG, "can't set to default subfrag with http://baidu.com");
			}
		}
		return data;
	}

	private void initValue(View view) {
		header = view.findViewById(R.id.header);
		myBitmapManager = new MyBitmapManager(getActivity());
	}

	protected void setSubFrag(View view, JSONObject data) {
		mWebFrag = pacWebFragment(data);
		// replace, not add, so any fragment already in the container is swapped out instead of
		// stacked.
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.subfragment_container_discover, mWebFrag)
				.commit();
	}

	protected BaseWebViewFragment pacWebFragment(JSONObject data) {
		// A Handler built without a Looper binds to the calling thread's looper, here the one
		// running onCreateView, so handleMessage runs there and may change views.
		BaseWebViewFragment fragment = new BaseWebViewFragment(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// web page asks to update the header
				case GlobalValue.ACITON_UPDATE_HEADER:
					try {
						// msg.obj must be a JSONObject; any other type throws ClassCastException,
						// which the catch below prints and ignores.
						JSONObject data = (JSONObject) msg.obj;
						updateHeader(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}

			}
		});
		Log.i(TAG, "baseNoNag" + data);
		Bundle bundle = new Bundle();
		try {
			// enableScroll is optional; when it is absent or not a boolean, the key is simply left
			// out of the bundle.
			bundle.putBoolean("enableScroll", data.getBoolean("enableScroll"));
		} catch (JSONException e3) {
		}
		try {
			// If "url" is missing, setArguments is never reached, so the web fragment gets no
			// bundle at all and loses enableScroll too.
			bundle.putString("url", data.getString("url"));
			fragment.setArguments(bundle);
		} catch (JSONException e2) {
			e2.printStackTrace();

		}
		return fragment;
	}

	/**
	 * 用Json初始化header
	 * 
	 */
	private void initHeader(JSONObject intentArgument) {
		try {
			// get throws only when the key is absent, and then the whole header is hidden; a JSON
			// null arrives as JSONObject.NULL and ends up as a hidden title instead.
			updateIcon(intentArgument.get("title"),
					(TextViewPlus) header.findViewById(R.id.header_title));
		} catch (JSONException e2) {
			header.setVisibility(View.GONE);
		}
		try {

			// A missing "left" or "right" key leaves that view exactly as the layout defines it.
			updateIcon(intentArgument.get("left"),
					(TextViewPlus) header.findViewById(R.id.header_l_icon));
		} catch (JSONException e) {
			Log.i(TAG, "no left");

		}
		try {
			updateIcon(intentArgument.get("right"),
					(TextViewPlus) header.findViewById(R.id.header_r_icon));

		} catch (JSONException e) {
			Log.i(TAG, "no right");
		}
	}

	/**
	 * 用Json更新部分header
	 * 
	 * @param handlerArgument
	 */
	private void updateHeader(JSONObject handlerArgument) {
		// An empty object hides the whole header, and the three lookups below then all fail and
		// only log. A partial object such as {"title":"News"} changes just the title slot.
		if (handlerArgument.length() == 0)
			header.setVisibility(View.GONE);

		try {
			updateTitle(handlerArgument.get("title"));
		} catch (JSONException e2) {
			Log.i(TAG, "no need to update title");
		}
		try {

			updateLeft(handlerArgument.get("left"));
		} catch (JSONException e) {
			Log.i(TAG, "no need to update left");

		}
		try {

			updateRight(handlerArgument.get("right"));

		} catch (JSONException e) {
			Log.i(TAG, "no need to update right");
		}

	}

	/**
	 * Takes the target view from the caller during init; updateLeft, updateRight and updateTitle
	 * look their view up themselves.
	 */
	private void updateIcon(Object iconData, TextViewPlus view) {
		HeaderIcon temp = createIcon(iconData);
		setIcon(view, temp);
	}

	private void updateLeft(Object iconData) {
		setIcon((TextViewPlus) header.findViewById(R.id.header_l_icon),
				createIcon(iconData));

	}

	private void updateRight(Object iconData) {
		setIcon((TextViewPlus) header.findViewById(R.id.header_r_icon),
				createIcon(iconData));

	}

	private void updateTitle(Object iconData) {
		setIcon((TextViewPlus) header.findViewById(R.id.header_title),
				createIcon(iconData));

	}

	public void setIcon(TextViewPlus icon, HeaderIcon temp) {
		Log.d(TAG, "creating icon class:" + temp.getClass().getSimpleName());
		// The drawable goes into the left slot at its intrinsic size; null text from BackIcon or
		// RefreshIcon leaves the view with no text.
		icon.setCompoundDrawablesWithIntrinsicBounds(temp.getIconDrawable(),
				null, null, null);
		icon.setText(temp.getIconText());
		// Styling is reapplied on every call, so a reused view always gets bold text and the
		// GlobalValue size and color.
		icon.setTypeface(null, Typeface.BOLD);
		icon.setTextSize(GlobalValue.FONTSIZE);
		icon.setTextColor(GlobalValue.FONTCOLOR);
		icon.setOnClickListener(temp.getListener());
		icon.setVisibility(temp.getVisiable());
		icon.update();
	}

	public static final String ICON_REFRESH = "refresh";
	public static final String ICON_BACK = "back";
	public static final String ICON_OTHER = "other";
	public static final String ICON_SET = "set";
	public static final String ICON_INVISIBLE = "";

	/**
	 * Maps header data to an icon: null or "" gives a hidden icon, and any other string gives a
	 * text-only CommonIcon. A JSONObject of type "refresh" or "back" gives a built-in icon. Type
	 * "share" gives a ShareIcon; type "other", or no "type" at all, gives a CommonIcon. Any other type, "set" included,
	 * and any other kind of value give a hidden icon.
	 */
	private HeaderIcon createIcon(Object data) {
		HeaderIcon icon;
		if (data == null)
			icon = new InvisiableIcon();
		else {
			if (data instanceof String)
				if (((String) data).isEmpty())
					return new InvisiableIcon();
				else
					try {
						Log.i(TAG, (String) data);
						// A plain string becomes {"title": s}, so CommonIcon shows it as text
						// only; with no "url" or "function", a click only logs. Example: "Home"
						// gives a visible button reading "Home".
						JSONObject jdata = new JSONObject().put("title",
								(String) data);
						return new CommonIcon(jdata);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			if (data instanceof JSONObject) {
				JSONObject jdata = (JSONObject) data;
				try {
					Log.i(TAG, jdata.toString());
					// getString throws when "type" is missing, which sends control to the catch
					// below and yields a CommonIcon.
					String type = jdata.getString("type");
					if (type.equals(ICON_REFRESH))
						return new RefreshIcon();
					if (type.equals(ICON_BACK))
						return new BackIcon();
					if (type.equals(ICON_OTHER))
						return new CommonIcon(jdata);
					if (type.equals("share"))
						return new ShareIcon(jdata);
				} catch (JSONException e) {
					return new CommonIcon(jdata);
				}
			}
			// Reached for recognised-but-unmatched types such as "set", for JSONObject.NULL and
			// for any other value type.
			icon = new InvisiableIcon();
		}
		return icon;

	}

	public void autoChangeColor() {
		// Falls back to "girl" when nothing is stored, so the header is pink unless another value
		// was saved.
		changeColorBySex(SmartMethod
				.getDataFromNative("sex", "girl", getActivity()));
	}

	public void setHeaderBlackGround(int colorRes) {
		// colorRes is a color resource id, resolved here, not a raw color value.
		header.setBackgroundColor(getResources().getColor(colorRes));

	}

	/**
	 * Changes only the title text and its style; the drawable, click listener and visibility stay
	 * as they were.
	 */
	public void setTitle(String title) {
		((TextView) header.findViewById(R.id.header_title)).setText(title);
		getActivity().getAssets();
		TextView tv = (TextView) header.findViewById(R.id.header_title);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setTextSize(GlobalValue.FONTSIZE);
		tv.setTextColor(GlobalValue.FONTCOLOR);
	}

	/**
	 * 按性别设置header的背景色：女为粉色，其他为蓝色
	 * 
	 * @param sex
	 */
	public void changeColorBySex(String sex) {
		// The match is exact and case-sensitive, so "Girl" or any other string gives blue.
		if (sex.equals("girl"))
			header.setBackgroundColor(getResources().getColor(R.color.pink));
		else
			header.setBackgroundColor(getResources().getColor(R.color.blue));

	}

	/**
	 * Closes the hosting activity on click, then hands it to LaunchSytle.lastPageAnima.
	 */
	class BackIcon implements HeaderIcon {

		@Override
		public String getIconText() {
			return null;
		}

		@Override
		public Drawable getIconDrawable() {
			return getResources().getDrawable(R.drawable.nav_back);
		}

		@Override
		public OnClickListener getListener() {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().finish();
					LaunchSytle.lastPageAnima(getActivity());

				}
			};
		}

		@Override
		public int getVisiable() {
			return View.VISIBLE;
		}
	}

	/**
	 * Reloads whatever page the child web view shows, using the button_search drawable as its
	 * image.
	 */
	class RefreshIcon implements HeaderIcon {
		@Override
		public String getIconText() {
			return null;
		}

		@Override
		public Drawable getIconDrawable() {
			return getResources().getDrawable(R.drawable.button_search);
		}

		@Override
		public OnClickListener getListener() {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {
					mWebFrag.getWebView().reload();
				}
			};
		}

		@Override
		public int getVisiable() {
			return View.VISIBLE;
		}
	}

	/**
	 * Button driven by its JSON: "title" is the text, "icon" is loaded through myBitmapManager,
	 * and "url" or "function" sets the click action.
	 */
	class CommonIcon implements HeaderIcon {
		JSONObject mdata;

		public CommonIcon(JSONObject data) {
			mdata = data;
		}

		@Override
		public String getIconText() {
			String s = null;
			try {
				// A missing "title" leaves the text null, so the button shows only its drawable.
				s = mdata.getString("title");
			} catch (JSONException e) {

			}
			return s;
		}

		@Override
		public Drawable getIconDrawable() {
			Drawable d = null;
			try {
				// An absent "icon" key gives a null drawable, and the button is then text only.
				d = new BitmapDrawable(getResources(), myBitmapManager
						.getBitmap(mdata.getString("icon")));
			} catch (JSONException e) {
				Log.i(TAG, "no icon':" + mdata.toString());
			}
			return d;
		}

		@Override
		public OnClickListener getListener() {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// "url" wins over "function": {"url":"u","function":"f"} loads u, while
						// {"function":"f"} passes f to loadfunction, and neither key means the
						// click only logs.
						Log.i(TAG, "url in button:" + mdata.getString("url"));
						mWebFrag.getWebView().loadUrl(mdata.getString("url"));
					} catch (JSONException e) {
						Log.i(TAG, "no 'url' was put into this icon when init");
						try {
							mWebFrag.loadfunction(mdata.getString("function"));
						} catch (JSONException e1) {
							Log.i(TAG, "no 'function' too");
						}
					}

				}
			};
		}

		@Override
		public int getVisiable() {
			return View.VISIBLE;
		}
	}

	/**
	 * Share button whose click packs "content", "title" and "url" from its JSON and hands them to
	 * ShareToCustomer.
	 */
	class ShareIcon implements HeaderIcon {

		JSONObject data;

		public ShareIcon(JSONObject data) {
			this.data = data;
		}

		@Override
		public String getIconText() {
			return null;
		}

		@Override
		public Drawable getIconDrawable() {
			Drawable d = null;
			try {
				d = new BitmapDrawable(getResources(), myBitmapManager
						.getBitmap(data.getString("icon")));
			} catch (JSONException e) {
				Log.i(TAG, "no icon':" + data.toString());
			}
			return d;
		}

		@Override
		public OnClickListener getListener() {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only keys present in data are copied; {"type":"share","title":"T","url":"u"}
					// yields {"title":"T","url":"u"}.
					JSONObject shareContent = new JSONObject();
					try {
						shareContent.put("content", data.get("content"));
					} catch (JSONException e) {
					}
					try {
						shareContent.put("title", data.get("title"));
					} catch (JSONException e) {
					}
					try {
						shareContent.put("url", data.get("url"));
					} catch (JSONException e) {
					}
					new ShareToCustomer(shareContent)
							.startToShare(getActivity());
				}
			};
		}

		@Override
		public int getVisiable() {
			return View.VISIBLE;
		}

		private void configPlatforms(UMSocialService controller) {

			controller.getConfig().setSsoHandler(new SinaSsoHandler());
			controller.getConfig().setSsoHandler(new TencentWBSsoHandler());
			addQQQZonePlatform();
			addWXPlatform();
		}

		private void addQQQZonePlatform() {
			String appId = "YOUR_QQ_APP_ID";
			String appKey = "YOUR_QQ_APP_KEY";
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),
					appId, appKey);
			qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
			qqSsoHandler.addToSocialSDK();
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),
					appId, appKey);
			qZoneSsoHandler.addToSocialSDK();
		}

		private void addWXPlatform() {
			String appId = "YOUR_WX_APP_ID";
			String appSecret = "YOUR_WX_APP_SECRET";
			UMWXHandler wxHandler = new UMWXHandler(getActivity(), appId,
					appSecret);
			wxHandler.addToSocialSDK();
			UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appId,
					appSecret);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
		}

		private void setShareContent(UMSocialService mController) {
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
					getActivity(), "YOUR_QQ_APP_ID",
					"YOUR_QQ_APP_KEY");
			qZoneSsoHandler.addToSocialSDK();

			mController
					.setShareContent("友盟社会化组件（SDK）让移动应用快速整合社交分享功能。http://www.umeng.com/social");
			UMImage umImage = new UMImage(getActivity(),
					R.drawable.ic_myluancher);

			UMImage localImage = new UMImage(getActivity(),
					"http://www.umeng.com/images/pic/social/integrated_3.png");
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent
					.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能-微信。http://www.umeng.com/social");
			weixinContent.setTitle("友盟社会化分享组件-微信");
			weixinContent.setTargetUrl("http://www.umeng.com/social");
			weixinContent.setShareMedia(localImage);
			mController.setShareMedia(weixinContent);

			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia
					.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能-朋友圈。http://www.umeng.com/social");
			circleMedia.setTitle("友盟社会化分享组件-朋友圈");
			circleMedia.setShareMedia(localImage);
			circleMedia.setTargetUrl("http://www.umeng.com/social");
			mController.setShareMedia(circleMedia);

			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setShareContent("share test");
			qzone.setTargetUrl("http://www.umeng.com");
			qzone.setTitle("QZone title");
			qzone.setShareMedia(localImage);
			mController.setShareMedia(qzone);

			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent
					.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能 -- QQ");
			qqShareContent.setTitle("hello, title");
			qqShareContent.setTargetUrl("http://www.umeng.com/social");
			mController.setShareMedia(qqShareContent);

		}
	}

	/**
	 * Returned for null, empty and unmatched data; View.GONE removes the view from layout, so
	 * neighbouring header views take its space.
	 */
	class InvisiableIcon implements HeaderIcon {

		@Override
		public String getIconText() {
			return "";
		}

		@Override
		public Drawable getIconDrawable() {
			return null;
		}

		@Override
		public OnClickListener getListener() {
			return null;
		}

		@Override
		public int getVisiable() {
			return View.GONE;

		}
	}

	/**
	 * The layout must contain the ids header, header_title, header_l_icon, header_r_icon and
	 * subfragment_container_discover, since the code looks all of them up.
	 */
	private int getLayoutResorce() {
		return R.layout.base_fragment_no_nav;
	}

	/**
	 * Builds the same title and url defaults as the catch branch in rebuildWhenError, except that
	 * a null mUrl gives an empty url.
	 */
	private JSONObject forOldVerison() {
		JSONObject data = new JSONObject();
		try {
			if (title != null)
				data.put("title", title);
			else
				data.put("title", "");
			if (mUrl != null)
				data.put("url", mUrl);
			else
				data.put("url", "");
		} catch (JSONException e2) {
			Log.e(TAG, "can't set to default subfrag with http://baidu.com");
		}
		return data;
	}

	@Override
	public void onDestroy() {
		// Dereferences mWebFrag before the superclass teardown, which needs onCreateView to have
		// assigned it.
		mWebFrag.getWebViewReceiver();
		super.onDestroy();
	}
}
