package com.lanletia.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.lanletia.activity.productlist.ProductListActivity;
import com.lanletia.activity.productlist.SearchEngineFactory;
import com.lanletia.adapter.SearchHistoryListAdapter;
import com.zennomex.view.WebDelayAutoCompleteTextView;
import com.evralin.bean.SearchHistoryItemBean;

/**
 * Keyword entry screen: the user types into an auto-complete field or taps a past query, and
 * submit records the keyword in the shared MyApplication.searchHistory and opens
 * ProductListActivity with the name search engine. The history list's adapter wraps the list
 * object held by searchHistory, so each change to that history is followed by notifyDataSetChanged
 * to refresh the rows. Back pops this fragment off the activity's back stack and hides the soft
 * keyboard.
 */
public class DoSearchFragment extends Fragment implements View.OnClickListener {
	private ImageButton back;
	private WebDelayAutoCompleteTextView searchContent;
	private ImageButton doSearchButton;
	private Button cleanHistory;
	private ListView searchHistory;
	

	/**
	 * Created in configHistoryListView, which onCreateView calls after initComponents.
	 */
	private SearchHistoryListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.do_search_fragment, container,
				false);

		// Views must be bound before configHistoryListView uses searchHistory.
		initComponents(v);
		configHistoryListView();
		return v;
	}

	/**
	 * find view
	 */
	private void initComponents(View container) {

		back = (ImageButton) container.findViewById(R.id.btn_search_back);
		searchContent = (WebDelayAutoCompleteTextView) container
				.findViewById(R.id.et_query_string);
		doSearchButton = (ImageButton) container.findViewById(R.id.btn_txt_search);
		searchHistory = (ListView) container.findViewById(R.id.lv_search_history);
		cleanHistory = (Button) container.findViewById(R.id.clean_search_history);
		
		// The root is registered as a click target but onClick has no case for its id, so taps on
		// empty space end here and do nothing.
		View root = container.findViewById(R.id.root);
		root.setOnClickListener(this);

		back.setOnClickListener(this);
		doSearchButton.setOnClickListener(this);
		cleanHistory.setOnClickListener(this);
		
		// The query field takes focus as soon as the view is built.
		searchContent.requestFocus();
		
		// The suggestion drop-down spans the full display width in pixels.
		int max = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		searchContent.setDropDownWidth(max);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_back:// goback
			popFragment();
			break;
		case R.id.btn_txt_search:// do search
			submit(searchContent.getText().toString());
			break;
		case R.id.clean_search_history:
			// Empties the shared history, then tells the adapter so the list shows no rows.
			MyApplication.searchHistory.clear();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	private void popFragment() {
		// After the pop, the keyboard is hidden using the query field's window token.
		getFragmentManager().popBackStack();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchContent.getWindowToken(),0);
		searchContent.clearFocus();
	}

	void submit(String keyword) {
		// isEmpty covers both null and "", so a keyword made only of spaces still passes.
		if (TextUtils.isEmpty(keyword)) {// if empty, show warning
			Toast.makeText(getActivity(), R.string.error_no_keyword,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		//Add the search keyword into history
		MyApplication.searchHistory.add(keyword);
		
		// The keyword travels in "queryString", and "engineType" selects SearchByNameEngine
		// through SearchEngineFactory.
		Intent intent = new Intent(getActivity(), ProductListActivity.class);
		intent.putExtra("queryString", keyword);
		intent.putExtra("engineType", SearchEngineFactory.SEARCH_BY_NAME);
		startActivity(intent);
        // adapter is null if submit runs before configHistoryListView; otherwise the new entry
        // shows up in the list.
        if(adapter != null)
            adapter.notifyDataSetChanged();
	}
	
	private void configHistoryListView() {
		// The adapter receives the searchHistoryList object itself, and each add or clear on
		// searchHistory is followed by a notify so the rows match.
		adapter = new SearchHistoryListAdapter(getActivity(), MyApplication.searchHistory.searchHistoryList);
		searchHistory.setAdapter(adapter);
		searchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // Items are SearchHistoryItemBean. Tapping one re-runs submit with its stored
			    // query, which also adds it to history again.
			    SearchHistoryItemBean itemBean =  (SearchHistoryItemBean) parent.getAdapter().getItem(position);
				submit(itemBean.getQueryString());
			}
		});
	}
}
