/*
 * Wraps the Umeng social SDK for sharing and the Umeng update agent. A static initializer picks
 * the share platforms once. openUmengShare fills default text, link and image on first use, then
 * registers WeChat handlers and content and opens the share panel. The share fields are static and
 * shared by all callers. checkUpdate installs a listener that reports the outcome with a dialog or
 * toast, then starts the check.
 */
package com.zennomex.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.activity.Main;
import com.zennomex.global.AppCommonInfos;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UmengUtils {
	/**
	 * CONFIG SHARE
	 */
	public static UMSocialService controller = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	/**
	 * Shared across calls; shareTitle falls back to the shareTitleRes string the first time WeChat
	 * content is built.
	 */
	static private String shareWords, shareUrl, shareTitle;
	static private int shareTitleRes = R.string.app_name;
	static private int shareImgId= R.drawable.ic_launcher;
	
	static {
		// 设置分享平台
		SocializeConfig config = controller.getConfig();
		config.setPlatforms(SHARE_MEDIA.TENCENT,
				SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		config.removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.QZONE);
		config.setShareSms(false);
		config.setShareMail(false);
	}
	
	/**
	 * Called on every share, so new WeChat and Moments handlers and content are registered each
	 * time.
	 */
	private static void configWeixinShare(Activity context) {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, AppCommonInfos.WECHAT_APP_ID);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context, AppCommonInfos.WECHAT_APP_ID);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 微信
		WeiXinShareContent weixin = new WeiXinShareContent();
		weixin.setShareContent(shareWords);
		if (TextUtils.isEmpty(shareTitle))
			shareTitle = context.getString(shareTitleRes);
		weixin.setTitle(shareTitle);
		weixin.setTargetUrl(shareUrl);
		weixin.setShareImage(new UMImage(context, shareImgId));
		controller.setShareMedia(weixin);

		// 朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareWords);
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareImage(new UMImage(context, shareImgId));
		circleMedia.setTargetUrl(shareUrl);
		controller.setShareMedia(circleMedia);
	}
	
	/**
	 * 启动友盟分享面板
	 * @param mContext
	 */
	public static void openUmengShare(Context mContext) {		
		// Only a call made while shareWords is empty loads the defaults, so they are not reloaded
		// later; text and link are joined with no separator.
		if (TextUtils.isEmpty(shareWords)){
			shareWords = mContext.getString(R.string.ument_share_word);
			shareUrl = mContext.getString(R.string.umeng_share_url);
			controller.setShareContent(shareWords + shareUrl);
			// 设置分享图片
			controller.setShareImage(new UMImage(MyApplication.Instance,
					R.drawable.ic_launcher));
		}
		// A non-Activity Context opens no panel and skips WeChat setup, though defaults are still
		// loaded.
		if (mContext instanceof Activity) {
			configWeixinShare((Activity) mContext);
			controller.openShare((Activity) mContext, false);
		}
	}
	public static void checkUpdate(Context context) {

		// Checks over any connection and turns off the SDK's own popup, so the listener below
		// decides what to show.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

				switch (updateStatus) {
					case 0: // has update
						// The dialog uses Main.instance rather than the passed context, so Main
						// must exist when the result arrives.
						UmengUpdateAgent.showUpdateDialog(Main.instance, updateInfo);
						break;
					case 1: // has no update
						ToastUtils.toastShow("该版本是最新版本", false);
						break;
					case 2: // none wifi
						ToastUtils.toastShow("没有wifi连接， 只在wifi下更新", false);
						break;
					case 3: // time out
						ToastUtils.toastShow("网络连接超时", false);
						break;
					default:
						break;
				}
			}
		});

		UmengUpdateAgent.update(context);
	}
}
