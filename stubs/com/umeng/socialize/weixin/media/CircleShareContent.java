// Stand-in for the Umeng social SDK: what a share to WeChat Moments would send.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
