/*
 * Process-wide event hub: callers register a listener under a name, posting that name runs each
 * listener registered for it, and removal takes the caller object. Each name gets its own
 * GJObservable on first registration, and every registration is wrapped in a new GJObserver so it
 * can later be found by its caller. Listeners stay registered until removeObserver is called.
 */
package com.evralin.util;

import java.util.HashMap;
import java.util.Map;

/**
* 类说明:用来统一管理观察者模式.也可以作为在Activity或者Fragment中跳转的一个解耦组件
* 如果Activity或者Fragment的生命周期太短.那么强烈建议不要在onCreate中加入观察者,建议在onResume中加入观察者
* 在Activity退出前,请销毁所有已注册的观察者
	
*/

public class NotificationCenter {
	private static NotificationCenter center = new NotificationCenter();
	/* 用来记录通知名称和对象GJobservable的映射关系*/
	private Map<String, GJObservable> observableMap = new HashMap<String, GJObservable>();

	public static NotificationCenter defaultCenter() {
		return center;
	}

	/**
	 * 如果只需要监听其中的几个notification可以多次调用这个方法
	 * @param observer 
	 * @param notificationName 监听的事件名称
	 * @param listener 回调函数
	 */
	public void addObserver(Object observer, String notificationName,
			NotificationListener listener) {
		GJObservable observableObj = observableMap.get(notificationName);
		if (observableObj == null) {
			observableObj = new GJObservable();
			observableMap.put(notificationName, observableObj);
		}
		GJObserver midObserver = new GJObserver(observer, listener);
		observableObj.addObserver(midObserver);
	}
	
	
	/**
	 * Scans every name, so one call drops the caller from all notifications it joined.
	 */
	public void removeObserver(Object observer){
		for (GJObservable item: observableMap.values())
			item.deleteRealObserver(observer);
	}
	
	/**
	 * <p>发送通知
	 * @param notificationName
	 */
	public void postNotification(String notificationName) {
		// Posting a name nobody registered for is ignored; listeners receive null as the
		// notification.
		GJObservable observableObj = observableMap.get(notificationName);
		if (observableObj != null) {
			observableObj.changeSomething();
		}
	}
	
	public interface NotificationListener {
		void onReceiveNotification(Object notification);
	}

	
}
