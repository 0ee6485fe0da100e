/*
 * Shows one notice, taken from the launching intent's "notice" extra, as pages in an
 * ExtendFlipper. onCreate reads the extras first and then builds the pages, because page building
 * reads the bean and page count that getNoticeBean stores. Every page is inflated from the same
 * layout and filled from that same bean. The page indicator is turned off when there is only one
 * page.
 */
package com.lanletia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanletia.R;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.NoticeBean;
import com.evralin.view.ExtendFlipper;

import java.util.ArrayList;
import java.util.List;

public class NoticeDetail extends Activity {

	/**
	 * Notice shown on every page; may be null, in which case the pages keep their layout's text.
	 */
	private NoticeBean noticeBean;
	private TextView tvNoticeTitle;
	private TextView tvNoticeContent;
	private ExtendFlipper flipper;
	/**
	 * Number of pages to build, from the "num" extra, defaulting to 1 when the extra is absent.
	 */
	private int noticeNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		getNoticeBean();
		init();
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

	private void getNoticeBean() {
		Intent intent = getIntent();
		noticeBean = (NoticeBean) intent.getSerializableExtra("notice");
		noticeNum = intent.getIntExtra("num", 1);
	}

	private void init() {
		flipper = (ExtendFlipper) findViewById(R.id.noticeFlipper);
		flipper.setViewList(createView());
		// With a single page the indicator is switched off; any other count, including zero, keeps
		// it.
		if (noticeNum == 1) {
			flipper.setNeedIndicator(false);
		}
	}

	/**
	 * Runs once per inflated page, so the two TextView fields end up pointing at the last page's
	 * views.
	 */
	private void initViewComponents(View view) {
		tvNoticeTitle = (TextView) view.findViewById(R.id.tv_notice_title);
		tvNoticeContent = (TextView) view.findViewById(R.id.tv_notice_content);
		if (noticeBean != null) {
			tvNoticeTitle.setText(noticeBean.getNoticeTitle());
			tvNoticeContent.setText(Html.fromHtml(noticeBean.getNoticeContent()));  
		}
	}

	private List<View> createView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		List<View> viewList = new ArrayList<View>();

		// Builds noticeNum copies of the page, all showing the same bean; a count of 0 or less
		// yields an empty list.
		for (int i = 0; i < noticeNum; i++) {
			View view = inflater.inflate(R.layout.notice_detail, null);
			initViewComponents(view);
			viewList.add(view);
		}
		return viewList;
	}

}
