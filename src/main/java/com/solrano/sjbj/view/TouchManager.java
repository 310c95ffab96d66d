/*
 * Wraps a GestureDetector to turn touches into horizontal flips, single and double taps and long
 * presses, passed on to listener interfaces. Callers must feed each MotionEvent into onTouchEvent.
 * It records the press point on down and the straight-line distance on up, then hands the event to
 * the detector. That distance is shared with the single-tap callback, which ignores a tap whose
 * finger moved more than 1 pixel. Long press is switched off in the constructor, so onLongPress
 * fires only if it is turned on again through getGestureDetector().
 */
package com.solrano.sjbj.view;

import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

 /**
 *  手势触摸响应类
 */
public class TouchManager implements GestureDetector.OnGestureListener{
	private GestureDetector mGestureDetector; 
	private OnFilpListener mOnFilpListener;										//划屏事件监听
	private OnLongPress mOnLongPress;
	
	/**
	 * Minimum horizontal fling travel for a flip, in pixels.
	 */
	private int mMinFlipDistanceX = 200;
	/**
	 * Largest vertical drift a flip may have, in pixels.
	 */
	private int mMinFlipDistanceY = 100;
	int oldX,oldY;
	/**
	 * Written on each ACTION_UP and read by onSingleTapConfirmed, which fires only after the up.
	 */
	float distant = 0;
	public TouchManager()
	{
		mGestureDetector = new GestureDetector(this);  
		mGestureDetector.setIsLongpressEnabled(false);
		//设置双击以及双击模式下的监听器，点击事件监听器
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			public boolean onSingleTapConfirmed(MotionEvent e) {
				//如果滑屏
				if(distant > 1){
					return false;
				}
				if(mOnFilpListener != null){
					mOnFilpListener.singleClick();
				}else{
					return true;
				}
				return false;
			}

			public boolean onDoubleTapEvent(MotionEvent e) {
				Log.d("lx", "e.getaction2:"+e.getAction());
				return false;
			}

			public boolean onDoubleTap(MotionEvent e) {
				Log.d("lx", "e.getaction3:"+e.getAction());
				// Reports a double tap to the flip listener, if one is set.
				if(mOnFilpListener != null){
					mOnFilpListener.doubleClick();
				}else{
					return false;
				}
				return true;
			}
        });
	}
	
	/**
	 * 该方法需要在相应页面的OnTouchListener中需调用 
	 * @param ev
	 * @return
	 */
	public boolean onTouchEvent(MotionEvent ev) 
	{  
		int action = ev.getAction();
		int newX = (int) ev.getX();
		int newY = (int) ev.getY();
		
		switch(action){
			case MotionEvent.ACTION_DOWN:
			{
				oldX = newX;
				oldY = newY;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				// The sum of squares is computed in int before it is widened to long.
				int x = newX - oldX;
				int y = newY - oldY;
				long p =  x * x + y * y;
				distant = (float) Math.sqrt(p);
				Log.d("lx", "p:"+distant);
				
				break;
			}
		}
		
		
		return mGestureDetector.onTouchEvent(ev);  
	}

	
	public boolean onDown(MotionEvent e) 
	{
		return false;
	}
	
	public void onShowPress(MotionEvent e) {}
	
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return false;
	}
	
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
	{
		return false;
	}
	
	
	public void onLongPress(MotionEvent e) 
	{
		if(mOnLongPress != null)
			mOnLongPress.onLongPress(e);
	}
	
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{
		// Start minus end, so a finger moving right gives a negative value.
		int distanceX = (int)(e1.getRawX() - e2.getRawX());  
		int distanceY = (int)(e1.getRawY() - e2.getRawY());  
		
		if(mOnFilpListener != null)
		{
			// Example: a fling from x 500 to x 200 with 40 pixels of vertical drift gives
			// distanceX 300, at least 200, and drift under 100, so flipLeft is called.
			if (   Math.abs(distanceY) < mMinFlipDistanceY  
				&& Math.abs(distanceX) >= mMinFlipDistanceX)
			{
				if( distanceX < 0)
					mOnFilpListener.flipRight();                 //屏幕上翻,下一页
				else 
					mOnFilpListener.flipLeft();               //屏幕下翻上一页
				// Consumes the fling only when a flip was reported; other flings return false.
				return true;
			}
		}
		
		return false; 
	}
	

	/**
	 * 设置拖动可触发左右划屏效果的最小移动像素
	 * @param x
	 * @param y
	 */
	public void setMinFlipDistance(int x, int y){
		// x is a minimum horizontal travel, while y is a maximum vertical drift.
		mMinFlipDistanceX = x;
		mMinFlipDistanceY = y;
	}
	
	/**
	 * 设置 划屏效果实现接口
	 * @param l
	 */
	public void setOnFilpListener(OnFilpListener l){mOnFilpListener = l;}
	public OnFilpListener getOnFilpListener() {return mOnFilpListener;}

	/**
	 * 设置 长按事件处理接口
	 * @param l
	 */
	public void setOnLongPress(OnLongPress l){mOnLongPress = l;}
	public OnLongPress getOnLongPress() {return mOnLongPress;}
	/*
	 * 获取gesturedetector对象
	 * */
	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}

	public static interface OnFilpListener{
		void flipLeft();	//向左划
		void flipRight();	//向右划
		void singleClick(); //屏幕单击
		void doubleClick(); //双击屏幕
	}
	
	public static interface OnLongPress{void onLongPress(MotionEvent e);}
	
}
