// Stand-in for the iFlytek speech SDK: its start-up call; there is no speech service to reach.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility utility;

	private SpeechUtility() {
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null)
			utility = new SpeechUtility();
		return utility;
	}
}
