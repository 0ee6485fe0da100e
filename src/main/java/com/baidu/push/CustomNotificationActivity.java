/*
 * Shows a pushed notification's title and custom content in two text views, taken from the
 * launching intent's notification_title and extra_extra_custom_content extras, and offers one
 * button that starts Splash.
 */
package com.baidu.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennomex.activity.Splash;
import com.lanletia.R;

public class CustomNotificationActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_custom_notification_activity);
		TextView nt = (TextView) findViewById(R.id.flip);
		TextView ct = (TextView) findViewById(R.id.RCFill);
		Intent i = getIntent();
		// A missing extra gives null, which setText shows as empty text.
		String strTitle = i.getStringExtra("notification_title");
		String strContent = i.getStringExtra("extra_extra_custom_content"); 
		nt.setText(strTitle);
		ct.setText(strContent);
		Button b = (Button) findViewById(R.id.RCStroke);
		// This activity is not finished before Splash starts, so it stays on the back stack.
		b.setOnClickListener(new View.OnClickListener(){
		
	@Override
		public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(CustomNotificationActivity.this, Splash.class);
		startActivity(intent);
	
		}		
		});
		
	}
}
