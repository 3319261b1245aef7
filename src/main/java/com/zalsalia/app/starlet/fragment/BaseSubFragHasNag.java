/*
 * Fragment that shows a strip of tabs over a ViewPager, with one web-view page for each entry in a
 * JSON list passed as arguments. onCreate parses the data argument string into a JSONObject and
 * turns each element of its segment array into a SubFragEntity. onCreateView then inflates the
 * layout and binds a state pager adapter to the tab strip. Each entity builds a
 * BaseWebViewFragment with url or function arguments the first time it is asked, and supplies its
 * tab title. mFragmentList is filled in onCreate, before the adapter reads it in onCreateView.
 */
package com.zalsalia.app.starlet.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsalia.app.starlet.R;
import com.zalsalia.app.starlet.customer.PagerSlidingTabStrip;
import com.zalsalia.app.starlet.util.GlobalValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseSubFragHasNag extends Fragment{
    private static final String TAG = "BaseSubFragHasNag";
    
    /**
     * Backs the adapter: its size is the page count, and each index maps to one tab title and one
     * page.
     */
    private ArrayList<SubFragEntity> mFragmentList = new ArrayList<SubFragEntity>();
    
    
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = getArguments();
        // With no arguments mFragmentList stays empty, and the pager shows no page.
        if(bundle != null){
          JSONObject ldata = checkError(bundle);
          // A bad "data" string leaves ldata null, which gives an empty list.
          mFragmentList = ceateFragmentEntities(ldata);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.base_fragment_nav, null);
        initView(v);
        return v;
    }
    
    /**
     * Builds one entity per segment element, in array order. A non-object element is logged and
     * skipped, so later elements move up an index. A null ldata or a missing segment throws inside
     * the outer try and returns the empty list. For example, segment [{...},5,{...}] gives two
     * entities.
     */
    private ArrayList<SubFragEntity> ceateFragmentEntities(JSONObject ldata){
        ArrayList<SubFragEntity> ll = new ArrayList<SubFragEntity>();
        try {
            JSONArray lndata = ldata.getJSONArray("segment");
            for (int i = 0; i < lndata.length(); i++) {
                try{
                    ll.add(new SubFragEntity(lndata.getJSONObject(i)));
                }catch(JSONException e){
                    Log.e(TAG,"segment element error[should be a json]:"+ldata.toString());
                }
            }
        } catch (Exception e) {
            Log.e(TAG,"should give 'segment' when init a frag has header-navigation");
        }
        return ll;
    }
    
    /**
     * Parses the data string argument; a missing or malformed string is logged, and null is
     * returned.
     */
    private JSONObject checkError(Bundle idata) {
        JSONObject ret = null;
        if(idata == null){
            forOldVerison();
        }
        try {
            ret = new JSONObject(idata.getString("data"));
        } catch (Exception e) {
            Log.e(TAG,"should give 'data' include 'title' and 'url' jsonstr before init a baseSubFrag");
        }
        return ret;
    }
    
    private JSONObject forOldVerison(){
        return null;
    }
    
    /**
     * dm must be set before setTabsValue, which uses it to turn 1dp into pixels. The adapter uses
     * the child fragment manager, so the pages are nested inside this fragment.
     */
    private void initView(View v){
        dm = getResources().getDisplayMetrics();
        ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        tabs.setViewPager(pager);
        setTabsValue();
    }

    /**
     * Text size is GlobalValue.FONTSIZE times 1.4, cast to int, so fractions are cut off: a
     * FONTSIZE of 15 gives 21. The 1dp underline becomes 2 px on a display with a density of 2.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) (GlobalValue.FONTSIZE * 1.4));
        // 设置Tab标题文字的颜色
        tabs.setTextColor(GlobalValue.FONTCOLOR);
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(getResources().getColor(R.color.white));
        //被选中的text颜色
        tabs.setSelectedTextColor(getResources().getColor(R.color.pink));
        // 取消Tab的背景
        tabs.setTabBackground(0);
    }
    
    /**
     * getItem hands back the entity's cached fragment, so a recreated page at a position gets the
     * same instance and arguments.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentList.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position).getFragment();
        }
    }
    
    /**
     * Holds one segment's JSON and the fragment built from it the first time it is requested.
     */
    class SubFragEntity{

        JSONObject mInitData;
        Fragment fragment;
        
        public SubFragEntity(JSONObject subfragData){
            mInitData = subfragData;
        }
        
        /**
         * Built once, then cached. enableScroll is copied only when present and readable as a
         * boolean. url wins; without it function is passed; without either, a fixed default url is
         * used and the case is logged. For example, {"function":"f"} gives a bundle with function
         * set to f and no url.
         */
        public Fragment getFragment() {
            if(fragment == null){
                fragment = new BaseWebViewFragment();
                Bundle bundle = new Bundle();
                try{
                    bundle.putBoolean("enableScroll",mInitData.getBoolean("enableScroll"));
                }catch(JSONException e){}
                try{
                    bundle.putString("url",mInitData.getString("url"));
                }catch(JSONException e){
                    try{
                        bundle.putString("function",mInitData.getString("function"));
                    }catch(JSONException ee){
                        bundle.putString("url","http://baidu.com");
                        Log.e(TAG,"should give 'url' in each'segment'"+mInitData.toString());
                    }
                }
                fragment.setArguments(bundle);
            }
            return fragment;
        }
        
        /**
         * A missing title gives an empty tab label rather than failing.
         */
        public String getTitle() {
            String ret = "";
            try {
                ret = mInitData.getString("title");
            } catch (JSONException e) {
                Log.e(TAG,"should give 'title' in each'segment'"+mInitData.toString());
            }
            return ret;
        }
    }
}
