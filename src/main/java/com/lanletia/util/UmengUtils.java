/*
 * Wraps the Umeng social SDK for sharing and the Umeng update agent. A static block sets up the
 * shared UMSocialService once, when the class loads, choosing the offered platforms and turning
 * off SMS and mail. openUmengShare loads the share text and link from resources on first use, adds
 * WeChat and Moments handlers with their own content, and opens the share panel for an Activity.
 * checkUpdate shows the update status on Main.instance.
 */
package com.lanletia.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.lanletia.activity.Main;
import com.lanletia.global.AppCommonInfos;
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
	 * These values stay between calls; once shareWords is set, openUmengShare skips loading them
	 * from resources.
	 */
	private static String shareWords, shareUrl, shareTitle;
	public static UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	private static int shareTitleRes = R.string.app_name;
	private static int shareImgId = R.drawable.ic_launcher;

	static {
		SocializeConfig config = controller.getConfig();
		config.setPlatforms(SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA,
				SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		config.removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN,
				SHARE_MEDIA.QZONE);
		config.setShareSms(false);// 去掉分享短信权限的申明
		config.setShareMail(false);// 去掉email分享
	}

	// 设置分享到微信
	private static void configWeixinShare(Activity context) {
		String appId = AppCommonInfos.WECHAT_APP_ID;
		// Each call adds two new handlers with the same app id, the second set for Moments by
		// setToCircle(true). The content built here replaces the generic share content for those
		// two platforms.
		UMWXHandler wxHandler = new UMWXHandler(context, appId);
		wxHandler.addToSocialSDK(); // 添加到微信

		UMWXHandler wxCircleHandler = new UMWXHandler(context, appId); // 朋友圈
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		WeiXinShareContent weixin = new WeiXinShareContent();
		weixin.setShareContent(shareWords);
		// The title falls back to the app name on first use and keeps that value afterwards.
		if (TextUtils.isEmpty(shareTitle)) {
			shareTitle = context.getString(shareTitleRes);
		}
		weixin.setTitle(shareTitle);
		weixin.setTargetUrl(shareUrl);
		weixin.setShareImage(new UMImage(context, shareImgId));
		controller.setShareMedia(weixin);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareWords);
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareImage(new UMImage(context, shareImgId));
		circleMedia.setTargetUrl(shareUrl);
		controller.setShareMedia(circleMedia);
	}

	public static void openUmengShare(Context mContext) {
		// Only the first call with empty shareWords loads the text and URL and sets the generic
		// content; later calls reuse them.
		if (TextUtils.isEmpty(shareWords)) {
			shareWords = mContext.getString(R.string.ument_share_word);
			shareUrl = mContext.getString(R.string.umeng_share_url);

			controller.setShareContent(shareWords);
			controller.setShareImage(new UMImage(MyApplication.Instance,
					R.drawable.ic_launcher));
		}
		
		// For a non-Activity context only the strings are loaded, and no panel opens.
		if (mContext instanceof Activity) {
			configWeixinShare((Activity) mContext);

			controller.openShare((Activity) mContext, false);
		}
	}

	public static void checkUpdate(Context context) {
		// Updates are checked on any network and the SDK's own popup is off, so the listener
		// decides what is shown.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Status 0 shows the update dialog, and 1, 2 and 3 show toasts for up to date, no
				// Wi-Fi and timeout; any other value shows nothing. All of them use Main.instance,
				// not the passed context.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(Main.instance, updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(Main.instance, R.string.is_new_version,
							Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(Main.instance, R.string.toast_wifi,
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(Main.instance, R.string.connect_timeout,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		UmengUpdateAgent.update(context);
	}
}
