/*
 * Lists the coupons the current user already owns. On creation it asks the web service for them
 * under the account's user name, and it shows the bar's loading indicator until the reply arrives.
 * It then builds the list adapter from the returned beans. If the call fails, no adapter is set
 * and the list stays empty.
 */
package com.lanletia.activity.benefits;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.lanletia.R;
import com.lanletia.adapter.MyCouponsAdapter;
import com.lanletia.web.DetailCouponBean;
import com.lanletia.web.PythonService;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.List;

public class MyCoupons extends Activity {
	ListView exchageListView;
	private List<DetailCouponBean> list;
	private MyCouponsAdapter adapter;
	private NavigationBar navigationBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notice_list);
		exchageListView = (ListView) findViewById(R.id.notice_list);
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationBar.setTitle(getString(R.string.page_title_my_coupons));

		getCouponsFromWeb();
	}

	private void getCouponsFromWeb() {
		navigationBar.setLoading(true);
		new PythonService().myCoupons(ManagerCenter.getManagerCenter()
				.getAccountManager().getUsernameIfExisted(), new BaseWebservice.OnReceiveWebserviceDataListener() {

			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				navigationBar.setLoading(false);
				if (wsResult.isSuccess()) {
					// This is an unchecked cast: the result is taken to be a list of
					// DetailCouponBean.
					list = (List<DetailCouponBean>) wsResult.getResult();
					initList();
				}
			}
		});
	}

	/**
	 * Called only after a successful reply, so list is set by then.
	 */
	private void initList() {
		exchageListView.setDividerHeight(0);
		adapter = new MyCouponsAdapter(this, list);
		exchageListView.setAdapter(adapter);
	}

}
