// Stand-in for the RongCloud IM client: the connect callback and its error codes.
package io.rong.imlib;

public class RongIMClient {

	public enum ErrorCode {
		/** There is no chat server to reach. */
		SERVICE_UNAVAILABLE
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userid);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}
}
