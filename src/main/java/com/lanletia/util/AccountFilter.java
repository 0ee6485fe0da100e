/*
 * Static checks for registration input: a password is matched against a regex, and the repeated
 * entry must equal the first.
 */
package com.lanletia.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountFilter {
	/**
	 * 校验密码格式；format为空时使用默认规则：6-16位字母或数字
	 */
	public static boolean isLegalPasword(String psw, String format) {
		if (TextUtils.isEmpty(psw))
			return false;
		if (TextUtils.isEmpty(format))
			format = "^[A-Za-z0-9]{6,16}$";
		Pattern pattern = Pattern.compile(format);
		Matcher m = pattern.matcher(psw);
		// matches() tests the whole string, so under the default rule "abc12" (5 chars) fails and
		// "abc123" passes.
		if (m.matches())
			return true;
		else
			return false;
	}

	/**
	 * 判断两个字符串是否相同(用于注册时两次密码的比较)
	 */
	public static boolean isTwoStringEquals(String psw, String ensurePsw) {
		// An empty first password fails even when the second is also empty.
		if (TextUtils.isEmpty(psw))
			return false;

		return psw.equals(ensurePsw);
	}

}
