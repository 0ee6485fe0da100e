/*
 * Runs named remote calls on an AsyncTask and passes each result to a listener on the UI thread. A
 * subclass builds a parameter map and a TypeToken, then executes a WebserviceTask. The task's
 * background step sends them, with the shared config, through DefaultWebserviceHelper.
 */
package com.evralin.webservice;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.evralin.global.WebConfigs;

import java.util.HashMap;

public class BaseWebservice {
	/**
	 * Static and shared by all instances; each constructor writes host, port and key into it
	 * again.
	 */
	private static WebConfigs webConfigs;
	protected DefaultWebserviceHelper wsHelper = new DefaultWebserviceHelper();

	public BaseWebservice() {

		if (webConfigs == null) {
			webConfigs = new WebConfigs();
		}

		onInitWebConfigs(webConfigs);
	}

	private void onInitWebConfigs(WebConfigs webConfigs) {
		webConfigs.setWebService(System.getProperty("shop.host", "shop.example"));
		webConfigs.setPort(System.getProperty("shop.port", "80"));
		webConfigs.setService("fkl");
		webConfigs.setAPIKey("YOUR_API_KEY");
		webConfigs.setVersionName("1.0.0");
	}

	// /////其他工具类方法/////////////////

	protected WebConfigs getWebConfigs() {
		return webConfigs;
	}

	// 定义一个网络请求任务
	public class WebserviceTask<T> extends AsyncTask<Void, Void, Void> {
		private WsResult<T> wsResult;
		private OnReceiveWebserviceDataListener mlistener;
		HashMap<String, Object> mParamMap;
		TypeToken<?> mTargetType;
		String mMethodName;

		// 初始化请求参数
		public WebserviceTask(OnReceiveWebserviceDataListener Listener,
				HashMap<String, Object> paramMap,
				TypeToken<?> targetType, String methodName) {
			mlistener = Listener;
			mParamMap = paramMap;
			this.mTargetType = targetType;
			mMethodName = methodName;
		}

		// 发送异步请求
		@Override
		protected Void doInBackground(Void... params) {
			wsResult = getWsResult(mParamMap, mTargetType, mMethodName);
			return null;
		}

		// 请求完成后的接口回调方法，用于通知引用类请求完毕
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mlistener != null) {
				mlistener.onReceiveFromWebservice(wsResult);
			}
		}
	}

	// 实际请求
	private <T> WsResult<T> getWsResult(HashMap<String, Object> paramMap,
			TypeToken<?> targetType, String methodName) {
		WsResultTemp wsResultTemp = wsHelper.invokeWsMethod(getWebConfigs(),
				methodName, paramMap, targetType);

		WsResult<T> wsResult;
		if (wsResultTemp.isSuccess()) {
			// Unchecked cast, so the task's T must match the type inside the TypeToken.
			wsResult = (WsResult<T>) wsResultTemp.getResult();
		} else {
			wsResult = new WsResult<T>();
			wsResult.setState("FAILED");
		}
		return wsResult;
	}

	// 返回调用者的方法名，作为接口方法名使用
	protected String getMethodName() {
		// Frame 0 is this method and frame 1 its caller, so a call from getSlides yields
		// "getSlides", which becomes the remote method name.
		return new Throwable().getStackTrace()[1].getMethodName();
	}

	// ///回调接口///////////////////////////
	public interface OnReceiveWebserviceDataListener {
		void onReceiveFromWebservice(WsResult<?> result);
	}
}
