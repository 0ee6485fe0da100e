/*
 * Caches shop-wide data from ShoppingService (the product type tree, promotion types with their
 * promotions, the workday and notices) and passes other product queries through to the listener.
 * The eager singleton starts the catalog and workday requests in its constructor; their replies
 * fill the fields and post ready notifications through NotificationCenter. The catalog and
 * promotion type lists are refilled in place, so references handed out earlier see new contents.
 * Cached lookups answer from memory once loaded and otherwise go to the server.
 */
package com.evralin.beanManger;

import com.evralin.bean.BrandBean;
import com.evralin.bean.NoticeBean;
import com.evralin.bean.ProductList;
import com.evralin.bean.ProductTypeBean;
import com.evralin.bean.PromotionType;
import com.evralin.bean.Workday;
import com.evralin.util.NotificationCenter;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.ShoppingService;
import com.evralin.webservice.WsResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MarketManager extends ManagerCenter {
	/**
	 * Built at class initialization, which fires the first catalog and workday requests.
	 */
	private static final MarketManager superMarket = new MarketManager();
	private ShoppingService service = new ShoppingService();
	private List<ProductTypeBean> mCatalog = new ArrayList<ProductTypeBean>();
	private List<PromotionType> promotionTypeList = new ArrayList<PromotionType>();
	private NoticeBean noticeBean;
	private List<NoticeBean> noticeList;
	private ProductList productlist;
	private boolean mCatalogReady = false;
	private boolean mWorkDayReady = false;
	/**
	 * Field initializers run before the constructor, so this default exists at once; only a
	 * non-empty successful workday reply replaces it.
	 */
	private Workday workday = new Workday("23:00:00", "08:00:00", "", getWeekday());
	
	private MarketManager() {
		getAllCatalogAtOnce();
		getWorkDayAtOnce();
	}
	
	static MarketManager lanletia(){
		return superMarket;
	}
    
    
    /**
     * Does nothing once everything is loaded; otherwise refetches and posts RefreshNotification
     * immediately, before those replies arrive.
     */
    public void refreshAll(){
    	if(isDataReady() == false){
    		getAllCatalogAtOnce();
    		getWorkDayAtOnce();
    		NotificationCenter.defaultCenter().postNotification(RefreshNotification);
    	}
    }
	private boolean isDataReady() {
    	// noticeBean is set only by getNoticeFromWebservice, so until getNotice has succeeded this
    	// stays false and refreshAll always refetches.
    	return mCatalogReady && mWorkDayReady && noticeBean != null;
	}




	public void getAllCatalogAtOnce(){		
		ShoppingService service = new ShoppingService();
		service.getCatalog(new BaseWebservice.OnReceiveWebserviceDataListener() {
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				List<ProductTypeBean> productTypeList = (List<ProductTypeBean>) wsResult.getResult();
				// The success flag is not checked: any non-null list replaces the catalog, while a
				// null result keeps the old catalog and ready flag.
				if(productTypeList != null){
					// Clearing and refilling keeps the same list object, so callers holding
					// getCatalog(-1) see the update.
					mCatalog.clear();
					mCatalog.addAll(productTypeList);
					mCatalogReady = true;
					NotificationCenter.defaultCenter().postNotification(CatalogReadyNotification);
				}
			}
		});
	}
	public List<ProductTypeBean> getCatalog(int parentTypeID){
		// -1 returns the whole top-level list; any other id returns that node's children, or null
		// when the id is absent or the node has no children.
		if(parentTypeID == -1){
			return mCatalog;
		}else{
			return searchCatalog(parentTypeID);
		}
	}
	private List<ProductTypeBean> searchCatalog(int parentTypeID) {
		for(ProductTypeBean aTypeBean : mCatalog){
			List<ProductTypeBean>  result = searchCatalog(parentTypeID, aTypeBean);
			if(result != null){
				return result;
			}
		}
		return null;
	}
	/**
	 * Depth-first, node before children; the first matching typeid ends the search. Example: tree
	 * A(1) -> B(2) -> C(3): searching 2 returns [C], searching 3 returns null because C has no
	 * children.
	 */
	private List<ProductTypeBean> searchCatalog(int parentTypeID, ProductTypeBean sourceTypeBean) {
		if(sourceTypeBean.getTypeid() == parentTypeID){
			return (sourceTypeBean.getChildren().isEmpty()) ? null: sourceTypeBean.getChildren();
		}else{
			for(ProductTypeBean aTypeBean : sourceTypeBean.getChildren()){
				List<ProductTypeBean>  result = searchCatalog(parentTypeID, aTypeBean);
				if(result != null) {
					return result;
				}
			}
			return null;
		}
	}

	public List<PromotionType> getPromotionTypeList() {
		return promotionTypeList;
	}
	public void getPromotionType(final OnManagerFinishJobListener listener) {
		ShoppingService service = new ShoppingService();
		service.getPromotionType(new BaseWebservice.OnReceiveWebserviceDataListener() {
			
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				if(wsResult.isSuccess()){
					promotionTypeList.clear();
					promotionTypeList.addAll((List<PromotionType>) wsResult.getResult());
				}
				// An empty list is reported as failure even after a successful request; otherwise
				// the reply's own status is passed, and extra is always null, so data is read
				// through getPromotionTypeList.
				if(promotionTypeList.size() == 0){
					listener.onManagerFinishJob(false, wsResult.getMsg(), null);
				}else{
					listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), null);
				}
			}


		});
	}




	public void getProductBriefInfos(boolean isByTypeid, String typeidOrName, int pageNum, String orderColumn, boolean isOrderAsc, List<Integer> brandIds, final OnManagerFinishJobListener listerner) {
		// Example: (true, "12") searches type 12 with an empty name; (false, "abc") searches type
		// -1 with name "abc". Non-numeric text with true throws NumberFormatException.
		if(isByTypeid == true){
			int id = Integer.parseInt(typeidOrName);
			searchProducts(id, "", pageNum, orderColumn, isOrderAsc,brandIds, listerner);
		}else{
			searchProducts(-1, typeidOrName, pageNum, orderColumn, isOrderAsc,brandIds, listerner);
		}
	}
	
	public void searchProducts(final int typeid, final String name,final int pageNum, String orderColumn, boolean isOrderAsc,List<Integer> brandids, final OnManagerFinishJobListener listener) {
		service.searchProducts(typeid, name, pageNum, orderColumn, isOrderAsc,6,brandids, new BaseWebservice.OnReceiveWebserviceDataListener() {
			
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {

				// The listener is called only for successful replies, which are also kept in
				// productlist; a failed reply leaves both untouched.
				if(wsResult.isSuccess()){
					
			        productlist = (ProductList) wsResult.getResult();
					listener.onManagerFinishJob(true, wsResult.getMsg(), wsResult.getResult());
				}
			}
			
		});
		
	}

	public ProductList getProductlist() {
		return productlist;
	}
	
	public void setProductlist(ProductList productlist) {
		this.productlist = productlist;
	}
	public void getPromotionsByType(final int promotionTypeID, final OnManagerFinishJobListener listener) {
		final PromotionType promotionType = findPromotionType(promotionTypeID);
		// The request is skipped only when the type is known and already has promotions; extra is
		// null either way, since the data lives on the PromotionType.
		if(promotionType == null || promotionType.getPromotionList().size() == 0){
			getPromotionsByTypeFromWebservice(promotionTypeID, promotionType, listener);
		}else{
			listener.onManagerFinishJob(true, null, null);
		}
		
	}

	private void getPromotionsByTypeFromWebservice(final int promotionTypeID, final PromotionType promotionType, final OnManagerFinishJobListener listener) {
		service.getPromotionsByType(promotionTypeID, new BaseWebservice.OnReceiveWebserviceDataListener() {

			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				// Promotions of a type missing from promotionTypeList have no place to go.
				if(wsResult.isSuccess() && promotionType != null){
					// Appends to the list owned by the PromotionType inside promotionTypeList, so
					// getPromotionTypeList shows the new promotions.
					promotionType.getPromotionList().addAll((List) wsResult.getResult());
				}
				listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), null);
			}
			
		});
	}
	private PromotionType findPromotionType(int promotionTypeID) {
		PromotionType promotionType = null;
		for(PromotionType atype : promotionTypeList){
			if(atype.getId() == promotionTypeID){
				promotionType = atype;
				break;
			}
		}
		return promotionType;
	}
	public boolean isCatalogReady() {
		return mCatalogReady;
	}
	public void getRecommend(Integer maxCount, final OnManagerFinishJobListener listener) {
		service.getRecommend(maxCount, new BaseWebservice.OnReceiveWebserviceDataListener() {
			
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				// Plain pass-through: the reply's status, message and result go straight to a
				// listener that must not be null.
				listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), wsResult.getResult());
				
			}

		});
	}
	public void getProductByBarCode(String barcode, final OnManagerFinishJobListener listener) {
		service.getProductByBarCode(barcode, new BaseWebservice.OnReceiveWebserviceDataListener() {
			
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				
				listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), wsResult.getResult());
			}
		});
	}
	public void getProductAllInfo(Integer productid, final OnManagerFinishJobListener listener){
		service.getProductAllInfo(productid, new BaseWebservice.OnReceiveWebserviceDataListener() {

			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
			
				listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), wsResult.getResult());
				
			}
			
		});
	}
	private void getWorkDayAtOnce() {
		
		int weekday = getWeekday();
		ShoppingService service = new ShoppingService();
		service.getWorkDay(weekday, new BaseWebservice.OnReceiveWebserviceDataListener() {

			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				if(wsResult.isSuccess()){
					@SuppressWarnings("unchecked")
					List<Workday> list = (List<Workday> )wsResult.getResult();
					// An empty or failed reply keeps the earlier workday and leaves mWorkDayReady
					// false.
					if(list.size() > 0){
						workday = list.get(0);         
						NotificationCenter.defaultCenter().postNotification(WorkDayReadyNotification);
						mWorkDayReady = true;
					}	
				}
			}
		});
		
	}


	private int getWeekday() {
		Calendar cal = Calendar.getInstance();
		// Calendar counts Sunday=1 to Saturday=7; subtracting 1 and mapping 0 to 7 gives Monday=1
		// to Sunday=7. Example: Sunday 1 -> 0 -> 7; Thursday 5 -> 4.
		int weekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if( weekday == 0){
			weekday = 7;
		}
		return weekday;
	}
	
	public Workday getWorkday(){
		return workday;
	}
	
	public void getHomePromotionProducts(Integer promotionid, final OnManagerFinishJobListener listener){
		 

		service.getPromotionProducts(promotionid, new BaseWebservice.OnReceiveWebserviceDataListener() {
			
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				
				if(listener != null){
					// Success is passed as true for every reply, failed ones included.
					listener.onManagerFinishJob(true, wsResult.getMsg(), wsResult.getResult());
				}
				
			}
			
		});
	}
	public void getSliderProducts(Integer promotionid, final OnManagerFinishJobListener listener){
	

		service.getProductsOfPromotion(promotionid, new BaseWebservice.OnReceiveWebserviceDataListener() {

			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				if(listener != null){
					// As above, success is reported as true whatever the reply says.
					listener.onManagerFinishJob(true, wsResult.getMsg(), wsResult.getResult());
				}
			}
		});
	}
	/**
	 * 获得最新的通知
	 * @param listener 回调对象  返回 NoticeBean
	 */
	@Deprecated
	public void getNotice(final OnManagerFinishJobListener listener){
		if(noticeBean != null){
			// Cached notice goes back with an empty message and no server call.
			listener.onManagerFinishJob(true, "", noticeBean);
		}else{
			getNoticeFromWebservice(listener);
		}
	}

	private void getNoticeFromWebservice(
			final OnManagerFinishJobListener listener) {
		service.getNotice(new BaseWebservice.OnReceiveWebserviceDataListener() {
			
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				// A failed reply leaves noticeBean null, so the next getNotice retries the server.
				if(wsResult.isSuccess()){
					noticeBean = (NoticeBean) wsResult.getResult();
				}
				if(listener != null) {
					listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), wsResult.getResult());
				}
				
			}
		});
		
	}
	public void getNotices(final OnManagerFinishJobListener listener) {
		// Same caching as getNotice: the first successful list is kept and reused.
		if(noticeList != null){
			listener.onManagerFinishJob(true, "", noticeList);
		}else{
			getNoticesFromWeb(listener);
		}		
	}
	private void getNoticesFromWeb(final OnManagerFinishJobListener listener) {
		service.getNotices(new BaseWebservice.OnReceiveWebserviceDataListener() {
			
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				if(wsResult.isSuccess()){
					noticeList = (List<NoticeBean>) wsResult.getResult();
				}
				if(listener != null) {
					listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), wsResult.getResult());
				}
				
			}
		});
		
	}
	
	public void getBrandNames(int typeid, final OnManagerFinishJobListener listener){
		service.getBrands(typeid, new BaseWebservice.OnReceiveWebserviceDataListener() {
			
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				// On failure the listener gets an empty list instead of the reply's result.
				List<BrandBean> list = new ArrayList<BrandBean>();
				if(wsResult.isSuccess()){
					list = (List<BrandBean>) wsResult.getResult();
				}
				if(listener != null){
					listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), list);
				}
			}
		});
	}
	
}
