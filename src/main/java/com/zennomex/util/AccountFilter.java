/*
 * Static password checks: a regex match with a default pattern, and a confirm-field equality test.
 */
package com.zennomex.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 密码筛查工具类
 *
 */
public class AccountFilter {
	/**
	 * 判断密码是否符合规范
	 * @param etPassword
	 * @param regx 密码格式, 为空时使用默认格式
	 * @return
	 */
	public static boolean isLegalPasword(String etPassword, String regx) {
		boolean isLegal = false;
		if (TextUtils.isEmpty(etPassword))
			return false;
		if (TextUtils.isEmpty(regx)) {
			// Default allows 6 to 16 letters or digits: "abc123" passes, "abc12" fails.
			regx = "^[A-Za-z0-9]{6,16}$";
		}
		Pattern p = Pattern.compile(regx);
		Matcher m = p.matcher(etPassword);
		isLegal = m.matches();
		return isLegal;
	}
	/**
	 * 两个密码是否相同
	 * @param string1
	 * @param string2
	 * @return
	 */

	public static boolean isTwoStringEquals(String string1, String string2) {
		// Two empty strings still count as unequal.
		if (TextUtils.isEmpty(string1))
			return false;
		return string1.equals(string2);
	}

}
