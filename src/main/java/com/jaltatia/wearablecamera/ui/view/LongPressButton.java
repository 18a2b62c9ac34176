/*
 * Button that reports long presses. A touch held for 800 ms runs longPressTrigger, and
 * repeatRunnable reposts itself every actionInterval ms while longPressed stays set. On release,
 * on cancel or on a move outside the bounds, endLongPress removes both tasks and clears the flag.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class LongPressButton extends Button {
	Handler handler = new Handler();
	LongPressCallback listener;
	boolean longPressed;
	Runnable repeatRunnable = new LongPressRepeatTask(this);

	private Runnable longPressTrigger = new LongPressRunnable(this);
	/**
	 * Delay in ms between repeat runs; it is 0 until setActionInterval is called.
	 */
	long actionInterval;

	public LongPressButton(Context context) {
		super(context);
	}

	public LongPressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LongPressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Removes both pending tasks. Returns whether a long press was active, and only then calls
	 * onLongPressEnd. Named apart from View.cancelLongPress.
	 */
	private boolean endLongPress() {
		handler.removeCallbacks(repeatRunnable);
		handler.removeCallbacks(longPressTrigger);
		boolean triggered = longPressed;
		if (longPressed) {
			longPressed = false;
			if (listener != null) {
				listener.onLongPressEnd();
			}
		}
		return triggered;
	}

	public final boolean isLongPressed() {
		return longPressed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			handler.postDelayed(longPressTrigger, 800L);
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Leaving the bounds ends the press, but the event still reaches super.
			if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
				endLongPress();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (endLongPress()) {
				setPressed(false);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// After a long press the up event is consumed before super, so the Button does not
			// also handle it as a click.
			if (endLongPress()) {
				setPressed(false);
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	public void setActionInterval(long interval) {
		actionInterval = interval;
	}

	public void setLongPressListner(LongPressCallback callback) {
		listener = callback;
	}
}
