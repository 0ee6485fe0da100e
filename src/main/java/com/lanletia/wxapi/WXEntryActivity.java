package com.lanletia.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Empty subclass; all behavior is inherited from the Umeng social library's WXCallbackActivity.
 */
public class WXEntryActivity extends WXCallbackActivity {

}
