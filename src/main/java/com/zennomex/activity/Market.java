/*
 * Shows one level of the product category tree held by MarketManager, reusing itself for each
 * deeper level. Without a "typeId" extra it shows the top level (-1) and also shows a refresh text
 * view; with one it shows that category's children and a back button. Tapping a category that has
 * children starts another Market for it, while tapping a leaf starts ProductListActivity searching
 * by type. If the catalog isn't loaded yet, a one-shot observer refreshes the list when
 * "CatalogReadyNotification" arrives.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.activity.productlist.ProductListActivity;
import com.zennomex.activity.productlist.SearchEngineFactory;
import com.zennomex.adapter.MarketCatalogListAdapter;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.ProductTypeBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.beanManger.MarketManager;
import com.evralin.util.NotificationCenter;
import com.evralin.view.NavigationBar;

/**
 * <p>
 * 疯物
 * 
 */

public class Market extends Activity {

	private ListView lvTopCatalog;
	
	private NavigationBar navigationBar;
	
	/**
	 * -1 means the top level, and it is also the default when the intent has no "typeId".
	 */
	private int parentTypeID = -1;
	
	private MarketCatalogListAdapter adapter;
	
	private MarketManager manager = ManagerCenter.getManagerCenter().
			getMarketManager();
	
	/**
	 * The same key carries the category id both to nested Market screens and to
	 * ProductListActivity.
	 */
	private static final String parentTypeIDKey = "typeId";
	
	private TextView textView;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("product category");
		MobclickAgent.onResume(this);
		 getParent();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("product category");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market);
		getParentTypeID();
		initComponents();
	}

	private void getParentTypeID() {
		parentTypeID = getIntent().getIntExtra(parentTypeIDKey, -1);
	}

	private void initComponents() {
		lvTopCatalog = (ListView) findViewById(R.id.lv_market_top_catalog);
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		textView = (TextView) findViewById(R.id.tv_sx);
		// Only nested levels, which are opened with a typeId, get the back-style left button.
		if(getIntent().hasExtra(parentTypeIDKey)) {
		    navigationBar.setLeftButtonBackground(R.drawable.back);
		}
		listenToCatalogReadyEvent();
		initCatalogListView();
	}
	
	/**
	 * 初始化目录listview
	 */
	private void initCatalogListView() {
		// Builds the adapter from manager.getCatalog for this level. An empty top level sets
		// MyApplication.flag, which Main.onDestroy clears.
		adapter = new MarketCatalogListAdapter(this, manager.getCatalog(parentTypeID));
		if(adapter.getCount() == 0 && parentTypeID == -1) {
			MyApplication.flag = true;//顶级目录为空时设置标志
		}
		if (parentTypeID == -1) {
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
		lvTopCatalog.setAdapter(adapter);
		lvTopCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProductTypeBean bean = (ProductTypeBean)
						parent.getItemAtPosition(position);
				// A category with null or empty children counts as a leaf and opens the product
				// list; any other category drills down one more level.
				if(bean.getChildren() == null || 
						bean.getChildren().isEmpty()) {
					Intent intent = new Intent(Market.this, ProductListActivity.class);
					intent.putExtra(Market.parentTypeIDKey, bean.getTypeid());
					intent.putExtra("typeName", bean.getName());
					intent.putExtra("engineType", SearchEngineFactory.SEARCH_BY_TYPE);
					startActivity(intent);
				} else {
					Intent intent = new Intent(Market.this, Market.class);
					intent.putExtra(parentTypeIDKey, bean.getTypeid());
					intent.putExtra("typeName", bean.getName());
					startActivity(intent);
				}
			}
		});
		
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks the manager to reload everything; the text view is visible only at the top
				// level.
				manager.refreshAll();
			}
		});
	}
	
	/**
	 * 用来监听目录准备完成事件 
	 */
	private void listenToCatalogReadyEvent() {
		// Registers only while the catalog isn't ready. The listener removes itself after its
		// first delivery, so it refreshes the list at most once.
		if(!manager.isCatalogReady()) {
			NotificationCenter.defaultCenter().addObserver(
					this, "CatalogReadyNotification",
					new NotificationCenter.NotificationListener() {
						@Override
						public void onReceiveNotification(Object obj) {
							adapter.notifyDataSetChanged();
							NotificationCenter.defaultCenter().removeObserver(this);
						}
					});
		}
	}
	
}
