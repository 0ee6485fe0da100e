// Stand-in for the Umeng feedback SDK: there is no feedback service, so there are no replies to sync
// and no feedback screen opens.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
	}
}
