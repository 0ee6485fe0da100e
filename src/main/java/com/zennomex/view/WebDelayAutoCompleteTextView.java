/*
 * An auto-complete field whose suggestions come from a web service instead of a fixed list. Each
 * filter request sends the typed text to PythonService.getProductNames. When a successful result
 * holds a non-null list, the adapter's contents are replaced and the standard filtering runs on
 * them. Failed or null results leave the previous suggestions in place and run no filtering.
 */
package com.zennomex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.zennomex.R;
import com.zennomex.adapter.SearchContentAdapter;
import com.zennomex.web.PythonService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.ArrayList;
import java.util.List;

public class WebDelayAutoCompleteTextView extends AutoCompleteTextView {
	private List<String> suggestedSearchContents;
	private SearchContentAdapter searchContentAdapter;

	public WebDelayAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public WebDelayAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WebDelayAutoCompleteTextView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The adapter wraps this list and is refilled by the response handler below.
		suggestedSearchContents = new ArrayList<String>();
		searchContentAdapter = new SearchContentAdapter(context, R.layout.suggest_search_text, suggestedSearchContents);
		setAdapter(searchContentAdapter);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		getSearchContents(text.toString(), keyCode);
	}

	private void getSearchContents(final String inputContent, final int keyCode) {
		PythonService service = new PythonService();
		service.getProductNames(inputContent, new BaseWebservice.OnReceiveWebserviceDataListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onReceiveFromWebservice(WsResult<?> result) {
				if (result.isSuccess()) {
					List<String> searchContents = (List<String>) result.getResult();
					if (searchContents != null) {
						searchContentAdapter.clear();
						searchContentAdapter.addAll(searchContents);
						searchContentAdapter.notifyDataSetChanged();
						WebDelayAutoCompleteTextView.this.setAdapter(searchContentAdapter);
						// Calls the inherited filtering with the original text and key code,
						// bypassing this class's override so no new request is made.
						WebDelayAutoCompleteTextView.super.performFiltering(inputContent, keyCode);
					}
				}
			}
		});
	}
}
