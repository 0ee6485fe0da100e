package com.lanletia.activity.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.lanletia.activity.productlist.ProductListActivity;
import com.lanletia.activity.productlist.SearchEngineFactory;
import com.lanletia.global.AppCommonInfos.IntentRequestCode;
import com.lanletia.util.BarCodeUtil;

/**
 * Hosts the search screen in R.id.search_container. It starts with RecommendFragment and swaps in
 * DoSearchFragment on onEditSearchClick, adding a back-stack entry. It forwards barcode scan
 * results to BarCodeUtil and launches ProductListActivity with the name engine for keyword
 * searches.
 */
public class NewSearch extends FragmentActivity {

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_navi_fragment_activity);

		// One cancelable dialog is created per activity and handed to BarCodeUtil for each scan
		// result.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);

		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a second RecommendFragment.
		if (savedInstanceState == null) {
			Fragment recommendFragment = new RecommendFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.search_container, recommendFragment).commit();
		}
	}

	/**
	 * The same flow as DoSearchFragment.submit, but with no list adapter to refresh.
	 */
	void submit(String keyword) {
		if (TextUtils.isEmpty(keyword)) {// if empty, show warning
			Toast.makeText(NewSearch.this, R.string.error_no_keyword,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Add the search keyword into history
		MyApplication.searchHistory.add(keyword);

		Intent intent = new Intent(NewSearch.this, ProductListActivity.class);
		intent.putExtra("queryString", keyword);
		intent.putExtra("engineType", SearchEngineFactory.SEARCH_BY_NAME);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Calling super first lets FragmentActivity route results to fragments; only the scan
		// request code is handled here.
		super.onActivityResult(requestCode, resultCode, data);
		// request code of the barcode scan
		if (requestCode == IntentRequestCode.REQ_SEARCH_CAPTURE) {
			BarCodeUtil.onScanResult(resultCode, data, progressDialog,
                    NewSearch.this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.search_container);
		// Only a RecommendFragment that is currently in the container has its sensor listener
		// stopped; once DoSearchFragment has replaced it, nothing is stopped here.
		if (f != null)
			if (f instanceof RecommendFragment)
				((RecommendFragment) f).stopSensorListener();
	}

	public void onEditSearchClick(View view) {
		Fragment doSearchFragment = new DoSearchFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Only enter and exit animations are set, so popping back to RecommendFragment plays no
		// animation.
		ft.setCustomAnimations(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		ft.replace(R.id.search_container, doSearchFragment);
		// The back-stack entry lets Back, or DoSearchFragment's popFragment, restore
		// RecommendFragment.
		ft.addToBackStack(null);
		ft.commit();
	}
}
