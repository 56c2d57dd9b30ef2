/*
 * Seek bar whose dragging can be switched off with setTouch; while off, every touch action except
 * ACTION_UP is dropped, so only the ending up event still reaches SeekBar.
 */
package br.com.jalrolia.stx2436.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {
    private boolean touch = true;

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touch && event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setTouch(boolean enabled) {
        touch = enabled;
    }
}
