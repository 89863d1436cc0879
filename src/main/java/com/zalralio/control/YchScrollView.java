/*
 * Scroll view that reports its scroll offset to a listener and lets its first child be pulled past
 * either end, springing it back on release. Each move is damped by HEIGHT and applied with
 * scrollBy. When the offset sits at 0 or at its maximum, the child is re-laid out by the move,
 * with its starting bounds kept in mRect. On ACTION_UP a non-empty mRect triggers comeBack, and
 * the handler polls getScrollY until it settles.
 */
package com.zalralio.control;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class YchScrollView extends ScrollView {

	/**
	 * First child, captured after inflation; while it is null, onTouchEvent skips all pull
	 * handling.
	 */
	private View mView;
	
	/**
	 * Child bounds from before the current pull; empty means no pull is in progress, so it is
	 * filled only on the first pulled move.
	 */
	private Rect mRect;
	
	final float HEIGHT = 360;
	
	/**
	 * The distances sum path length per axis since ACTION_DOWN; xLast and yLast hold the last
	 * pointer position and are shared by intercept and touch handling.
	 */
	private float xDistance, yDistance, xLast, yLast;
	
	private OnScrollListener onScrollListener;
	
	/**
	 * Each message reads the offset and reposts itself 5 ms later only if the offset changed, so
	 * polling ends on the first unchanged read; the listener hears every read, including the last.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int scrollY = YchScrollView.this.getScrollY();
			if(lastScrollY != scrollY){
	            lastScrollY = scrollY;
	            handler.sendMessageDelayed(handler.obtainMessage(), 5);
	        }
			if(onScrollListener != null){
				onScrollListener.onScroll(scrollY);
			}
		};
	};
	
	private int lastScrollY;
	
	public YchScrollView(Context context) {
		super(context);
		mRect = new Rect();		
	}

	public YchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRect = new Rect();
	}

	public YchScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRect = new Rect();
	}

	@Override  
	protected void onFinishInflate() {  
		if (getChildCount() > 0) {  
			mView = getChildAt(0);  
		}  
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new gesture restarts both sums, so direction is judged per gesture.
            xDistance = yDistance = 0f;
            xLast = ev.getX();
            yLast = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            final float curX = ev.getX();
            final float curY = ev.getY();

            xDistance += Math.abs(curX - xLast);
            yDistance += Math.abs(curY - yLast);
            xLast = curX;
            yLast = curY;

            // Example: moves of 3 px across and 2 px down give 3 > 2, so the gesture is left to
            // the children.
            if (xDistance > yDistance) {
                return false;
            }
            
            // A vertical path beyond 5 px that is not outweighed horizontally claims the gesture
            // for scrolling.
            if(yDistance > 5){
            	return true;
            }
        }

        return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The listener gets the offset on every touch event, and lastScrollY is seeded for the
		// handler's first comparison.
		if(onScrollListener != null){
			lastScrollY = getScrollY();
			onScrollListener.onScroll(lastScrollY);
		}
		
		if(mView != null){
			switch (ev.getAction()){
				case MotionEvent.ACTION_DOWN:{
					yLast = ev.getY();
					xLast = ev.getX();
					break;
				}
				case MotionEvent.ACTION_UP:{
					if(isNeedComeBack()){
						comeBack();
					}
					// The first poll is posted after the fling starts, so the listener follows the
					// scroll until it stops.
					fling(5);
					handler.sendMessageDelayed(handler.obtainMessage(), 5);
					break;
				}
				case MotionEvent.ACTION_MOVE:{
					float preY = yLast;
					float nowY = ev.getY();
					// Example: a 36 px move up gives changeY 36 and deltaY round(0.9 × 36) = 32;
					// the same move down gives -32.
					float changeY = preY - nowY;
					//变换速率
					int deltaY = Math.round(changeY > 0 ? (Math.abs((HEIGHT - changeY)/HEIGHT) * changeY) :(Math.abs((HEIGHT + changeY)/HEIGHT) * changeY));
					
					scrollBy(0, deltaY);
					// Offset range is 0 to child height minus view height; with a 1000 px child in
					// an 800 px view, that is 0 to 200.
					if(isNeedMove()){ //当前位置在顶部或者底部
						
						if(mRect.isEmpty()){
							mRect.set(mView.getLeft(), mView.getTop(), mView.getRight(), mView.getBottom());
						}
						
						// Pulling down makes deltaY negative, so the child's top grows; moves stop
						// once the top would reach HEIGHT.
						if(isTop() && mView.getTop() - deltaY < HEIGHT){
							mView.clearAnimation();
							mView.layout(mView.getLeft(), mView.getTop() - deltaY, mView.getRight(), mView.getBottom() - deltaY);			
						}
						
						if(isBottom() && mView.getMeasuredHeight() - mView.getBottom() + deltaY < HEIGHT){
							mView.clearAnimation();
							mView.layout(mView.getLeft(), mView.getTop() - deltaY, mView.getRight(), mView.getBottom() - deltaY);						
						}
					}
					
					yLast = nowY;
					break;
				}
				default:break;
			}
		}
		
		return super.onTouchEvent(ev);
	}
	
	private boolean isNeedMove(){
		int offset = mView.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		
		if(scrollY == 0 || scrollY == offset) {
			return true;
		}
		
		return false;
	}
	
	private boolean isTop(){
		int scrollY = getScrollY();
		
		if(scrollY == 0) {
			return true;
		}
		
		return false;
	}
	
	private boolean isBottom(){
		int offset = mView.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		
		if(scrollY == offset) {
			return true;
		}
		
		return false;
	}
	
	private boolean isNeedComeBack(){
		// A saved rect means the child was displaced since the last release.
		return !mRect.isEmpty();
	}
	
	/**
	 * The layout jumps to the saved bounds at once, and the animation slides the child from where
	 * it was back to them. Emptying mRect lets the next pull record fresh bounds.
	 */
	private void comeBack(){
		// Example: with top 40 and saved top 0, drawing starts 40 px down and slides to 0.
		TranslateAnimation ta = new TranslateAnimation(0, 0, mView.getTop() - mRect.top, 0);
		ta.setDuration(500);
		ta.setInterpolator(new DecelerateInterpolator());
		mView.startAnimation(ta);
		
		mView.layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
		mRect.setEmpty();
	}
	
	public void setOnScrollListener(OnScrollListener onScrollListener){
		this.onScrollListener = onScrollListener;
	}
	
	public interface OnScrollListener{
		void onScroll(int scrollY);
	}
}
