/*
 * Lists the coupons the current user owns. onCreate turns on the loading indicator and asks the
 * web service for the user's coupons. Every reply turns the indicator off. Only a successful reply
 * builds the adapter from the returned list and attaches it to the list view; on failure the list
 * stays empty and no message is shown.
 */
package com.zennomex.activity.benefits;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.zennomex.R;
import com.zennomex.adapter.MyCouponsAdapter;
import com.zennomex.web.DetailCouponBean;
import com.zennomex.web.PythonService;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.List;

/**
 * 我的优惠券
 */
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
                        .getAccountManager().getUsernameIfExisted(),
                new BaseWebservice.OnReceiveWebserviceDataListener() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onReceiveFromWebservice(WsResult<?> wsResult) {
                        // Cleared for every reply before the result is checked, so a failed
                        // request does not leave the indicator spinning.
                        navigationBar.setLoading(false);
                        if (wsResult.isSuccess()) {
                            // The cast assumes this call's result is a list of DetailCouponBean;
                            // it is unchecked, which is why the warning is suppressed above.
                            list = (List<DetailCouponBean>) wsResult.getResult();
                            initList();
                        }
                    }
                });
    }

    private void initList() {
        // Rows are drawn without dividers, and a new adapter is built from the current list each
        // time this runs.
        exchageListView.setDividerHeight(0);
        adapter = new MyCouponsAdapter(this, list);
        exchageListView.setAdapter(adapter);
    }
}
