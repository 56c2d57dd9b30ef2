/*
 * Switch whose touch handling can be turned off with setTouch; while off, onTouchEvent returns
 * false before super runs, so touches never reach the switch, and getTouch reports the flag.
 */
package br.com.jalrolia.stx2436.utils;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MySwitchCompat extends SwitchCompat {
	private boolean touch = true;

    public MySwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
		if (!touch) {
			return false;
        	}
		
       	return super.onTouchEvent(event);
   	}
	
	public void setTouch(boolean enabled) {
		touch = enabled;
	}

	public boolean getTouch() {
		return touch;
	}
}
