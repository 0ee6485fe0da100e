// Stand-in for the RongCloud IM kit: there is no chat server, nothing goes over the network. connect
// answers on the main thread: an empty token is reported as incorrect, any other connect fails with
// SERVICE_UNAVAILABLE, so no customer-service chat is opened.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;

public class RongIM {

	private static final RongIM instance = new RongIM();

	private RongIM() {
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback) {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (TextUtils.isEmpty(token))
						callback.onTokenIncorrect();
					else
						callback.onError(RongIMClient.ErrorCode.SERVICE_UNAVAILABLE);
				}
			});
		}
		return instance;
	}

	/** Never connected, so there is no chat to open: does nothing. */
	public void startCustomerServiceChat(Context context, String customerServiceId, String title) {
	}

	public void disconnect(boolean receivePush) {
	}
}
