/*
 * Lists notices fetched through the market manager and opens NoticeDetail for the one tapped. The
 * asynchronous fetch fills noticeList and the adapter in its callback. The item-click handler then
 * reads that same list by position. On a failed fetch the list is set to empty and no adapter is
 * attached. The separator line is shown only when the adapter has at least one item.
 */
package com.lanletia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanletia.R;
import com.lanletia.adapter.NewInfoAdapter;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.NoticeBean;
import com.evralin.beanManger.ManagerCenter;

import java.util.ArrayList;
import java.util.List;

public class NoticeList extends Activity implements AdapterView.OnItemClickListener {

	ListView lvNotice;
	List<NoticeBean> noticeList;
	/**
	 * Separator view, made visible only once the list has items.
	 */
	View line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list);
		InitDatas();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void InitDatas() {
		lvNotice = (ListView) findViewById(R.id.notice_list);
		line = findViewById(R.id.line);
		getListBean();
		// The listener is set right after the fetch is started; taps only arrive once the callback
		// has attached an adapter.
		lvNotice.setOnItemClickListener(this);
	}

	private void getListBean() {
		ManagerCenter.getManagerCenter().getMarketManager()
				.getNotices(new ManagerCenter.OnManagerFinishJobListener() {

					@Override
					public void onManagerFinishJob(boolean opSucess, String msg,
							Object extraInfo) {
						if (opSucess) {
							// The adapter is built over this same list, so adapter positions match
							// indexes used in onItemClick.
							noticeList = (List<NoticeBean>) extraInfo;
							NewInfoAdapter adapter = new NewInfoAdapter(
									NoticeList.this, noticeList);
							lvNotice.setAdapter(adapter);
							if (adapter.getCount() > 0) {
								line.setVisibility(View.VISIBLE);
							}
						} else {
							// On failure the list is empty rather than null and no adapter is set.
							noticeList = new ArrayList<NoticeBean>();
						}
					}
				});

		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// No "num" extra is sent, so NoticeDetail falls back to 1 page with its indicator off.
		Intent intent = new Intent(NoticeList.this, NoticeDetail.class);
		intent.putExtra("notice", noticeList.get(position));
		startActivity(intent);
	}

}
