// Stand-in for the Umeng social SDK: Sina Weibo single sign-on (nobody signs in).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
