/*
 * Lists one level of the product catalog, taken from MarketManager for the "typeId" extra, or for
 * -1 when none is given. Tapping a type with no children opens ProductListActivity searching by
 * that type. A type with children opens another Market for it, so nested levels stack as separate
 * activities, each showing a back icon. If the catalog is not ready yet, the adapter is refreshed
 * when CatalogReadyNotification arrives.
 */
package com.lanletia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanletia.R;
import com.lanletia.activity.productlist.ProductListActivity;
import com.lanletia.activity.productlist.SearchEngineFactory;
import com.lanletia.adapter.MarketCatalogListAdapter;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.ProductTypeBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.beanManger.MarketManager;
import com.evralin.util.NotificationCenter;
import com.evralin.view.NavigationBar;

/**
 * 商品目录
 */
public class Market extends Activity {

	private MarketCatalogListAdapter adapter;

	private MarketManager manager = ManagerCenter.getManagerCenter()
			.getMarketManager();
	/**
	 * -1 when the intent has no typeId; passed unchanged to getCatalog.
	 */
	private int parentTypeID = -1;
	private ListView lvTopCatalog;
	private NavigationBar navigationBar;
	/**
	 * The same key is read here and written when opening a child level or a product list, so
	 * nested screens find their id.
	 */
	private static final String parentTypeIDKey = "typeId";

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

	/**
	 * 获取父目录ID
	 */
	private void getParentTypeID() {
		Intent intent = getIntent();
		parentTypeID = intent.getIntExtra(parentTypeIDKey, -1);
	}

	private void initComponents() {
		lvTopCatalog = (ListView) findViewById(R.id.lv_market_top_catalog);
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		
		// Only screens opened with a typeId, which are the nested ones, show the back icon.
		if (getIntent().hasExtra(parentTypeIDKey)) {
			navigationBar.setLeftButtonBackground(R.drawable.back);
		}
	
		listenToCatalogReadyEvent();

		initCatalogListView();

	}

	/**
	 * 初始化商品目录列表
	 */
	private void initCatalogListView() {
		adapter = new MarketCatalogListAdapter(this,
				manager.getCatalog(parentTypeID));
		lvTopCatalog.setAdapter(adapter);
		lvTopCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProductTypeBean bean = (ProductTypeBean) parent
						.getItemAtPosition(position);
				// A null or empty child list marks a leaf type, which goes to the product list.
				if (bean.getChildren() == null
						|| bean.getChildren().isEmpty()) {
					Intent intent = new Intent(Market.this,
							ProductListActivity.class);
					intent.putExtra(parentTypeIDKey, bean.getTypeid());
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
	}

	private void listenToCatalogReadyEvent() {
		// Registration happens before the adapter is created; the listener reads the adapter field
		// when notified and then passes itself to removeObserver.
		if (!manager.isCatalogReady()) {
			// 监听商品目录是否已就绪
			NotificationCenter.defaultCenter().addObserver(this,
					"CatalogReadyNotification", new NotificationCenter.NotificationListener() {
						@Override
						public void onReceiveNotification(Object data) {
							adapter.notifyDataSetChanged();
							NotificationCenter.defaultCenter().removeObserver(
									this);
						}
					});
		}
	}
}
