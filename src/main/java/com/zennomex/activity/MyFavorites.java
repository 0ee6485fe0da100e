/*
 * Shows the user's favourites as a list and lets them toggle an edit mode that reveals per-row
 * delete buttons, remove an entry after a confirm dialog, add an entry to the shared buy cart, or
 * open its product details. The adapter receives the favourite manager's set once, at creation.
 * Every later refresh, after the asynchronous fetch, a removal or a return to the screen, only
 * calls notifyDataSetChanged and never hands the adapter a new collection. The static state field
 * holds the edit mode. The floating cart view is shown only while this screen is resumed.
 */
package com.zennomex.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.adapter.MyFavoritesListAdapter;
import com.zennomex.util.ToastUtils;
import com.zennomex.view.FloatCartView;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.bean.StoreDetailInfoBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;

/**
 * 我的收藏界面
 */
public class MyFavorites extends ListActivity {

	/**
	 * The two edit-mode values that state can hold; the right-button listener compares state with
	 * them to decide which way to toggle.
	 */
	public static final Integer EDITING = 1;
	public static final Integer NOTEDITING = 2;
	/**
	 * Static, so it is shared by every instance of this screen; initComponents resets it to
	 * NOTEDITING each time the screen is created.
	 */
	public static Integer state;
	private NavigationBar navigationBar;
	private ListView lvMyFavorites;
	private MyFavoritesListAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("收藏列表");
		MobclickAgent.onResume(this);
		// Shown here and hidden again in onPause, so the floating cart is visible only while this
		// screen is in front.
		FloatCartView.getView().setViewVisibility(View.VISIBLE);
		// Redraws on every return so that rows pick up any change made to the favourite set while
		// this screen was not in front.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		FloatCartView.getView().setViewVisibility(View.GONE);
		MobclickAgent.onPageEnd("收藏列表");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorites);
		// initComponents must run before fetchDataFromWeb, because the fetch callback calls
		// notifyDataSetChanged on the adapter that initComponents creates.
		initComponents();
		fetchDataFromWeb();
	}

	private void initComponents() {
		state = NOTEDITING;
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		lvMyFavorites = this.getListView();

		navigationBar
				.setOnRightButtonClickListener(new NavigationBar.OnBarButtonClickListener() {
					@Override
					public void onClick(View button) {
						// From EDITING, a click hides the delete buttons; from NOTEDITING, it
						// shows them. state is written last in each branch, so the next click
						// takes the other branch.
						if (state == MyFavorites.EDITING) {
							// 如果是编辑状态，点击之后变成不可编辑状态，navigationbar显示"编辑"字样，listview显示不可删除状态
							navigationBar.setRightButtonText("编辑");
							adapter.setImgButtonVisivle();
							state = MyFavorites.NOTEDITING;
						} else if (state == MyFavorites.NOTEDITING) {
							// 如果是不可编辑状态，点击之后变成编辑状态，navigationbar显示"取消"字样，listview显示可删除状态
							navigationBar.setRightButtonText("取消");
							adapter.setButtonVisible();
							state = MyFavorites.EDITING;
						}
					}
				});

		adapter = new MyFavoritesListAdapter(this, ManagerCenter
				.getManagerCenter()
				.getFavouriteManager()
				.favouriteSet());
		adapter.setOnItemRemoveListener(new MyFavoritesListAdapter.OnItemRemoveListener() {
			@Override
			public void onRemove(final StoreDetailInfoBean bean, int pos) {
				final StoreDetailInfoBean bean_f = bean;
				AlertDialog dialog = new AlertDialog.Builder(MyFavorites.this)
						.setTitle("取消收藏确认")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Removes by the bean's store id, redraws, then hides the
										// edit button if the set is now empty. The negative button
										// only closes the dialog and keeps the favourite.
										removeMyFavority(bean_f.getStoreid());
										adapter.notifyDataSetChanged();
										configRightButton();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();
			}
		});
		adapter.setOnItemAddtoCartListener(new MyFavoritesListAdapter.OnItemAddtoCartListener() {
			@Override
			public void onAdd(StoreDetailInfoBean bean) {
				// Copies the favourite's fields into the product bean type that the buy cart
				// accepts; the id is taken from the product id, not the store id.
				ProductBriefInfoBean bufbean = new ProductBriefInfoBean();
				bufbean.setId(bean.getProductid());
				bufbean.setName(bean.getName());
				bufbean.setImagepath(bean.getImagepath());
				bufbean.setSpecial(bean.getSpecial());
				bufbean.setInventorycount(bean.getInventorycount());
				bufbean.setSpecialprice(bean.getSpecialprice());
				bufbean.setPrice(bean.getPrice());
				bufbean.setStoretime(bean.getStoretime());
				bufbean.setSellcount(bean.getSellcount());
				// An inventory count of exactly 0 blocks the add and shows a toast; any other
				// count goes to the cart and is recorded as an analytics event.
				if (bufbean.getInventorycount() == 0) {
					ToastUtils.toastShow("sorry,没有货了", false);
				} else {
					MyApplication.buyCart.addToBuyCart(bufbean);
					ToastUtils.toastShow("成功加入1件到购物车", false);
					MobclickAgent.onEvent(MyFavorites.this, "addToCart", "MyFavouritesAddToCart");
				}
			}
		});
		lvMyFavorites.setAdapter(adapter);
		lvMyFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens product details with the tapped favourite's product id under the extra key
				// productId.
				StoreDetailInfoBean bean=(StoreDetailInfoBean) parent.getAdapter().getItem(position);
				Intent i=new Intent(MyFavorites.this, ProductDetails.class);
				i.putExtra("productId",bean.getProductid());
				startActivity(i);
				
			}});
	}

	/**
	 * Hides the edit toggle whenever the favourite set is empty, so an empty list offers nothing
	 * to edit.
	 */
	private void configRightButton() {
		if (ManagerCenter.getManagerCenter().getFavouriteManager()
				.favouriteSet().isEmpty()) {
			navigationBar.setRightButtonVisibility(View.GONE);
		} else {
			navigationBar.setRightButtonVisibility(View.VISIBLE);
		}
	}

	/**
	 * 向服务器发送取消收藏的请求
	 * 
	 * @param id 收藏记录的id
	 */
	private void removeMyFavority(int id) {
		// The callback toasts success or failure and redraws in both cases, while the redraw after
		// the call runs at once, before any callback.
		ManagerCenter.getManagerCenter().getFavouriteManager().removeFavourite(id, new ManagerCenter.OnManagerFinishJobListener(){
			@Override
			public void onManagerFinishJob(boolean success, String msg,Object userinfo) {
				if (success) {
					ToastUtils.toastShow("取消收藏成功", false);
				}else{
					ToastUtils.toastShow("取消收藏失败", false);
				}
				adapter.notifyDataSetChanged();
			}});
		adapter.notifyDataSetChanged();
	}
	
	private void fetchDataFromWeb(){
		// Redraws only on success; on failure no message is shown and the list keeps what the set
		// held.
		ManagerCenter.getManagerCenter().getFavouriteManager().getFavourites(new ManagerCenter.OnManagerFinishJobListener(){
			@Override
			public void onManagerFinishJob(boolean success, String msg,Object userinfo) {
				if (success) {
					adapter.notifyDataSetChanged();
				}
			}});
	}

}
