/*
 * Wraps a listener callback as a java.util.Observer and carries the caller object it was
 * registered for, which GJObservable uses as the key when removing it.
 */
package com.evralin.util;

import java.util.Observable;
import java.util.Observer;

/**
* 类说明:封装了Observer
*通过该类在GJObservable可以获取到真实的observer对象
	
*/


/*尽量在Activity内调用该类.如果在handler之类的地方调用常常发生异常*/
class GJObserver implements Observer {

	private NotificationCenter.NotificationListener mListener;
	/*真实的Observer类*/
	private Object mRealObserver;

	public Object getRealObserver() {
		return mRealObserver;
	}
	
	public GJObserver(Object realObserver, NotificationCenter.NotificationListener listener) {

		mListener = listener;
		this.mRealObserver = realObserver;
	}
	
	/*观察者处理的方法*/
	@Override
	public void update(Observable observable, Object data) {

		// With a null listener, updates do nothing.
		if (mListener != null) {
			mListener.onReceiveNotification(data);
		}
	}

}
