/*
 * Compound view that inflates a layout holding an icon, a title and a count label into itself and
 * exposes a setter for each. All constructors lead into the three-argument one, which binds the
 * three child views by ID, so the setters rely on the layout providing those IDs.
 */
package com.evralin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.commonviews.R;

/**
* 类说明: 带有顶部数量提示的BadgeView
* 包含imageview和textview
	
*/

@SuppressLint("NewApi")
public class BadgeView extends RelativeLayout{
	private ImageView imgView;
	private TextView	titleView;
	private TextView	countView;
	
	private Context mcontext;
	
	public BadgeView(Context context) {
		this(context, null, 0);
	}
	
	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mcontext	= context;
		
		inflate(mcontext, R.layout.badge_view, this);

		imgView	= (ImageView) findViewById(R.id.badge_view_image);
		titleView	= (TextView) findViewById(R.id.badge_view_text);
		countView	= (TextView) findViewById(R.id.badge_view_count);
	}
	
	public void setCountHint(int count) {
		// Zero hides the count label; any other value, including a negative one such as -2, is
		// shown as its decimal text.
		if (count == 0) {
			countView.setVisibility(View.GONE);
			return;
		}
		
		String countStr = count + "";
		countView.setText(countStr);
		countView.setVisibility(View.VISIBLE);
	}
	
	public void setImgResource(int id) {
		imgView.setImageResource(id);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void setTitleColor(int r,int g, int b){
		titleView.setTextColor(Color.rgb(r, g, b));
	}
	
	/**
	 * The argument is passed straight to setTextColor as a packed color value.
	 */
	public void setTitleColor(int colorID){
		titleView.setTextColor(colorID);
	}
}
