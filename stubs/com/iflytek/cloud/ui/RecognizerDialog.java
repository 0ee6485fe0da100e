// Stand-in for the iFlytek speech SDK's recognizer dialog: there is no microphone or speech service,
// so the words are typed into a text field. "确定" hands them to the listener as one final result
// (JSON {"sn":1,"ws":[{"bg":0,"cw":[{"w":"words"}]}]}); empty text is reported as an error. The
// listener closes the dialog; "取消" closes it with no result.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog extends Dialog {

	private final Map<String, String> parameters = new HashMap<String, String>();
	private final EditText input;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, final InitListener initListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		TextView prompt = new TextView(context);
		prompt.setText("请输入要搜索的文字");
		prompt.setTextColor(Color.WHITE);
		root.addView(prompt);

		input = new EditText(context);
		input.setSingleLine(true);
		root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(context);
		cancel.setText("取消");
		Button ok = new Button(context);
		ok.setText("确定");
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deliver(input.getText().toString().trim());
			}
		});

		// The listener is always told code 0 on a later main-thread turn, whereas the SDK's dialog
		// can report a failed start with a nonzero code.
		if (initListener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(0);
				}
			});
		}
	}

	/**
	 * Parameters are only kept in this map and never read, so settings such as the recognition
	 * language change nothing here, while the SDK applies them to recognition.
	 */
	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onStart() {
		super.onStart();
		input.setText("");
	}

	private void deliver(String words) {
		if (listener == null) {
			dismiss();
			return;
		}
		if (TextUtils.isEmpty(words)) {
			listener.onError(new SpeechError("没有输入文字"));
			return;
		}
		listener.onResult(new RecognizerResult(toJson(words)), true);
	}

	private static String toJson(String words) {
		try {
			JSONObject cw = new JSONObject();
			cw.put("w", words);
			JSONObject ws = new JSONObject();
			ws.put("bg", 0);
			ws.put("cw", new JSONArray().put(cw));
			JSONObject result = new JSONObject();
			result.put("sn", 1);
			result.put("ws", new JSONArray().put(ws));
			return result.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
