/*
 * Keeps an in-memory set of StoreDetailInfoBean entries for the logged-in account, each pairing a
 * product id with a server-assigned store id, in step with AccountService calls. The singleton
 * subscribes to account changes: login loads the set and logout empties it. Adds and removes go to
 * the server first and change the set only on a successful reply, then pass the reply's status and
 * message to the optional listener. After one successful load, reads come from the set, which is
 * handed out to callers directly.
 */
package com.evralin.beanManger;

import android.content.res.Resources;

import com.evralin.R;
import com.evralin.bean.StoreBriefInfoBean;
import com.evralin.bean.StoreDetailInfoBean;
import com.evralin.bean.StoreProductList;
import com.evralin.util.NotificationCenter;
import com.evralin.webservice.AccountService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.HashSet;
import java.util.Set;

public class FavouriteManager extends ManagerCenter {
	
	
	/**
	 * Created at class initialization, so the constructor's observer is registered the first time
	 * the class is used.
	 */
	private static FavouriteManager manager = new FavouriteManager();
	private AccountService service = new AccountService();
	private Set<StoreDetailInfoBean> mfavouriteSet = new HashSet<StoreDetailInfoBean>();
	/**
	 * Set only by a successful server load while logged in and cleared on logout; getFavourites
	 * uses it to choose between cache and server.
	 */
	private boolean mFavouriteListReady= false;
	private boolean mFavouriteLoading = false;
	private FavouriteManager() {
		
		NotificationCenter.defaultCenter().addObserver(FavouriteManager.this, accountChangeNotification, new NotificationCenter.NotificationListener() {
			
			@Override
			public void onReceiveNotification(Object info) {
				if(AccountManager.shareManager().isLogin()){
					// With a null listener this does nothing when the set is already loaded;
					// otherwise it fetches from the server.
					getFavourites(null);
				}else{
					cleanAllFavourites();
				}
				
			}
		});

		
	}
	static FavouriteManager shareManager(){
		return manager;
	}
	
	
	public void removeFavouriteByProductID(int productid, OnManagerFinishJobListener listener){
		try {
			// Store ids come from the local set, so a product not in it fails at once with the
			// no-favourites message and makes no server call.
			int storeid = getStoreIdByProductId(productid);
			removeFavourite(storeid, listener);
			
		}catch (Resources.NotFoundException e){
			listener.onManagerFinishJob(false, mContext.getString(R.string.error_no_favourites), null);
		}
	}
	/**
	 * A missing match is signalled by throwing, which removeFavouriteByProductID turns into a
	 * failed callback.
	 */
	private int getStoreIdByProductId(int productid) throws Resources.NotFoundException{
		for(StoreDetailInfoBean aBean : mfavouriteSet){
			if(aBean.getProductid() == productid){
				return aBean.getStoreid();
			}
		}
		throw new Resources.NotFoundException();
	}

	public void removeFavourite(final int storeid, final OnManagerFinishJobListener listener){
		service.deleteShoucang(storeid, new BaseWebservice.OnReceiveWebserviceDataListener() {
			
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				
				if(wsResult.isSuccess()){
					removeFavouriteProduct(storeid);
				}
				if(listener != null){
					listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), wsResult.getResult());
				}
			}
		});
	}
	

	private void removeFavouriteProduct(int storeid) {		
		for(StoreDetailInfoBean aBean : mfavouriteSet){
			if(aBean.getStoreid() == storeid){
				mfavouriteSet.remove(aBean);
				// Stopping right after the removal means the iterator is never advanced over the
				// changed set, which would throw ConcurrentModificationException; only the first
				// entry with this store id goes.
				break;
			}
		}
	}
	public void addFavourite(final StoreDetailInfoBean storeDetailInfoBean, final OnManagerFinishJobListener listener){
		StoreBriefInfoBean storeBriefInfo = new StoreBriefInfoBean(storeDetailInfoBean.getProductid(), storeDetailInfoBean.getProducttype(), AccountManager.shareManager().getAccount().getUsername());
		service.addShoucang(storeBriefInfo, new BaseWebservice.OnReceiveWebserviceDataListener() {
			
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				if(wsResult.isSuccess()){
					// The reply carries the new store id; the bean takes it and joins the set only
					// when it is positive, and the listener always gets a null extra.
					Integer storeid = (Integer) wsResult.getResult();
					if(storeid > 0){
						storeDetailInfoBean.setStoreid(storeid);
						mfavouriteSet.add(storeDetailInfoBean);
					}
				}
				if(listener != null){
					listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), null);
				}
				
			}
		});
		
	}
	
	public void getFavourites(final OnManagerFinishJobListener listener) {
		if(mFavouriteListReady == true){
			getFavouritesFromCache(listener);
		}else{
			getFavouritesFromWebservice(listener);
		}
	}

	private void getFavouritesFromCache(final OnManagerFinishJobListener listener) {
		if(listener != null){
			listener.onManagerFinishJob(true, null, mfavouriteSet);
		}
	}
	private void getFavouritesFromWebservice(final OnManagerFinishJobListener listener) {
		String username = AccountManager.shareManager().getAccount().getUsername();
		service.getShoucangs(username, 1, new BaseWebservice.OnReceiveWebserviceDataListener() {
			
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				// A reply that comes after logout belongs to the account that left.
				if(wsResult.isSuccess() && AccountManager.shareManager().isLogin()){
					StoreProductList storeProductList = (StoreProductList) wsResult.getResult();
					// Entries are added to what the set already holds rather than replacing it,
					// and the listener receives the set even when the reply failed.
					mfavouriteSet.addAll(storeProductList.getList());
					mFavouriteListReady = true;
				}
				if(listener != null){
					listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), mfavouriteSet);
				}				
				
			}

		});
	}

	private void cleanAllFavourites() {
		mfavouriteSet.clear();
		mFavouriteListReady = false;
	}
	
	public boolean isFavouriteReady(){
		return mFavouriteListReady;
	}
	public boolean isFavouriteLoading() {
		return mFavouriteLoading;
	}
	
	public Set<StoreDetailInfoBean> favouriteSet(){
		return mfavouriteSet;
	}
	
}
