/*
 * Draws a ring of colored arcs around a thin gray center circle and reports the color of whichever
 * arc or circle the user taps. Color 0 belongs to the center circle, and each later color gets one
 * arc, whose start angle is kept in angles. onSizeChanged sets the center, the ring radius and
 * those angles, so drawing and hit testing depend on it. A tap selects on release, and an animator
 * then widens the selected arc outward.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.draletro.mesh.smart.R;

public class ColorLumpView extends View {


    private OnColorLumpListener listener;
    private Paint paint;
    private int[] mColors = new int[]{Color.BLACK, Color.RED, Color.BLACK, Color.parseColor("#0504FF"), Color.YELLOW,
            Color.DKGRAY, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.LTGRAY};

    private int centerX = 0;
    private int centerY = 0;
    private float r = 0;
    private float strokeWidth = 0;
    private float preAngle = 0f;
    private float gapAngle = 0f;
    private RectF rectF;
    private int selectId = -1;
    private float embossPercent = 1f / 8;
    private static final int WIHTE_CIRLE = 2;
    private float[] angles = null;
    private boolean isDown = false;

    public ColorLumpView(Context context) {
        super(context);
        init();
    }

    public ColorLumpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorLumpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mColors = getResources().getIntArray(R.array.color_lump);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        rectF = new RectF();
        // The sizes use integer division: with 10 colors, 360/9 = 40 degrees per slot, gapAngle =
        // 40/6 = 6 and preAngle = 34.
        gapAngle = (360 / (mColors.length - 1)) / 6;
        preAngle = 360 / (mColors.length - 1) - gapAngle;
        angles = new float[mColors.length - 1];

    }

    float value = 0f;

    /**
     * Each frame stores the animated value and redraws, so over 200 ms the selected arc grows by
     * up to an eighth of the stroke width.
     */
    private void startAnimator() {

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, embossPercent);
        //设置动画运行的时长
        valueAnimator.setDuration(200);
        //设置动画重复播放次数
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                value = (Float) (arg0.getAnimatedValue());
                invalidate();
            }

        });
        valueAnimator.start();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // r ends as the radius of the ring's centerline: for 300x300, r = 150, strokeWidth = 50,
        // then r = 100, so the ring spans radii 75 to 125.
        r = Math.min(w, h) / 2;
        centerX = w / 2;
        centerY = h / 2;
        strokeWidth = (int) r / 3;
        r = r - strokeWidth;

        rectF.set(centerX - r, centerY - r, centerX - r + 2 * r, centerY - r + 2 * r);
        for (int i = 0; i < angles.length; i++) {
            // Each arc is centered in its slot: with preAngle 34 and gapAngle 6, arc 0 starts at
            // -17 degrees and arc 1 at 23.
            angles[i] = (preAngle + gapAngle) * i - preAngle / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 1; i < mColors.length; i++) {
            float left = centerX - r;
            float top = centerY - r;
            float right = centerX - r + 2 * r;
            float bottom = centerY - r + 2 * r;
            rectF.set(left, top, right, bottom);
            paint.setStrokeWidth(strokeWidth);
            if (selectId >= 0) {//有效的selectId以为着不在整个圆环范围之外
                if (i == selectId % mColors.length) {
                    // While pressed no arc widens. After release the rectangle grows by sx per
                    // side and the stroke by 2 * sx, so the inner edge stays and the outer edge
                    // moves out by 2 * sx.
                    float sx = isDown ? 0 : value * strokeWidth;
                    rectF.set(left - sx, top - sx, right + sx, bottom + sx);
                    paint.setStrokeWidth(strokeWidth + sx * 2);
                }
            }
            paint.setColor(mColors[i]);
            canvas.drawArc(rectF, angles[i - 1], preAngle, false, paint);
        }
        paint.setColor(Color.parseColor("#ABB1B2"));
        paint.setStrokeWidth(getResources().getDimension(R.dimen.space2));
        canvas.drawCircle(centerX, centerY, selectId == 0 ? (r / 2 + r / 12) : (r / 2), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int id = -1;
                // touch inside the center circle
                if ((int) (Math.pow(centerX - event.getX(), 2) + Math.pow(centerY - event.getY(), 2)) <= ((r * r) / 2) / 2) {
                    id = 0;
                }
                if (-1 == id) {
                    id = whichArcClick((int) event.getX(), (int) event.getY());
                }
                // A press clears the selection so the old arc shrinks back, and returning true
                // keeps the gesture so ACTION_UP arrives.
                if (-1 != id) {
                    selectId = -1;
                    isDown = true;
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                isDown = false;
                int id = -1;
                // touch inside the center circle
                if ((int) (Math.pow(centerX - event.getX(), 2) + Math.pow(centerY - event.getY(), 2)) <= ((r * r) / 2) / 2) {
                    id = 0;
                }
                if (-1 == id) {
                    id = whichArcClick((int) event.getX(), (int) event.getY());
                }
                if (-1 != id) {
                    // The lift position decides the selection; id 0 sends the center color
                    // mColors[0].
                    selectId = id;
                    startAnimator();
                    if (listener != null) {
                        listener.onColorLumpClick(mColors[id]);
                    }
                    return true;
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    private int whichArcClick(int x, int y) {
        int id = -1;
        float maxR = r + strokeWidth / 2;
        float minR = r - strokeWidth / 2;
        boolean result = ((x - centerX) * (x - centerX) + (y - centerY)
                * (y - centerY) <= maxR * maxR)
                && ((x - centerX) * (x - centerX) + (y - centerY)
                * (y - centerY) >= minR * minR);
        if (result) {
            float xOffset = x - centerX;
            float yOffset = y - centerY;
            // atan gives -90..90 degrees; adding PI on the left half and 2 PI in the upper right
            // maps the angle into 0..2 PI, clockwise on screen like drawArc.
            double angle = Math.atan(yOffset / xOffset);
            if (xOffset < 0) {
                angle += Math.PI;
            } else {
                if (yOffset < 0) {
                    angle += 2 * Math.PI;
                }
            }
            for (int i = 0; i < angles.length; i++) {
                // Each arc accepts from half a gap before its start to a full gap past its end,
                // and the lower index wins by the break. The second test subtracts 2 PI for the
                // first arc, which starts below zero: with start -20, a touch at 350 degrees
                // becomes -10 and hits arc 1.
                double startAngle = (angles[i] - gapAngle / 2) * Math.PI / 180;
                double sweepAngle = (angles[i] + preAngle + gapAngle) * Math.PI
                        / 180;
                if ((angle >= startAngle && angle <= sweepAngle)
                        || (angle - 2 * Math.PI >= startAngle && angle - 2 * Math.PI <= sweepAngle)) {
                    id = i + 1;
                    break;
                }
            }
        }
        return id;
    }

    public void setListener(OnColorLumpListener listener) {
        this.listener = listener;
    }

    public interface OnColorLumpListener {
        void onColorLumpClick(int color);
    }
}
