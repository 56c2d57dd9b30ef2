/*
 * Stand-in for the chart library: the app calls a customised line-chart library that no registry
 * serves, so this small replacement is written from the app's calls.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.c.c;
import com.github.mikephil.charting.c.l;
import com.github.mikephil.charting.d.h;
import com.github.mikephil.charting.d.i;
import com.github.mikephil.charting.d.j;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A line chart: draws each visible data set as a line scaled to the left axis, with the x labels
 * at the bottom. While touch and drag are on, a finger drags the nearest draggable entry of a
 * draggable data set up and down (with the other central entries when it is one of them) and the
 * listener hears of each move and of the release.
 */
public class LineChart extends View {
    /** x index of the decades 10 Hz, 100 Hz, 1 kHz and 10 kHz on the crossover scale. */
    private static final int[] DECADE_X = {100, 700, 1300, 1900};
    private static final String[] DECADE_LABELS = {"10", "100", "1k", "10k"};

    private final com.github.mikephil.charting.c.j xAxis = new com.github.mikephil.charting.c.j();
    private final l axisLeft = new l();
    private final l axisRight = new l();
    private final c legend = new c();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float dp;
    private i data;
    private com.github.mikephil.charting.f.d listener;
    private String description = "";
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean highlightEnabled = true;
    private boolean highlightPerDrag = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground = true;
    private boolean crossover;
    private boolean centralEnabled;
    private int[] indexCentral = new int[0];
    private int backgroundColor = Color.TRANSPARENT;
    private float phaseY = 1f;
    private h dragged;
    private int draggedSet;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
    }

    public void setData(i data) {
        this.data = data;
        dragged = null;
    }

    public i getData() {
        return data;
    }

    public com.github.mikephil.charting.c.j getXAxis() {
        return xAxis;
    }

    public l getAxisLeft() {
        return axisLeft;
    }

    /** Kept for the callers; the stand-in draws no right axis. */
    public l getAxisRight() {
        return axisRight;
    }

    /** Kept for the callers; the stand-in draws no legend. */
    public c getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(com.github.mikephil.charting.f.d listener) {
        this.listener = listener;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataTextDescription(String text) {
        this.noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    /** Whether the dragged entry is marked by a line in its set's highlight colour. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    /** Kept for the callers; the stand-in never zooms. */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** Kept for the callers; the stand-in never zooms. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    /**
     * The crossover chart: its x indexes are the crossover's log frequency scale (600 a decade, 10
     * Hz at 100), so decade guide lines are drawn instead of the x labels.
     */
    public void setCrossoverGrafico(boolean crossover) {
        this.crossover = crossover;
    }

    /** Turns the central group on or off and sets the x indexes of its entries. */
    public void a(boolean enabled, int[] xIndexes) {
        centralEnabled = enabled;
        indexCentral = xIndexes;
    }

    public int[] getIndexCentral() {
        return indexCentral;
    }

    public void setIndexCentral(int[] xIndexes) {
        indexCentral = xIndexes;
    }

    /** The last x index. */
    public float getXChartMax() {
        return data == null ? 0 : data.xVals.size() - 1;
    }

    /** Grows the values from zero to their place over the given time. */
    public void b(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        backgroundColor = color;
    }

    private float yMin() {
        if (axisLeft.min != null) {
            return axisLeft.min;
        }
        float min = axisLeft.startAtZero ? 0 : Float.MAX_VALUE;
        for (j set : data.dataSets) {
            for (h e : set.entries) {
                min = Math.min(min, e.value);
            }
        }
        return min == Float.MAX_VALUE ? 0 : min;
    }

    private float yMax() {
        if (axisLeft.max != null) {
            return axisLeft.max;
        }
        float max = axisLeft.startAtZero ? 0 : -Float.MAX_VALUE;
        for (j set : data.dataSets) {
            for (h e : set.entries) {
                max = Math.max(max, e.value);
            }
        }
        return max == -Float.MAX_VALUE ? 1 : max;
    }

    private float yRange() {
        float range = yMax() - yMin();
        return range == 0 ? 1 : range;
    }

    private String yLabel(float value) {
        return axisLeft.formatter != null ? axisLeft.formatter.a(value) : String.valueOf(Math.round(value));
    }

    private void layoutContent() {
        paint.setTextSize(axisLeft.textSize * dp);
        paint.setTypeface(axisLeft.typeface);
        float left = 8 * dp;
        if (axisLeft.enabled && axisLeft.drawLabels) {
            left += Math.max(paint.measureText(yLabel(yMin())), paint.measureText(yLabel(yMax()))) + 4 * dp;
        }
        float bottom = 8 * dp;
        if (xAxis.enabled && xAxis.drawLabels) {
            bottom += xAxis.textSize * dp + 4 * dp;
        }
        content.set(left, 8 * dp, getWidth() - 8 * dp, getHeight() - bottom);
    }

    private float xPx(int xIndex) {
        return content.left + content.width() * xIndex / Math.max(1, data.xVals.size() - 1);
    }

    private float yPx(float value) {
        return content.bottom - content.height() * (value - yMin()) / yRange();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        layoutContent();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawLeftAxis(canvas);
        drawXAxis(canvas);
        for (j set : data.dataSets) {
            if (set.visible) {
                drawSet(canvas, set);
            }
        }
        if (dragged != null && highlightPerDrag) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(data.b(draggedSet).highlightColor);
            canvas.drawLine(xPx(dragged.xIndex), content.top, xPx(dragged.xIndex), content.bottom, paint);
        }
        if (!description.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, content.right, content.bottom - 4 * dp, paint);
        }
    }

    private void drawLeftAxis(Canvas canvas) {
        if (!axisLeft.enabled) {
            return;
        }
        paint.setTextSize(axisLeft.textSize * dp);
        paint.setTypeface(axisLeft.typeface);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setStrokeWidth(1);
        for (int k = 0; k <= 4; k++) {
            float value = yMin() + yRange() * k / 4;
            float y = yPx(value);
            if (axisLeft.drawGridLines) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.GRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axisLeft.drawLabels) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axisLeft.textColor);
                canvas.drawText(yLabel(value), content.left - 4 * dp, y + paint.getTextSize() / 3, paint);
            }
        }
        if (axisLeft.drawAxisLine) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.enabled) {
            return;
        }
        paint.setTextSize(xAxis.textSize * dp);
        paint.setTypeface(xAxis.typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(1);
        if (crossover) {
            for (int k = 0; k < DECADE_X.length; k++) {
                drawXLabel(canvas, DECADE_X[k], DECADE_LABELS[k], true);
            }
        } else {
            float lastRight = -Float.MAX_VALUE;
            for (int x = 0; x < data.xVals.size(); x += xAxis.labelSpace + 1) {
                boolean dashed = data.dashed != null && data.dashed.get(x);
                String label = data.xVals.get(x);
                float half = paint.measureText(label) / 2;
                if ((data.dashed == null || dashed) && xPx(x) - half > lastRight + 2 * dp) {
                    drawXLabel(canvas, x, label, dashed);
                    lastRight = xPx(x) + half;
                }
            }
        }
        if (xAxis.drawAxisLine) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
    }

    private void drawXLabel(Canvas canvas, int x, String label, boolean dashed) {
        if (xAxis.drawGridLines || dashed) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(dashed ? xAxis.textColor : Color.GRAY);
            paint.setPathEffect(dashed ? new DashPathEffect(new float[] {4 * dp, 4 * dp}, 0) : null);
            canvas.drawLine(xPx(x), content.top, xPx(x), content.bottom, paint);
            paint.setPathEffect(null);
        }
        if (xAxis.drawLabels) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.textColor);
            canvas.drawText(label, xPx(x), content.bottom + 4 * dp + paint.getTextSize(), paint);
        }
    }

    private void drawSet(Canvas canvas, j set) {
        List<h> entries = new ArrayList<>(set.entries);
        if (entries.isEmpty()) {
            return;
        }
        Collections.sort(entries, (p, q) -> Integer.compare(p.xIndex, q.xIndex));
        float[] xs = new float[entries.size()];
        float[] ys = new float[entries.size()];
        for (int k = 0; k < xs.length; k++) {
            xs[k] = xPx(entries.get(k).xIndex);
            ys[k] = yPx(entries.get(k).value * phaseY);
        }
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int k = 1; k < xs.length; k++) {
            if (set.cubic) {
                int before = Math.max(0, k - 2);
                int after = Math.min(xs.length - 1, k + 1);
                float f = set.cubicIntensity;
                path.cubicTo(xs[k - 1] + (xs[k] - xs[before]) * f, ys[k - 1] + (ys[k] - ys[before]) * f,
                        xs[k] - (xs[after] - xs[k - 1]) * f, ys[k] - (ys[after] - ys[k - 1]) * f, xs[k], ys[k]);
            } else {
                path.lineTo(xs[k], ys[k]);
            }
        }
        if (set.filled) {
            Path fill = new Path(path);
            fill.lineTo(xs[xs.length - 1], content.bottom);
            fill.lineTo(xs[0], content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.fillColor);
            paint.setAlpha(set.fillAlpha);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.color);
        paint.setStrokeWidth(set.lineWidth * dp);
        if (set.dash != null) {
            paint.setPathEffect(new DashPathEffect(new float[] {set.dash[0] * dp, set.dash[1] * dp}, set.dash[2] * dp));
        }
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(set.valueTextSize * dp);
        paint.setTypeface(set.valueTypeface);
        for (int k = 0; k < xs.length; k++) {
            if (set.drawCircles) {
                paint.setColor(set.circleColor);
                canvas.drawCircle(xs[k], ys[k], 4 * dp, paint);
                if (set.drawCircleHole) {
                    paint.setColor(backgroundColor);
                    canvas.drawCircle(xs[k], ys[k], 2 * dp, paint);
                }
            }
            if (set.drawValues) {
                float value = entries.get(k).value;
                paint.setColor(set.valueTextColor);
                canvas.drawText(set.valueFormatter != null ? set.valueFormatter.a(value) : String.valueOf(value),
                        xs[k], ys[k] - 6 * dp, paint);
            }
        }
    }

    /** The draggable entry of a visible, draggable set nearest to x; its set goes in draggedSet. */
    private h nearestDraggable(float x) {
        h nearest = null;
        float distance = Float.MAX_VALUE;
        for (int s = 0; s < data.f(); s++) {
            j set = data.b(s);
            if (!set.visible || !set.draggable) {
                continue;
            }
            for (h e : set.entries) {
                if (e.draggable && Math.abs(xPx(e.xIndex) - x) < distance) {
                    distance = Math.abs(xPx(e.xIndex) - x);
                    nearest = e;
                    draggedSet = s;
                }
            }
        }
        return nearest;
    }

    private boolean isCentral(int xIndex) {
        for (int central : indexCentral) {
            if (central == xIndex) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        layoutContent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = nearestDraggable(event.getX());
                if (listener != null && dragged == null) {
                    listener.c();
                } else if (listener != null && highlightEnabled) {
                    listener.a(dragged, draggedSet, new com.github.mikephil.charting.h.d(dragged.xIndex, draggedSet));
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                h entry = dragged;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragged = null;
                }
                if (entry != null && dragEnabled) {
                    float value = yMin() + (content.bottom - event.getY()) / content.height() * yRange();
                    value = Math.max(yMin(), Math.min(yMax(), value));
                    entry.b(value);
                    if (centralEnabled && isCentral(entry.xIndex)) {
                        j set = data.b(draggedSet);
                        for (int central : indexCentral) {
                            if (set.c(central) != null) {
                                set.c(central).b(value);
                            }
                        }
                    }
                    invalidate();
                    if (listener != null) {
                        listener.a(entry, entry.xIndex, event);
                    }
                }
                return true;
            default:
                dragged = null;
                invalidate();
                return true;
        }
    }
}
