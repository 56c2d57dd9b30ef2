/*
 * Seek bar shown and operated vertically: measure and size passes get swapped width and height,
 * drawing is rotated a quarter turn, and touches set progress from their vertical position instead
 * of the base class's handling. The last sizes are kept so setProgress can repeat the swapped size
 * pass.
 */
package br.com.jalrolia.stx2436.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    private boolean touch = true;
	private int lastWidth;
	private int lastHeight;
	private int lastOldWidth;
	private int lastOldHeight;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Swapping h and w lets the base class lay out its track along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
		lastWidth = w;
		lastHeight = h;
		lastOldWidth = oldw;
		lastOldHeight = oldh;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Swaps the measured results back so the view's long side runs vertically.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Repeats the swapped size pass with the stored sizes so the base class places the thumb
		// again for the new progress.
		onSizeChanged(lastWidth, lastHeight, lastOldWidth, lastOldHeight);
	}
    
    public void setTouch(boolean enabled) {
        touch = enabled;
    }
    
    public boolean getTouch() {
        return touch;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
        	}
		if (!touch && event.getAction() != MotionEvent.ACTION_UP) {
			return false;
        	}

		switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		    case MotionEvent.ACTION_MOVE:
		    case MotionEvent.ACTION_UP:
                // Example: max 100, height 400, touch at y 100 gives 100 minus 25, so 75; the top
                // edge gives max and the bottom 0.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(progress);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
		}
		return true;
	}
}
