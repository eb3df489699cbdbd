/*
 * A button that, once held past the platform long-press timeout, calls its listener at once and
 * then about every 100 ms until release, plus one final call on release. performLongClick records
 * mStart and posts mThread, which reposts itself while isPressed() holds. A touch ACTION_UP, or a
 * key-up of DPAD center or Enter, removes the pending post and, if mStart is set, runs endRepeat.
 */
package com.dorbero.chargemastewifi;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class longPressButton extends Button{
	public static final String TAG="RepeatButton";
	private OnLongClickListener mListener;
	private long mInterval=100;
	private long mStart;
	// fires the listener repeatedly while the button stays pressed
	private Runnable mThread=new Runnable(){
		public void run(){
			doRepeat(false);
			if(isPressed()){
				postDelayed(this,mInterval);
			}
		}
	};
	public longPressButton(Context context) {
		super(context);
	}
	public longPressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public longPressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setLongClickable(true);
	}
	private void doRepeat(boolean last){
		if(mListener!=null)
			mListener.OnLongClick(this);
	}
	private void endRepeat(){
		doRepeat(true);
		mStart=0;
	}
	/**
	 * This overloads rather than overrides View.setOnLongClickListener, since it takes the nested
	 * interface. Only this listener is driven by the repeat loop.
	 */
	public void setOnLongClickListener(OnLongClickListener l){
		mListener=l;
		mInterval=100;
	}
	public interface OnLongClickListener{
		public void OnLongClick(View v);
	}
	@Override
	public boolean performLongClick() {
		mStart = SystemClock.elapsedRealtime();
        post(mThread);
        return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_UP){
			removeCallbacks(mThread);
			if(mStart!=0)
				endRepeat();
		}
		return super.onTouchEvent(event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for center and Enter to mark the press handled, but still calls super so
		// the Button's normal key handling runs.
		if(keyCode!=KeyEvent.KEYCODE_DPAD_CENTER&&keyCode!=KeyEvent.KEYCODE_ENTER)
			return super.onKeyDown(keyCode, event);					
		else{
			super.onKeyDown(keyCode, event);								
			return true;
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode!=KeyEvent.KEYCODE_DPAD_CENTER&&keyCode!=KeyEvent.KEYCODE_ENTER)
			return super.onKeyUp(keyCode, event);					
		else{
			removeCallbacks(mThread);
			if(mStart!=0)
				endRepeat();
			super.onKeyUp(keyCode, event);
			return true;
		}
	}
	
	
}
