/*
 * Lists notices fetched through ManagerCenter and opens NoticeDetail for the tapped row. The fetch
 * is asynchronous. The adapter is attached only inside the callback when the request succeeds, and
 * the grey divider appears only when at least one notice came back. A failed request leaves the
 * ListView without an adapter and noticeList empty.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennomex.R;
import com.zennomex.adapter.NewInfoAdapter;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.NoticeBean;
import com.evralin.beanManger.ManagerCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表类
 */
public class NoticeList extends Activity implements AdapterView.OnItemClickListener {
	List<NoticeBean> noticeList; // 公告数据集合
	ListView lvNotice; // 公告信息列表
	View line; //灰色分割线

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list);
		InitDatas();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(NoticeList.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(NoticeList.this);
	}

	/**
	 * 初始化数据
	 */
	private void InitDatas() {
		//设置布局组件
		lvNotice = (ListView) findViewById(R.id.notice_list);
		line = findViewById(R.id.line);
		//获取公告数据对象
		getListBean();
		//设置公告列表item点击事件
		lvNotice.setOnItemClickListener(this);
	}

	/**
	 * 通过效用管理中心间接联网获取公告数据列表
	 */
	private void getListBean() {
		ManagerCenter.getManagerCenter().getMarketManager().getNotices(new ManagerCenter.OnManagerFinishJobListener() {

			@Override
			public void onManagerFinishJob(boolean success, String msg, Object userinfo) {
				if (success) {
					// userinfo is expected to be the notice list when success is true. Anything
					// that is not a List throws ClassCastException here.
					noticeList = (List<NoticeBean>) userinfo;
					NewInfoAdapter adapter = new NewInfoAdapter(NoticeList.this, noticeList);
					//为ListView设置公告数据
					lvNotice.setAdapter(adapter);
					if (adapter.getCount() > 0) {
						line.setVisibility(View.VISIBLE);
					}
				} else {
					noticeList = new ArrayList<NoticeBean>();
				}
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(NoticeList.this, NoticeDetail.class);
		// position indexes the same list the adapter was built from. Only the notice is sent, so
		// NoticeDetail falls back to a single page.
		intent.putExtra("notice", noticeList.get(position));
		startActivity(intent);
	}

}
