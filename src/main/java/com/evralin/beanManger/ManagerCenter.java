/*
 * Base class and access point for the manager singletons, holding one Context shared by every
 * subclass. setContext stores it and then calls several static accessors so those classes
 * initialize, which for MarketManager starts its first web requests.
 */
package com.evralin.beanManger;

import android.app.Activity;
import android.content.Context;

import com.evralin.bean.AboutUrls;
import com.evralin.bean.Payments;

public class ManagerCenter  {
	
	private static ManagerCenter center;
	/**
	 * Static, so the context set once serves every subclass; FavouriteManager reads strings from
	 * it.
	 */
	protected static Context mContext;
	
	
	/**
	 * Callback the managers use: a success flag, the server message, and a payload in extra whose
	 * type depends on the call.
	 */
	public static interface OnManagerFinishJobListener {
		String DefaultErrorMessage = "unknow error";
		void onManagerFinishJob(boolean success, String errorMessage , Object extra);
	}

	protected ManagerCenter(){}
	public static ManagerCenter getManagerCenter(){
		if(center == null){
			center = new ManagerCenter();
		}
		return center;
	}
	
	public static final String CatalogReadyNotification = "CatalogReadyNotification";
	public static final String WorkDayReadyNotification = "WorkDayReadyNotification";
	public static final String ordersSetChangedNotification = "ordersSetChangedNotification";
	public static final String accountChangeNotification = "accountChangeNotification";
	public static final String contactsChangeNotification = "contactsChangeNotification";
	public static final String RefreshNotification = "RefreshNotification";
	
	public static final String  buyCartChangedNotification = "buyCartChangedNotification";
	
	public void setContext(Context context){
		mContext = context;
		
		// initialize other manger 
		AccountManager.shareManager();
		// FavouriteManager is not touched here, so its account observer is registered only when
		// that class is first used.
		ContactManager.shareManager();
		MarketManager.lanletia();
		OrderManager.shareManager();
		Payments.sharePayments();
		AboutUrls.shareAboutUrls();

	}	
	public AccountManager getAccountManager(){
		return AccountManager.shareManager();
	}
	public ContactManager getContactManager(){
		return ContactManager.shareManager();
	}
	public FavouriteManager getFavouriteManager(){
		return FavouriteManager.shareManager();
	}
	public OrderManager getOrderManager(){
		return OrderManager.shareManager();
	}
	public MarketManager getMarketManager(){
		return MarketManager.lanletia();
	}
	
	public static interface PayOrders {
		void pay(Activity activity, String ordersid);
	}
	
	
	
}
