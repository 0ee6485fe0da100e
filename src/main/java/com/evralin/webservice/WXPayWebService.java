package com.evralin.webservice;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.evralin.tools.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a full URL of the shop server with a GET in the background and hands the reply, parsed
 * as targetType (a WsResult), to the listener on the main thread. Used for the WeChat pay
 * parameters, which are not a named remote method. No reply, or one that can't be parsed, gives
 * a result marked "FAILED", as BaseWebservice.WebserviceTask does.
 */
public class WXPayWebService<T> extends AsyncTask<Void, Void, WsResult<T>> {
	private static final String TAG = WXPayWebService.class.getSimpleName();
	private static final int TIMEOUT = 20000;

	private String mUrl;
	private TypeToken<?> mTargetType;
	private BaseWebservice.OnReceiveWebserviceDataListener mListener;

	public WXPayWebService(String url, TypeToken<?> targetType,
			BaseWebservice.OnReceiveWebserviceDataListener listener) {
		mUrl = url;
		mTargetType = targetType;
		mListener = listener;
	}

	@Override
	protected WsResult<T> doInBackground(Void... params) {
		Object parsed = JsonUtils.fromJson(readUrl(mUrl), mTargetType);
		if (parsed instanceof WsResult) {
			return (WsResult<T>) parsed;
		}
		WsResult<T> failed = new WsResult<T>();
		failed.setState("FAILED");
		return failed;
	}

	@Override
	protected void onPostExecute(WsResult<T> result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onReceiveFromWebservice(result);
		}
	}

	// The reply body as UTF-8 text, or null when the request fails.
	private String readUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
