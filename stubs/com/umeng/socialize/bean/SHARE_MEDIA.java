// Stand-in for the Umeng social SDK: the platforms the app names. Nothing is shared and nobody signs in.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, RENREN, DOUBAN
}
