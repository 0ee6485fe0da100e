// Stand-in for Baidu Frontia: the set-up call the app makes at start; nothing needs setting up here.
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

	public static void initFrontiaApplication(Context context) {
	}
}
