/*
 * Configures the shared Umeng social service and shares a post described by a JSON object from an
 * Activity. startToShare first registers the platform handlers. It then builds content for each
 * platform from the JSON's content, title and url keys, plus the app icon as the image. Finally it
 * either posts straight to WeChat Moments when a target key is present, or opens the SDK's
 * platform picker. Content must be given through the constructor or setContent before
 * startToShare, since every step reads mContent, and results reach the user as short toasts.
 */
package com.zalsalia.app.starlet.customer;

import android.app.Activity;
import android.widget.Toast;

import com.zalsalia.app.starlet.R;
import com.zalsalia.app.starlet.util.T;
import com.zalsalia.app.starlet.util.TClass;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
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

public class ShareToCustomer extends TClass{
    /**
     * Obtained from the factory with a fixed descriptor; all configuration, content and posting in
     * this class go through this one controller.
     */
    final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");
    
    /**
     * Share description; the keys read are content, title, url and target, and each of them is
     * optional.
     */
    JSONObject mContent;
    
    /**
     * Leaves mContent unset, so setContent must be called before startToShare.
     */
    public ShareToCustomer(){
        
    }
    
    public ShareToCustomer(JSONObject content){
        mContent = content;
    }
    
    public void setContent(JSONObject content){
        mContent = content;
    }
    
    /**
     * Handlers and content are applied to the controller before any post or panel opens, so the
     * chosen platform sees them. A missing target key throws JSONException and falls back to the
     * picker panel. For example, {"title":"A"} opens the panel, while {"target":"wcc"} posts
     * directly.
     */
    public void startToShare(Activity activity){
        
        configPlatforms(mController,activity);// 基础化设置（各平台应用ID/Key等信息）
        setShareContent(mController,mContent,activity);// 分享内容和属性数据
        
        try{
            String shareTarget =  mContent.getString("target");
            shareDirectory(activity,shareTarget);
        }catch(JSONException e){
            shareWithPopUpPane(activity);
        }
    }
    
    /**
     * Posts without showing the panel. Only the target wcc is handled, and it goes to WeChat
     * Moments; any other value returns without posting. The listener is given to this single post
     * rather than registered on the service.
     */
    private void shareDirectory(final Activity activity,String target){
        if(target.equals("wcc")){
            mController.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE,new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                }
                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
                    // 200 counts as success. -101 adds a not-authorized note to the failure toast,
                    // and any other code shows the failure toast with empty brackets.
                    if (eCode == 200) {
                        Toast.makeText(activity, "分享成功.", Toast.LENGTH_SHORT).show();
                    } else {
                        String eMsg = "";
                        if (eCode == -101){
                            eMsg = "没有授权";
                        }
                        Toast.makeText(activity, "分享失败【"+eMsg+"】",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    
    /**
     * Limits the panel to WeChat, WeChat Moments and QQ, even though configPlatforms also
     * registers Sina, Tencent Weibo and QZone handlers.
     */
    private void shareWithPopUpPane(final Activity activity){
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ);
        // registerListener adds to the shared service, so each listener unregisters itself once its
        // share completes.
        mController.registerListener(new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                mController.unregisterListener(this);
                if (eCode == 200) {
                    T.showShort(activity, "分享成功");
                } 
                else if(eCode == 40000){
                    T.showShort(activity, "取消分享");
                }
                else {
                    T.showShort(activity, "分享失败");
                }
            }
        });
        // 打开分享面板，让用户选择平台分享
        mController.openShare(activity, false);
    }
    
    /**
     * Registers SSO and platform handlers on the controller's config. It runs on every
     * startToShare call, so the handlers are added again each time. QQ and QZone share one app id
     * and key, and the two WeChat handlers share one id and secret, differing only in setToCircle.
     */
    private void configPlatforms(UMSocialService controller,Activity activity) {
        // 添加新浪SSO授权
        controller.getConfig().setSsoHandler(new SinaSsoHandler());

        // 添加腾讯微博SSO授权
        controller.getConfig().setSsoHandler(new TencentWBSsoHandler());


        // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        String appId = "YOUR_QQ_APP_ID";
        String appkey = "YOUR_QQ_APP_KEY";

        // 添加QQ、QZone平台
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId,appkey);
        qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
        qqSsoHandler.addToSocialSDK();

        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,appId, appkey);
        qZoneSsoHandler.addToSocialSDK();


        // 微信
        String appIdWX = "YOUR_WX_APP_ID";
        String appSecret = "YOUR_WX_APP_SECRET";

        UMWXHandler wxHandler = new UMWXHandler(activity, appIdWX, appSecret);
        wxHandler.addToSocialSDK();

        UMWXHandler wxCircleHandler = new UMWXHandler(activity, appIdWX,appSecret);
        // The circle flag makes this second handler serve WeChat Moments rather than chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }
    
    /**
     * Each key is read on its own, so a missing one only skips that field. For example,
     * {"content":"hi"} gives text only, with no title or link. The image comes from the app icon
     * drawable whatever the JSON holds. The parameters shadow the fields of the same names.
     */
    private void setShareContent(UMSocialService mController,JSONObject mContent,Activity activity) {
        String shareContent = null;
        String shareTitle = null;
        String targetUrl = null;
        UMImage urlImage = null;
        try{
            shareContent = mContent.getString("content");
        }catch(JSONException e){ld("no content");}
        try{
            shareTitle = mContent.getString("title");
        }catch(JSONException e){ld("no title");}
        try{
            targetUrl = mContent.getString("url");
        }catch(JSONException e){ld("no url");}
        try{
            urlImage = new UMImage(activity,
                    R.drawable.ic_myluancher
                    );
        }catch(Exception e){le("no image");}
        
        // 配置SSO
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
                "YOUR_QZONE_APP_ID", "YOUR_QZONE_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();

        // 微信分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();

        // 设置qzone分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        // QQ分享内容
        QQShareContent qqShareContent = new QQShareContent();
        
        
        if(shareContent != null){
            // The plain text goes on the controller as a default as well as on each platform's
            // object.
            mController.setShareContent(shareContent);
            weixinContent.setShareContent(shareContent);
            circleMedia.setShareContent(shareContent);
            qzone.setShareContent(shareContent);
            qqShareContent.setShareContent(shareContent);
        }
        if(shareTitle != null){
            weixinContent.setTitle(shareTitle);
            circleMedia.setTitle(shareTitle);
            qzone.setTitle(shareTitle);
            qqShareContent.setTitle(shareTitle);
          }
        if(targetUrl != null){
            weixinContent.setTargetUrl(targetUrl);
            circleMedia.setTargetUrl(targetUrl);
            qzone.setTargetUrl(targetUrl);
            qqShareContent.setTargetUrl(targetUrl);
        }
        if( urlImage != null){
            weixinContent.setShareMedia(urlImage);
            circleMedia.setShareMedia(urlImage);
            qzone.setShareMedia(urlImage);
            qqShareContent.setShareMedia(urlImage);
        }

        // Each platform object is handed to the controller only after it is filled; any field left
        // null above is simply not set on it.
        mController.setShareMedia(qzone);
        mController.setShareMedia(weixinContent);
        mController.setShareMedia(circleMedia);
        mController.setShareMedia(qqShareContent);
    }
    
    
}
