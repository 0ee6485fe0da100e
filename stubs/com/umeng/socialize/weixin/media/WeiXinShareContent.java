// Stand-in for the Umeng social SDK: what a share to a WeChat chat would send.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
