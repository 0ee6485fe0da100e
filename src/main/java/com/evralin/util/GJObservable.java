/*
 * An Observable kept per notification name that also records which wrapper belongs to which caller
 * object, so a caller can be unregistered by passing itself rather than the wrapper.
 */
package com.evralin.util;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
* 类说明:封装了类的观察者模式
	
*/

class GJObservable extends Observable {
	
	/*用来记录真正的Observer对象和对GJObserver对象对应的关系*/
	public Map<Object, Observer> observerMap = new HashMap<Object, Observer>();
	
	/**
	 * 改变观察的对象
	 */
	public void changeSomething() {
		// notifyObservers does nothing unless the changed flag is set, and it hands null to every
		// listener as the data.
		setChanged();
		notifyObservers();
	}
	
	/**
	 * 
	 * Description:根据真正的对象删除该对象的观察者
	 * @param realObserver
	 */
	public void deleteRealObserver(Object realObserver) {
		Observer midObserver = observerMap.remove(realObserver);
		if (midObserver != null) {
			deleteObserver(midObserver);
		}
	}
	
	/**
	 * 增加观察者.
	 * 对父类该方法进行重写
	 */
	@SuppressLint("NewApi")
	@Override
	public void addObserver(Observer o) {
		  if (o instanceof GJObserver) {
	            observerMap.put( ((GJObserver) o).getRealObserver(), o);
	      }

	      super.addObserver(o);
	}
	
}
