/*
 * Shows orders in two tabs, unfinished and finished, each tab a list backed by one of the order
 * manager's collections, with two radio buttons switching between them. Checking a radio button
 * switches the tab, raises a loading counter on the navigation bar and asks the manager to reload
 * that group. The ordersSetChangedNotification observer lowers the counter and posts a message to
 * a main-looper handler, which redraws both lists. Tapping an order opens its details for a
 * result. The observer and the handler are both dropped in onDestroy.
 */
package com.zennomex.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.zennomex.R;
import com.zennomex.adapter.MyOrdersListAdapter;
import com.zennomex.global.AppCommonInfos.IntentRequestCode;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.OrderInfoBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.util.NotificationCenter;
import com.evralin.view.NavigationBar;

/**
 * 我的订单界面
 */
public class MyOrders extends TabActivity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, GestureDetector.OnGestureListener {

	private ListView lvDoingOrders;
	private ListView lvDoneOrders;
	/**
	 * Static, so these adapters are shared across instances and replaced each time configListViews
	 * runs.
	 */
	private static MyOrdersListAdapter adapterDoing;
	private static MyOrdersListAdapter adapterDone;
	private NavigationBar navigationBar;
	private TabHost tabHost = null;
	/**
	 * Number of reloads still waiting for a notification; the navigation bar keeps loading until
	 * it falls to 0 or below.
	 */
	private int loadingTask = 0;
	Handler mHandler;

	GestureDetector gestureDetector = new GestureDetector(this); 
	 
	/**
	 * index is the tab reached by flinging, kept between 0 and count by onFling.
	 */
	private final int count = 4;
	private int index = 0;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("my Orders");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("my Orders");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_orders);
		initComponents();
		
		// 接收全部订单更新
		NotificationCenter.defaultCenter().addObserver(this, "ordersSetChangedNotification", new NotificationCenter.NotificationListener() {
			@Override
			public void onReceiveNotification(Object data) {
				// Each notification counts as one finished reload, whichever tab requested it.
				dismissIndeterminateProgressBar();
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the observer removed and mHandler cleared, a notification after destruction neither
		// runs this screen's listener nor posts a redraw.
		NotificationCenter.defaultCenter().removeObserver(this);
		mHandler = null;
	}

	/** 初始化控件 */
	private void initComponents() {
		// Views are looked up first because configListViews sets adapters on the two list fields,
		// and the progress methods use navigationBar.
		getViewReference();
		initTabHost();
		configRadioButton();
		configListViews();
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				refreshListView();
			}
		};
	}

	private void configRadioButton() {
		((RadioButton) findViewById(R.id.radio_btn_my_orders_doing)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_btn_my_orders_done)).setOnCheckedChangeListener(this);
	}

	private void initTabHost() {
		tabHost = getTabHost();
		// Each tab's content is one of the two list views, chosen by id; the tags doing and done
		// are what onCheckedChanged selects by.
		tabHost.addTab(prepareTabSpec("doing", "doing", R.drawable.ic_launcher, R.id.lv_doing_orders));
		tabHost.addTab(prepareTabSpec("done", "done", R.drawable.ic_launcher, R.id.lv_done_orders));
	}

	private void getViewReference() {
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		lvDoingOrders = (ListView) findViewById(R.id.lv_doing_orders);
		lvDoneOrders = (ListView) findViewById(R.id.lv_done_orders);
	}

	private void configListViews() {
		// Each adapter takes the manager's collection once; reloads afterwards only call
		// notifyDataSetChanged on it.
		adapterDoing = new MyOrdersListAdapter(this, ManagerCenter.getManagerCenter().getOrderManager().getUnfinishOrders());
		adapterDone = new MyOrdersListAdapter(this, ManagerCenter.getManagerCenter().getOrderManager().getFinishOrders());
		lvDoingOrders.setAdapter(adapterDoing);
		lvDoneOrders.setAdapter(adapterDone);
		
		lvDoingOrders.setOnItemClickListener(this);
		lvDoneOrders.setOnItemClickListener(this);
	}

	private void refreshListView() {
		adapterDoing.notifyDataSetChanged();
		adapterDone.notifyDataSetChanged();
	}

	private TabHost.TabSpec prepareTabSpec(String tag, 
			String resStr, int resIcon, int viewId) {
		return tabHost.newTabSpec(tag)
				.setIndicator(resStr, getResources().getDrawable(resIcon))
				.setContent(viewId);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button becoming checked acts, so the other button's uncheck event is ignored
		// and each switch starts exactly one reload.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_btn_my_orders_doing:
				tabHost.setCurrentTabByTag("doing");
				refreshUnfinishOrders();
				break;
			case R.id.radio_btn_my_orders_done:
				tabHost.setCurrentTabByTag("done");
				refreshFinishOrders();
				break;
			}
		}
	}

	private void refreshUnfinishOrders() {
		showIndeterminateProgressBar();
		// No listener is passed; the spinner count goes back down only in the
		// ordersSetChangedNotification observer.
		ManagerCenter.getManagerCenter().getOrderManager().getUnfinishOrders(null);
	}

	private void refreshFinishOrders() {
		showIndeterminateProgressBar();
		ManagerCenter.getManagerCenter().getOrderManager().getFinishOrders(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OrderInfoBean orderInfo = (OrderInfoBean) parent.getAdapter().getItem(
				position);

		Intent intent = new Intent(MyOrders.this, OrderDetail.class);
		intent.putExtra("order", orderInfo);
		// The whole order bean travels under the extra key order, and the details screen is
		// started with a request code so it can return a result.
		startActivityForResult(intent, IntentRequestCode.REQ_MYORDERS_ORDERDETAIL_WAITCONFIRM);
	}

	// 显示等待进度条
	private void showIndeterminateProgressBar() {
		// Example: two quick tab switches raise this to 2, and loading stops only after both
		// notifications bring it back to 0.
		loadingTask++;
		navigationBar.setLoading(true);
	}

	// 关闭等待进度条
	private void dismissIndeterminateProgressBar() {
		loadingTask--;
		if (loadingTask <= 0) {
			navigationBar.setLoading(false);
		}
	}

	/**
	 * A right-to-left fling moves index forward and shows that tab, a left-to-right fling moves it
	 * back; each bound check keeps index within 0..count. Returns false so the event is not
	 * reported as consumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {  
		/* 参数解释：  
		   e1：第1个ACTION_DOWN MotionEvent  
		   e2：最后一个ACTION_MOVE MotionEvent  
		   velocityX：X轴上的移动速度，像素/秒  
		   velocityY：Y轴上的移动速度，像素/秒  
		 */  
		//当用户的手势是从右边向左边滑动时，就到下一页  
		if(e1.getX()>e2.getX()&&index<count){  
			 // 切换到 目标页  
			tabHost.setCurrentTab(++index);
		}  
		  
		// 当用户的手势是从做左向右滑动时，就到上一页  
		if(e1.getX()<e2.getX()&&index>0){       
			// 切换到 目标页  
			tabHost.setCurrentTab(--index);
		}    
		return false;  
	 }
	/**
	 * The remaining gesture callbacks do nothing and report their events as not consumed.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
