/*
 * Hue values map linearly onto x between left() and left() + width(), a track inset by one thumb
 * radius so that thumbs at 0 and 360 stay fully visible. A touch down picks one thumb, and later
 * moves drag only that thumb, never past the other, so min stays at or below max. setValue reports
 * the range to the listener with isFromUser false, while touches report with true. The hue
 * gradient depends on the view size and is rebuilt in onSizeChanged.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with two thumbs that pick a range of hue, 0..360. The track shows the hue colours; the part
 * outside the range is dimmed. Every move reports the range to the listener.
 */
public class RangeSeekBar extends View {

    private static final float MAX = 360f;

    private float minValue = 0f;
    private float maxValue = MAX;
    private OnRangeChangedListener listener;

    private Paint trackPaint;
    private Paint dimPaint;
    private Paint thumbPaint;
    private Paint thumbStrokePaint;
    private float thumbRadius;
    private float trackHeight;
    /** 0 = none, 1 = the min thumb, 2 = the max thumb. */
    private int dragging = 0;

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);
    }

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        trackHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint.setColor(0xAAFFFFFF);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(Color.WHITE);
        thumbStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setStrokeWidth(trackHeight / 2);
        thumbStrokePaint.setColor(Color.GRAY);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setValue(int min, int max) {
        // The pair is sorted and clamped: setValue(300, 20) gives min 20 and max 300, and 400
        // becomes 360.
        minValue = clamp(Math.min(min, max));
        maxValue = clamp(Math.max(min, max));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, minValue, maxValue, false);
        }
    }

    private float clamp(float value) {
        return Math.max(0f, Math.min(MAX, value));
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float width() {
        // At least 1, so toValue never divides by zero before layout gives the view a width.
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float toX(float value) {
        // Example: no padding, thumbRadius 30 px and view width 780 give left 30 and width 720, so
        // value 180 maps to x 390.
        return left() + width() * value / MAX;
    }

    private float toValue(float x) {
        // Inverse of toX: x 390 gives 180 in that example, and touches beyond either end are
        // clamped to 0 or 360.
        return clamp((x - left()) * MAX / width());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Hue colours at 0, 60, ... 360 degrees.
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        // Seven evenly spaced colours (null positions) across exactly the track span, so the hue
        // shown at an x matches the value toValue gives there.
        trackPaint.setShader(new LinearGradient(left(), 0, left() + width(), 0, colors, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the thumb diameter plus vertical padding; adding 0.5 rounds rather than
        // truncates.
        int height = (int) (2 * thumbRadius + getPaddingTop() + getPaddingBottom() + 0.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = cy - trackHeight / 2;
        float bottom = cy + trackHeight / 2;
        float minX = toX(minValue);
        float maxX = toX(maxValue);
        canvas.drawRect(left(), top, left() + width(), bottom, trackPaint);
        // The two translucent white rects cover the track below min and above max.
        canvas.drawRect(left(), top, minX, bottom, dimPaint);
        canvas.drawRect(maxX, top, left() + width(), bottom, dimPaint);
        // Radius reduced by the stroke width, so the outline stays inside thumbRadius and is not
        // clipped at the view edges.
        canvas.drawCircle(minX, cy, thumbRadius - thumbStrokePaint.getStrokeWidth(), thumbPaint);
        canvas.drawCircle(minX, cy, thumbRadius - thumbStrokePaint.getStrokeWidth(), thumbStrokePaint);
        canvas.drawCircle(maxX, cy, thumbRadius - thumbStrokePaint.getStrokeWidth(), thumbPaint);
        canvas.drawCircle(maxX, cy, thumbRadius - thumbStrokePaint.getStrokeWidth(), thumbStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie the one that can move towards the touch.
                float toMin = Math.abs(value - minValue);
                float toMax = Math.abs(value - maxValue);
                // Example: min and max both 100 and a touch at 50 is a tie, so the min thumb is
                // taken, which can move left; a touch at 150 takes the max thumb.
                dragging = (toMin < toMax || (toMin == toMax && value < minValue)) ? 1 : 2;
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                move(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                move(value);
                return true;
            case MotionEvent.ACTION_UP:
                move(value);
                // The up position is applied before the drag ends; a cancel ends it without
                // moving.
                dragging = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        // Other actions go to the default View handling.
        return super.onTouchEvent(event);
    }

    private void move(float value) {
        if (dragging == 1) {
            // The min thumb stops at the max thumb and vice versa, so the range can shrink to a
            // single value but never invert.
            minValue = Math.min(value, maxValue);
        } else if (dragging == 2) {
            maxValue = Math.max(value, minValue);
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, minValue, maxValue, true);
        }
    }
}
