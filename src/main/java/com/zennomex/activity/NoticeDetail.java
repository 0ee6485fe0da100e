/*
 * Shows one notice, passed in as a serialized extra, as pages inside an ExtendFlipper. onCreate
 * reads the extras before init builds the pages, because createView copies text from noticeBean
 * and uses noticeNum as the page count. Every page is inflated from the same layout and filled
 * with the same title and HTML-rendered content. The page indicator is turned off when the count
 * is 1.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennomex.R;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.NoticeBean;
import com.evralin.view.ExtendFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告详细信息类
 *
 */
public class NoticeDetail extends Activity {
	private NoticeBean noticeBean;// 公告对象
	private TextView tvNoticeTitle;// 公告标题文本
	private TextView tvNoticeContent;//公告内容文本
	private ExtendFlipper flipper;// 公告轮播组件
	private int noticeNum;// 公告总数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		//获取公告对象传值
		getNoticeBean();
		//初始化组件
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(NoticeDetail.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(NoticeDetail.this);
	}
	/**
	 * 获取传递的公告对象
	 */
	private void getNoticeBean() {
		Intent intent = this.getIntent();
		noticeBean = (NoticeBean) intent.getSerializableExtra("notice");
		// Defaults to 1 when the caller sends no "num" extra, as NoticeList does. That gives a
		// single page with no indicator.
		noticeNum = intent.getIntExtra("num", 1);
	}

	/**
	 * 初始化组件
	 */
	private void init() {
		//查找布局组件
		flipper = (ExtendFlipper) findViewById(R.id.noticeFlipper);
		//设置内容
		flipper.setViewList(createView());
		//单个公告时隐藏底部指示器
		if (noticeNum == 1) {
			flipper.setNeedIndicator(false);
		}
	}

	/**
	 * 初始化内容
	 * @param noticeView 公告布局
	 */
	private void initViewComponents(View noticeView) {
		// These fields are overwritten on every call, so after createView they refer to the last
		// inflated page.
		tvNoticeTitle = (TextView) noticeView.findViewById(R.id.tv_notice_title);
		tvNoticeContent = (TextView)noticeView.findViewById(R.id.tv_notice_content);
		// With a null bean, the page keeps the text from its layout.
		if (noticeBean != null) {
			tvNoticeTitle.setText(noticeBean.getNoticeTitle());
			tvNoticeContent.setText(Html.fromHtml(noticeBean.getNoticeContent()));
		}
	}

	/**
	 * 创建公告滚动布局的内容
	 * @return 返回公告布局内容 
	 */
	private List<View> createView() {
		//初始化视图转换器对象
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		List<View> viewList = new ArrayList<View>();
		View noticeView;
		for (int i = 0; i < noticeNum; ++i) {
			//转换公告布局对象
			noticeView = inflater.inflate(R.layout.notice_detail, null);
			//初始化公告布局内容
			initViewComponents(noticeView);
			viewList.add(noticeView);
		}
		return viewList;
	}
}
