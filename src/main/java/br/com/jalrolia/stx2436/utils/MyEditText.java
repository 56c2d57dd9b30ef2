/*
 * Edit field that, on each touch-down while focusable, saves its current text and blanks it, then
 * puts the saved text back when Back is released before the input method sees the key; setTouch
 * can turn touch handling off.
 */
package br.com.jalrolia.stx2436.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class MyEditText extends AppCompatEditText {
    private String tempString;
    private boolean touch = true;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touch) {
            // Skipping super keeps the touch away from the base view's own handling, and the text
            // stays as it is.
            return false;
        }

        // The text is saved only when the field can take focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFocusable()) {
                tempString = getText().toString();
                setText("");
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With no value saved by a touch the text stays.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && tempString != null) {
            setText(tempString);
        }
        // Returning false lets the key continue on to the input method as usual.
        return false;
    }

    public void setTouch(boolean enabled) {
        touch = enabled;
    }
}
