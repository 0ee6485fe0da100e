/*
 * Shows the user's address book and, when opened with a "from" extra, also serves as a contact
 * picker that returns the chosen address to the caller. Contact data comes from the shared
 * ContactManager, and the adapter is refreshed whenever a "contactsChangeNotification" arrives,
 * which also clears the loading indicator shown while the manager is still loading. In browsing
 * mode, item clicks and long clicks open EditExpressContact or EditPickupContact depending on the
 * contact's type. In picker mode, a click returns the contact with RESULT_OK; pressing back either
 * confirms leaving when no usable contact exists or returns the default contact when exactly one
 * is stored.
 */
package com.zennomex.activity.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zennomex.R;
import com.zennomex.adapter.MyContactsListAdapter;
import com.zennomex.global.AppCommonInfos.IntentRequestCode;
import com.zennomex.util.ToastUtils;
import com.evralin.bean.OrderContactInfoBean;
import com.evralin.beanManger.ContactManager;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.util.NotificationCenter;
import com.evralin.view.NavigationBar;

/**
 * 我的地址薄类
 */
public class MyContactsActivity extends FragmentActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	public static final String EXTRA_IS_SECKILL = "isSeckill";
	
	/**
	 * Holds no contacts of its own; lists, load state and default contacts are all read from this
	 * shared manager each time they are needed.
	 */
	protected ContactManager manager = ManagerCenter.getManagerCenter().getContactManager();
	MyContactsListAdapter expressAdapter;
	
	/**
	 * Item clicks treat any non-null value as picker mode, while onBackPressed requires a
	 * non-empty value, so an empty "from" extra picks on click but backs out like plain browsing.
	 */
	private String fromUi = null;
	/**
	 * In seckill mode only express contacts may be picked, and the back-press checks use the
	 * seckill-specific empty test and default contact.
	 */
	private boolean isSeckill = false;

	private ViewPager pager;
	private NavigationBar navigationBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		// initComponents must run first, because getData uses navigationBar and its notification
		// listener refreshes expressAdapter.
		initComponents();
		getData();
	}
	
    @Override  
    protected void onDestroy() {  
        super.onDestroy();
        // Undoes the addObserver registration made in getData, so notifications stop reaching this
        // finished activity.
        NotificationCenter.defaultCenter().removeObserver(this);
    }
    
	private void initComponents() {
		// Starts from whatever express contacts the manager already holds; the change notification
		// refreshes the adapter once loading completes.
		expressAdapter = new MyContactsListAdapter(this, manager.getExpressContacts());
		
		navigationBar = (NavigationBar)findViewById(R.id.navigationBar);
		navigationBar.setOnLeftButtonClickListener(new NavigationBar.OnBarButtonClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		ContactItemsFragment expressFragment = new ContactItemsFragment();
		// Only the EXPRESS list is placed in the container.
		expressFragment.contactType = "EXPRESS";
		getSupportFragmentManager().beginTransaction().add(R.id.container, expressFragment).commit();
	}

	private void getData() {
		// 是否用于订单页面选择收货地址,是,点击地址项结束当前界面
		fromUi = getIntent().getStringExtra("from");
		isSeckill = getIntent().getBooleanExtra(EXTRA_IS_SECKILL, false);
		
		// If contacts are already loaded, the only action is an empty-list warning; otherwise the
		// navigation bar shows loading until the change notification below clears it.
		if (manager.getState() == ContactManager.ContactManagerState.ContactManagerStateLoaded) {
			if (manager.getContactList().isEmpty()) {
				Toast.makeText(this, "地址簿为空", Toast.LENGTH_SHORT).show();
			}
		} else {
			navigationBar.setLoading(true);
		}
		
		// Runs on every contacts change, not just the first load, so the empty warning can appear
		// again after a later change empties the list.
		NotificationCenter.defaultCenter().addObserver(this, "contactsChangeNotification", new NotificationCenter.NotificationListener() {
			@Override
			public void onReceiveNotification(Object object) {
				navigationBar.setLoading(false);
				if (manager.getContactList().isEmpty()) {
					Toast.makeText(MyContactsActivity.this, R.string.toast_empty_address, Toast.LENGTH_SHORT).show();
				}
				expressAdapter.notifyDataSetChanged(manager.getExpressContacts());
			}
		});
	}
	
	// 新增地址按钮点击
	public void onAddClick(View v){
		Intent intent = new Intent(MyContactsActivity.this, EditExpressContact.class);
		startActivityForResult(intent, IntentRequestCode.REQ_MYCONTACTS_NEWCONTACT);
	}
		
	
	// 以下方法在浏览地址列表使用
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OrderContactInfoBean info  = (OrderContactInfoBean) parent.getAdapter().getItem(position);
		
		if (fromUi == null) {
			// 浏览,点击编辑联系人
			if(info.isExpressType()){
				Intent intent = new Intent(this, EditExpressContact.class);
				intent.putExtra("contact", info);
				startActivityForResult(intent, IntentRequestCode.REQ_MYCONTACTS_EDITCONTACT);
			}else{
				Intent intent = new Intent(this, EditPickupContact.class);
				intent.putExtra("contact", info);
				startActivityForResult(intent, IntentRequestCode.REQ_MYCONTACTS_EDITCONTACT);
			}
		} else {
			// A pickup contact clicked in seckill mode is rejected with a toast, and the picker
			// stays open.
			if (isSeckill && !info.isExpressType()) {
				ToastUtils.toastShow("秒杀商品不能自提", false);
			} else {
				// 订单页面,选择联系人
				Intent intent = new Intent();
				intent.putExtra("contact", info);
				// The caller reads the picked contact from the "contact" extra.
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// 长按编辑联系人
		OrderContactInfoBean info  = (OrderContactInfoBean) parent.getAdapter().getItem(position);
		
		if(info.isExpressType()){
			Intent intent = new Intent(this, EditExpressContact.class);
			intent.putExtra("contact", info);
			startActivityForResult(intent, IntentRequestCode.REQ_MYCONTACTS_EDITCONTACT);
		}else{
			Intent intent = new Intent(this, EditPickupContact.class);
			intent.putExtra("contact", info);
			startActivityForResult(intent, IntentRequestCode.REQ_MYCONTACTS_EDITCONTACT);
		}
		
		// Returning true consumes the long press, so the regular item click does not also fire.
		return true;
	}

	@Override
	public void onBackPressed() {
		if (!TextUtils.isEmpty(fromUi)) {
			// true 表示没有可用联系人
			boolean isEmpty;
			// Seckill mode counts only contacts usable for seckill, so a book holding only pickup
			// contacts still counts as empty here.
			if (isSeckill) {
				isEmpty = manager.isSeckillContactsEmpty();
			} else {
				isEmpty = manager.isNoContacts();
			}
			if (isEmpty) {
				new AlertDialog.Builder(this).setMessage("当前没有可用地址，返回将关闭订单页面，你确定要继续此操作？")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNegativeButton(R.string.cancel, null).show();
			} else {
				// 只有一个地址时把默认地址作为结果传出去
				if (manager.getContactList() != null && manager.getContactList().size() == 1) {
					Intent intent = new Intent();
					OrderContactInfoBean contactInfoBean;
					if (isSeckill) {
						contactInfoBean = manager.getDefaultSeckillContact();
					} else {
						contactInfoBean = manager.getDefaultContact();
					}
					intent.putExtra("contact", contactInfoBean);
					setResult(RESULT_OK, intent);
				}
				// When the book holds zero or several contacts, no result is set, so the caller
				// receives RESULT_CANCELED with no contact.
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
}
