// Stand-in for the Tencent Bugly SDK: crashes are not reported anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean debug) {
	}
}
