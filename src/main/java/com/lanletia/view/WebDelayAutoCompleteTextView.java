/*
 * An AutoCompleteTextView whose suggestions come from a web request rather than a fixed list. Each
 * filtering pass asks the service for product names matching the typed text. Only when a
 * successful, non-null result arrives does it replace the adapter's contents and run the standard
 * filtering on the original text and key code. A failed or null result leaves the dropdown as it
 * was.
 */
package com.lanletia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.lanletia.R;
import com.zennomex.adapter.SearchContentAdapter;
import com.lanletia.web.PythonService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.ArrayList;
import java.util.List;

public class WebDelayAutoCompleteTextView extends AutoCompleteTextView{

	private SearchContentAdapter searchContentAdapter;
	private List<String> suggestedSearchContents;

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
		suggestedSearchContents = new ArrayList<String>();
		searchContentAdapter = new SearchContentAdapter(context, R.layout.suggest_search_text, suggestedSearchContents);
		this.setAdapter(searchContentAdapter);
	}
	
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// Filtering is deferred here; the superclass filter runs only from the response callback.
		String filterText = text.toString();
		getSearchContents(filterText, keyCode);
	}
	
	private void getSearchContents(final String textstring, final int keycode){
		PythonService pythonService = new PythonService();
		pythonService.getProductNames(textstring, new BaseWebservice.OnReceiveWebserviceDataListener() {
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				if(wsResult.isSuccess()){
					List<String> result = (List<String>) wsResult.getResult();
					if(result!=null){
						searchContentAdapter.clear();
						searchContentAdapter.addAll(result);
						searchContentAdapter.notifyDataSetChanged();
						setAdapter(searchContentAdapter);
						WebDelayAutoCompleteTextView.super.performFiltering(textstring, keycode);
					}
				}
			}
		});
	}
	
	
}
