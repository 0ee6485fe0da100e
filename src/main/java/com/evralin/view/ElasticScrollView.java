/*
 * ScrollView that drags its first child past the top or bottom edge while the finger moves and
 * slides it back when the finger lifts. onFinishInflate picks up the child, and onTouchEvent feeds
 * each event to commOnTouchEvent before normal scrolling. During a drag the child's resting bounds
 * are saved once in normal; release animates the child back, restores those bounds and clears
 * normal for the next drag.
 */
package com.evralin.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
* 类说明: 带有弹性的ScrollView
* 通常用于外部嵌入ListView之类 
	
*/

public class ElasticScrollView extends ScrollView {
	private Context context;
	/**
	 * inner = ElasticScrollView的第一个child
	 */
	private View inner;
	/**
	 * y=手指滑动屏幕的时候的y轴坐标
	 */
	private float y;

	private Rect normal = new Rect();
	private Boolean startNeedMove;
	private float measureY;
	
	public ElasticScrollView(Context context) {
		super(context);
		this.context = context;
		this.startNeedMove=false;
	}
	
	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.startNeedMove=false;
	}
	
	@Override
	protected void onFinishInflate() { 
		y=0.0f;
		if(getChildCount()>0){
			inner = getChildAt(0);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (inner == null) {
			return super.onTouchEvent(ev);
		} else {
			commOnTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}
	
	public void commOnTouchEvent(MotionEvent ev) {
		int action = ev.getAction(); 
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下的时候重置y坐标为0,要不左右滑动的时候会出现问题 
			y=0;
			break; 
		case MotionEvent.ACTION_UP:
			// 手指松开的时候动画回滚item到原始位置,并且y标记为0
			y=0;
			if(isNeedAnimation()){
				animation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// y is 0 after a down or up event, so the first move uses its own position and scrolls
			// nothing.
			float preY = y;
			if(preY==0){
				preY=ev.getY();
			}
			float nowY = ev.getY();
			// 以下代码实现了android系统自带的拖拉回营养和触摸屏效果  
			int deltaY = (int) (preY - nowY)/3;
			// 滚动ScrollView 
			scrollBy(0, deltaY);
			y = nowY;
			// Only at the top or bottom edge does the child itself shift. Example: preY 300 and
			// nowY 270 give deltaY 10; with height 1000 and 200 pixels moved since the edge was
			// reached, the factor (4000-200)/1000/2 = 1.9 shifts the child by 19.
			if(isNeedMove()){
				// 如果第一次才赋值
				if(!startNeedMove){
					measureY = nowY;
					startNeedMove = true;
				}
				//抖动的系数(高度*4-移动的距离)/高度/2
				deltaY=(int) (deltaY*((getHeight()*4-Math.abs(nowY-measureY))/getHeight()/2f));
				// 把整个LinearLayout往上/往下移动,产生弹性效果    
				// 表明已经移动过了
				if (normal.isEmpty()) { 
					// 保留正常的布局位置 
					normal.set(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());  
				}
				inner.layout(inner.getLeft(), inner.getTop() - deltaY, inner.getRight(), inner.getBottom()-deltaY);
			}

			break; 
		default:
			break;  
		} 
	}
	
	/** 
	 * 回缩动画实现 
	 */
	public void animation() { // 开启移动动画 
		// 设置回缩的动画  
        TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(), 0);  
        ta.setDuration(700);  
        inner.startAnimation(ta); 
        // 回到原位置  
        inner.layout(normal.left, normal.top, normal.right, normal.bottom);  
        // 清空 
        normal.setEmpty();  
	}
	
	// 是否需要开启动画 
	public boolean isNeedAnimation() { 
		// Also ends the current drag, so the next one records a fresh starting point in measureY.
		startNeedMove=false;
		return !normal.isEmpty(); 
	}
	
	// 是否需要移动布局 
	public boolean isNeedMove() { 
		// 内部布局高度超出ScrollView高度的部分
		int offset = inner.getMeasuredHeight() - getHeight(); 
		// offset is how much taller the child is than this view, so equality marks the bottom; a
		// child shorter than the view gives a negative offset and only the top matches.
		int scrollY = getScrollY();
		// 0是顶部、后面那个是底部
		return scrollY == 0 || scrollY == offset; 
	} 
}
