/*
 * Screen that lists product sets as a tree. It reads the set type from the launching intent and
 * fetches either the first top-level group of that type or a given category's children, showing
 * them with large images. Tapping a branch opens another instance of this screen for that node;
 * tapping a leaf opens a web page or a product search. The isTop flag, taken from the intent and
 * cleared by the first fetch, decides whether an id goes out as a top id or as a parent id.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zennomex.R;
import com.zennomex.activity.productlist.ProductListActivity;
import com.zennomex.activity.productlist.SearchEngineFactory;
import com.zennomex.adapter.LargeImgAndTextListAdapter;
import com.zennomex.web.ProductSetBean;
import com.zennomex.web.PythonService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralin.view.NavigationBar;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.List;

public class ProductSetList extends Activity {

	/**
	 * Each constant pairs the value matched against the intent and sent to the server with a
	 * navigation title. TypeCategory's title is empty because that screen takes its title from the
	 * intent instead.
	 */
	public enum ProductSetTypeEnum {
		TypeLazy("LAZY","懒人专区"), TypeGeneral("GENERAL","疯狂领"), TypeHoliday("FESTIVAL","节日专区"), TypeCategory("TYPE",""), TypePromotion("PROMOTION","促销卖场");

		String typeValue;
		String naviTitle;
		private ProductSetTypeEnum(String value,String title) {
			this.typeValue = value;
			this.naviTitle = title;
		}

		/**
		 * Linear scan over the constants. An unknown or null value matches nothing and falls back
		 * to TypeGeneral, so getData never gets null.
		 */
		public static ProductSetTypeEnum getTypeByValue(String value) {
			for (ProductSetTypeEnum pste : values()) {
				if (pste.typeValue.equals(value)) {
					return pste;
				}
			}
			return ProductSetTypeEnum.TypeGeneral;
		}
	}

	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_GROUP_ID="groupid";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_IS_TOP = "isTop";
	PullToRefreshListView productSetList;
	NavigationBar navigationBar;

	/**
	 * Set on the first successful fetch to the returned list itself and shared with the adapter.
	 * Later fetches refill this same list rather than replace it.
	 */
	List<ProductSetBean> productSets;

	/**
	 * True while the next getSubSet call should send its id as a top id; the first getSubSet call
	 * clears it.
	 */
	boolean isTop=true;
	ProductSetTypeEnum setType;
	LargeImgAndTextListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.large_img_list);
		initComponents();
		getData();
	}

	/**
	 * init the Component
	 */
	private void initComponents() {
		productSetList = (PullToRefreshListView) this.findViewById(R.id.productListView);
		navigationBar = (NavigationBar) this.findViewById(R.id.navigationBar);
		setListView();
	}

	private void getData() {
		String typevale = getIntent().getStringExtra(EXTRA_TYPE);
		isTop=getIntent().getBooleanExtra(EXTRA_IS_TOP, true);
		setType = ProductSetTypeEnum.getTypeByValue(typevale);

		String title=setType.naviTitle;
		if(setType ==ProductSetTypeEnum.TypeCategory){
			title=getIntent().getStringExtra(EXTRA_TITLE);
			// A missing group id defaults to 0, which is still passed to getSubSet.
			int idLong=getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
			getSubSet(idLong);
		}else{ 
			getProductSets();
		}
		navigationBar.setTitle(title);		
	}

	/**
	 * Disable pull-to-refresh and handle clicks on the list items
	 */
	private void setListView() {
		stopRefreshable();
		productSetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				ProductSetBean bean = (ProductSetBean) arg0.getAdapter().getItem(arg2);
				if(bean.isleaf()){
					handleLeafSet(bean);
				}else{
					openNewSameActivity(bean);
				}

			}

			// The child screen gets the current isTop, which is already false once this screen's
			// first fetch has started, so the child sends the tapped id as a parent id. For
			// example, tapping a node with id 12 makes the child call getActivities(null, 12).
			private void openNewSameActivity(ProductSetBean bean) {
				Intent intent=new Intent(ProductSetList.this, ProductSetList.class);
				intent.putExtra(EXTRA_GROUP_ID, bean.getId());
				intent.putExtra(EXTRA_IS_TOP, isTop);
				intent.putExtra(EXTRA_TITLE, bean.getName()); 
				intent.putExtra(EXTRA_TYPE, ProductSetTypeEnum.TypeCategory.typeValue);
				ProductSetList.this.startActivity(intent);
			}

			private void handleLeafSet(ProductSetBean bean) {

				if(bean.islink()){
					Intent intent=new Intent(ProductSetList.this, CommonWebView.class);
					intent.putExtra(CommonWebView.extra_url, bean.getHtmlLink());
					intent.putExtra(CommonWebView.extra_title, bean.getName());
					ProductSetList.this.startActivity(intent);
				}else{
					Intent intent=new Intent(ProductSetList.this,ProductListActivity.class);
					intent.putExtra("engineType", SearchEngineFactory.SEARCH_BY_ACTIVITY);
					intent.putExtra("typeId",bean.getId());
					intent.putExtra("typeName",bean.getName());
					ProductSetList.this.startActivity(intent);
				}


			}
		});
	}

	private void stopRefreshable() {
		productSetList.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * Fetches the groups for this type and drills into the first one only. A failed or empty
	 * reply, or a null first item, leaves the list without an adapter.
	 */
	private void getProductSets() {

		navigationBar.setLoading(true);
		new PythonService().getActivityGroups(setType.typeValue, new BaseWebservice.OnReceiveWebserviceDataListener() {
			@Override
			public void onReceiveFromWebservice(WsResult<?> result) {
				navigationBar.setLoading(false);
				if (result.isSuccess()) {
				    List<ProductSetBean> beans= (List<ProductSetBean>) result.getResult();
				    if(beans!=null && beans.size()>0){
				    	ProductSetBean psb=beans.get(0);
				    	if(psb!=null)
				    		getSubSet(psb.getId());
				    
				    }
				    
				}
			}
		});

	}

	/**
	 * The first result creates the adapter. Later results are copied into the same list so the
	 * adapter keeps its reference, and a null later result leaves the current items shown. If the
	 * first result is null, productSets stays null and the next result takes this branch again.
	 */
	private void handleSucessResult(WsResult<?> wsResult) {
	
		if(productSets==null){
			productSets = ((List<ProductSetBean>) wsResult.getResult());
			initAdapter();
			productSetList.setAdapter(adapter);
		}else{
			List<ProductSetBean> results=(List<ProductSetBean>) wsResult.getResult();
			if(results!=null){
				productSets.clear();
				productSets.addAll(results);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void initAdapter() {

		// Category screens pass an extra 1.0f argument to the adapter; other types use the shorter
		// constructor.
		if (setType == ProductSetTypeEnum.TypeCategory) {
			adapter = new LargeImgAndTextListAdapter(this, productSets, 1.0f);
		} else {
			adapter = new LargeImgAndTextListAdapter(this, productSets);
		}
	}

	/**
	 * Example: on a GENERAL screen opened with isTop true, the first group's id 7 is sent as
	 * getActivities(7, null) and isTop turns false, so any later call sends its id as a parent id.
	 */
	private void getSubSet(Integer id){
		navigationBar.setLoading(true);
		
		Integer idTop=null;
		Integer idParent=null;
		if(isTop){
			idTop=id;
			isTop=false;
		}else{
			idParent=id;
		}
		
		new PythonService().getActivities(idTop,idParent ,new BaseWebservice.OnReceiveWebserviceDataListener() {
			@Override
			public void onReceiveFromWebservice(WsResult<?> result) {
				navigationBar.setLoading(false);
				if (result.isSuccess()) {
				     handleSucessResult(result);
				}
			}
		});
	}
}
