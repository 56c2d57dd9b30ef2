/*
 * Spinner whose touch handling can be switched off with setTouch; while off, onTouchEvent returns
 * false without calling super, so touches never reach the spinner's own handling, and getTouch
 * reports the current flag.
 */
package br.com.jalrolia.stx2436.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MySpinner extends AppCompatSpinner {
    private boolean touch = true;

    public MySpinner(Context context, AttributeSet attrs) {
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
