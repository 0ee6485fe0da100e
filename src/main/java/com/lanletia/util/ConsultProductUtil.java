/*
 * Opens a RongIM customer-service chat for the logged-in user and gets the IM token first. A
 * lazily created singleton holds the token. getToken looks in memory, then in the "RongIMInfo"
 * preferences if the saved user name matches the current user, and otherwise fetches the token
 * through PythonService and saves it. connectServer gets a token and connects; on success it opens
 * the chat and sets the static isConnected flag, which openSession checks before reconnecting. The
 * constructor subscribes to account changes so that a logout disconnects and drops the token.
 */
package com.lanletia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanletia.web.PythonService;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.util.NotificationCenter;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class ConsultProductUtil {

	/**
	 * The flag is static while the token belongs to the instance; it describes the single RongIM
	 * connection.
	 */
	private static boolean isConnected = false;
	private static ConsultProductUtil instance;
	private String token;
	private static final String customerServiceId = "YOUR_CUSTOMER_SERVICE_ID";
	private static final String SP_TOKEN_KEY = "userToken";
	private static final String SP_USER_NAME_KEY = "userName";
	private static final String SP_NAME = "RongIMInfo";
	private ProductBriefInfoBean bean;

	private ConsultProductUtil() {
		listenToLoginStateChanged();
	}

	/**
	 * The instance is created on the first call. The constructor is private, so this is the only
	 * path that registers the account-change observer.
	 */
	public static ConsultProductUtil getConsultant() {

		if (instance == null) {
			instance = new ConsultProductUtil();
		}

		return instance;
	}

	/**
	 * The listener gets (true, null, token) when a token is found, and isTokenError is only passed
	 * on to the web request. With no cached token and a null context, nothing happens and the
	 * listener is never called.
	 */
	private void getToken(Context context, ManagerCenter.OnManagerFinishJobListener listener, boolean isTokenError) {
		if (!TextUtils.isEmpty(token)) {
			if (listener != null)
				listener.onManagerFinishJob(true, null, token);

		} else if (context != null) {
			SharedPreferences spPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			String userNameString = ManagerCenter.getManagerCenter().getAccountManager().getUsernameIfExisted();
			// The default "notAvail" makes the comparison fail when nothing is saved, so a fresh
			// install or cleared preferences goes to the web.
			String tokenNameString = spPreferences.getString(SP_USER_NAME_KEY, "notAvail");

			// Example: a token saved for user A while B is logged in has a different name, so B's
			// token is fetched rather than A's reused.
			if (tokenNameString.equals(userNameString)) {
				this.token = spPreferences.getString(SP_TOKEN_KEY, "");

				if (listener != null)
					listener.onManagerFinishJob(true, null, this.token);

			} else {

				getTokenFormWeb(context, isTokenError, listener);
			}
		}

	}

	private void saveToken(Context context) {
		if (!TextUtils.isEmpty(this.token)) {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// clear() leaves only the current pair, so the preferences hold at most one user's
			// token; commit() writes synchronously.
			edit.clear();
			edit.putString(SP_USER_NAME_KEY, ManagerCenter.getManagerCenter().getAccountManager().getUsernameIfExisted());
			edit.putString(SP_TOKEN_KEY, this.token);
			edit.commit();
		}
	}

	private void getTokenFormWeb(final Context context, boolean isTokenError, final ManagerCenter.OnManagerFinishJobListener listener) {
		final PythonService pythonService = new PythonService();
		String username = ManagerCenter.getManagerCenter().getAccountManager().getUsernameIfExisted();

		pythonService.getToken(username, isTokenError, new BaseWebservice.OnReceiveWebserviceDataListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				// On failure the listener still gets the token field, which is empty on this path,
				// with isSuccess false.
				if (wsResult.isSuccess()) {
					token = (String) wsResult.getResult();
					saveToken(context);
				}

				if (listener != null)
					listener.onManagerFinishJob(wsResult.isSuccess(), null, token);
			}
		});
	}

	public void connectServer(final Context context) {

		this.getToken(context, new ManagerCenter.OnManagerFinishJobListener() {

			@Override
			public void onManagerFinishJob(boolean isSuccess, String errorMessage, Object userInfo) {
				if (isSuccess) {
					doConnectToIM(context);
				} else {
					Toast.makeText(context, "连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		}, false);

	}

	private void doConnectToIM(final Context context) {
		// This uses the token field that getToken filled before the call.
		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			// A rejected token clears the saved preferences and the in-memory token, then fetches
			// a new one with isTokenError true and no listener. The user must start the chat again
			// to connect.
			public void onTokenIncorrect() {

				isConnected = false;
				SharedPreferences spPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
				spPreferences.edit().clear().apply();
				token = null;
				getToken(context, null, true);
				Toast.makeText(context, "连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String userid) {
				isConnected = true;
				RongIM.getInstance().startCustomerServiceChat(context, customerServiceId, "在线客服");
			}

			public void onError(RongIMClient.ErrorCode errorCode) {
				isConnected = false;
				Log.d("LoginActivity", "--onError" + errorCode);
			}
		});
	}

	/**
	 * If not connected, connectServer is called and the chat opens from its onSuccess callback
	 * instead of here.
	 */
	public void openSession(Context context, ProductBriefInfoBean bean) {
		this.bean = bean;

		if (isConnected) {
			RongIM.getInstance().startCustomerServiceChat(context, customerServiceId, "在线客服");
		} else {

			this.connectServer(context);
		}
	}

	/**
	 * Disconnects only while connected. The token is cleared either way, which makes the next
	 * connect reload it from preferences or the web for whoever is then logged in.
	 */
	public void disConnect() {
		if (isConnected) {
			RongIM.getInstance().disconnect(false);
			isConnected = false;
		}
		this.token = null;
	}

	private void listenToLoginStateChanged() {

		NotificationCenter.defaultCenter().addObserver(this, "accountChangeNotification", new NotificationCenter.NotificationListener() {

			@Override
			public void onReceiveNotification(Object arg0) {
				// A disconnect happens only when the notification finds no logged-in account.
				if (!ManagerCenter.getManagerCenter().getAccountManager().isLogin())
					ConsultProductUtil.this.disConnect();
			}
		});
	}

}
