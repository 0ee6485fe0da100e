/*
 * Search activity that first shows RecommendFragment in its container. onEditSearchClick swaps
 * DoSearchFragment in with a slide animation and a back-stack entry. submit follows the same steps
 * as the fragment's version: empty text gives a toast, and other text is stored in the history and
 * opens the product list with name search.
 */
package com.zennomex.activity.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.activity.productlist.ProductListActivity;
import com.zennomex.activity.productlist.SearchEngineFactory;
import com.zennomex.util.ToastUtils;

public class NewSearch extends FragmentActivity {

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_navi_fragment_activity);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the one it already had, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.search_container, new RecommendFragment()).commit();
        }
    }

    void submit(String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtils.toastShow("请输入有意义的关键字", false);
        } else {
            MyApplication.searchHistory.add(text);
            Intent intent = new Intent(this, ProductListActivity.class);
            intent.putExtra("queryString", text);
            intent.putExtra("engineType", SearchEngineFactory.SEARCH_BY_NAME);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Whatever fragment is in the container now is looked up. When DoSearchFragment has
        // replaced the recommend fragment, the type check fails and nothing is stopped; otherwise
        // the recommend fragment's accelerometer listener is removed on pause.
        Fragment fg = getSupportFragmentManager().findFragmentById(R.id.search_container);
        if (fg != null && fg instanceof RecommendFragment)
            ((RecommendFragment) fg).stopSensorListener();
    }

    public void onEditSearchClick(View view) {
        Fragment fg = new DoSearchFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.replace(R.id.search_container, fg);
        // The back-stack entry lets Back, or DoSearchFragment's popFragment, bring the recommend
        // fragment back.
        ft.addToBackStack(null);
        ft.commit();
    }

}
