/*
 * Search-entry screen shown inside the search activity. It wires a text box, search and back
 * buttons, a history list and a clear-history button. On submit it records the query in the
 * app-wide search history and opens the product list with the name-search engine. The history
 * adapter shows that same shared history, so it is notified after entries are added or cleared.
 * Back pops this fragment off the back stack and hides the keyboard.
 */
package com.zennomex.activity.search;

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

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.activity.productlist.ProductListActivity;
import com.zennomex.activity.productlist.SearchEngineFactory;
import com.zennomex.adapter.SearchHistoryListAdapter;
import com.zennomex.util.ToastUtils;
import com.zennomex.view.WebDelayAutoCompleteTextView;
import com.evralin.bean.SearchHistoryItemBean;

public class DoSearchFragment extends Fragment implements View.OnClickListener {
    private WebDelayAutoCompleteTextView searchContent;
    private ImageButton back;
    private ImageButton doSearchButton;
    private SearchHistoryListAdapter adapter;
    private ListView searchHistory;
    private Button cleanHistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.do_search_fragment, container, false);

        initComponents(view);
        configHistoryListView();
        return view;
    }

    private void initComponents(View view) {
        back = (ImageButton) view.findViewById(R.id.btn_search_back);
        searchContent = (WebDelayAutoCompleteTextView) view.findViewById(R.id.et_query_string);
        doSearchButton = (ImageButton) view.findViewById(R.id.btn_txt_search);
        searchHistory = (ListView) view.findViewById(R.id.lv_search_history);
        cleanHistory = (Button) view.findViewById(R.id.clean_search_history);

        // The root view's id matches no case in onClick, so a click there is consumed and does
        // nothing.
        View v = view.findViewById(R.id.root);
        v.setOnClickListener(this);
        back.setOnClickListener(this);
        doSearchButton.setOnClickListener(this);
        cleanHistory.setOnClickListener(this);
        // Focus goes to the text box as soon as the view is built, so typing can start at once.
        searchContent.requestFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_search_back:
            popFragment();
            break;
        case R.id.btn_txt_search:
            submit(searchContent.getText().toString());
            break;
        case R.id.clean_search_history:
            MyApplication.searchHistory.clear();
            // The adapter displays MyApplication.searchHistory.searchHistoryList, so it is told to
            // redraw after the clear.
            adapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * Leaves the search entry: the pop restores whatever this fragment replaced when it was added
     * with a back-stack entry, and the keyboard opened for the focused text box is hidden with
     * that box's window token.
     */
    private void popFragment() {
        getFragmentManager().popBackStack();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchContent.getWindowToken(), 0); //强制隐藏键盘
        searchContent.clearFocus();
    }

    /**
     * Shared by the search button and the history list's item clicks. Empty or null text only
     * shows a toast. Any other text is recorded before the product list opens, so it is already in
     * the history when the user comes back.
     */
    void submit(String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtils.toastShow("请输入有意义的关键字", false);
        } else {
            MyApplication.searchHistory.add(text);
            Intent intent = new Intent(getActivity(), ProductListActivity.class);
            intent.putExtra("queryString", text);
            intent.putExtra("engineType", SearchEngineFactory.SEARCH_BY_NAME);
            startActivity(intent);
            // This guards against submit running before configHistoryListView has built the
            // adapter.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    private void configHistoryListView() {
        // The adapter is built over the list object held by MyApplication.searchHistory, not over
        // a separate list of its own.
        adapter = new SearchHistoryListAdapter(getActivity(), MyApplication.searchHistory.searchHistoryList);
        searchHistory.setAdapter(adapter);

        searchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's bean supplies its stored query, which is submitted again just
                // as if it had been typed.
                SearchHistoryItemBean bean = (SearchHistoryItemBean) parent.getAdapter().getItem(position);
                submit(bean.getQueryString());
            }
        });
    }
}
