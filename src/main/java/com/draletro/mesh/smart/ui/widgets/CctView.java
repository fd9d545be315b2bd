/*
 * Draws a colour-temperature selector: a gradient ring with a draggable thumb bitmap that travels
 * 270 degrees from the lower left, over the top, to the lower right, with the warm and cold labels
 * under its two ends. The thumb's position is the single angle startRadian, which setProgress,
 * getProgress, onDraw and the touch handlers all read or write, and progress 0..255 maps linearly
 * onto it. onSizeChanged has to run before drawing or touch handling gives sensible results,
 * because it sets the centre, radius, ring bounds, shader and label boxes. A drag starts only on
 * an ACTION_DOWN inside the ring band and the allowed arc, and listener updates during it are
 * throttled by time.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;

import com.draletro.mesh.smart.R;
import com.draletro.utils.LeLogUtils;

public class CctView extends View {
    /**
     * Upper end of the progress scale: 0 maps to START_ANGLE and this value maps to END_ANGLE.
     */
    private static final int PROGRESS_MAX = 255;
    private static final int TOUCH_SLOP = 10;
    private static final int STROKE_WIDTH = 10;
    private static final int BORDE = 50;
    private static final int DURATION_MAX = 600;
    /**
     * Arc limits in degrees. The thumb sits at (centerX - r·cos a, centerY - r·sin a), so -45 puts
     * it at the lower left, 90 at the top and 225 at the lower right, a 270-degree span.
     */
    private static final int START_ANGLE = -45;
    private static final int END_ANGLE = 225;


    private RectF mRect = null;
    private Paint mPaint, circlePaint, paintBg, paintText;
    /**
     * Larger side of the thumb bitmap, subtracted from the radius so the thumb fits inside the
     * view; it stays 0 if the bitmap fails to decode.
     */
    private float radius, lastX, lastY, broder;
    /**
     * Current thumb angle in radians, kept within [minRadian(), maxRadian()] by setProgress and
     * trackTouchEvent; progress is derived from this value alone.
     */
    private float startRadian, touchSlop;
    private ValueAnimator progressAnimator = null;
    /**
     * Colour stops for the ring's SweepGradient, paired index by index with POS; the transparent
     * stops fall in the part of the turn below the centre, which leaves a gap between the two ends
     * of the arc.
     */
    public static final int[] SWEEP_GRADIENT_COLORS = {
            Color.parseColor("#95d2fc"), Color.parseColor("#54b9ff"),
            Color.TRANSPARENT, Color.TRANSPARENT, Color.parseColor("#fbe5c3"),
            Color.parseColor("#ffc05e"), Color.parseColor("#f8f8f8"), Color.parseColor("#95d2fc")};
    private static final float[] POS = new float[]{0f, 0.125f, 0.122222222f, 0.375f, 0.37222221f, 0.375f, 0.75f, 1.000f};
    private boolean supportHop;
    /**
     * Minimum gap in milliseconds between two onCctChanged calls while supportHop is set.
     */
    private int hopDelay = 200;
    /**
     * Time of the last onCctChanged call or of the drag start; 0 when no drag is active.
     */
    private long oldTouchTime = 0L;
    private Bitmap mCircleBitmap;
    private int centerY = 0, centerX = 0;
    private String warm, cold;
    private RectF warmRect, coldRect;
    private float spaceToTop;
    private OnCctViewListener mListener;
    /**
     * Set once a move has passed the touch slop; until then ACTION_MOVE does not move the thumb.
     */
    private boolean mIsDragging = false;
    /**
     * True between an accepted ACTION_DOWN and the matching up or cancel, so onCctStop fires only
     * for drags that began on this view.
     */
    private boolean isTouch = false;

    public void setCctViewListener(OnCctViewListener cctViewListener) {
        mListener = cctViewListener;
    }

    /**
     * Renders a drawable at its intrinsic size into a new bitmap, using RGB_565 for opaque
     * drawables and ARGB_8888 otherwise so transparency is kept; a drawable with no intrinsic size
     * reports -1, and Bitmap.createBitmap rejects sizes that are not positive.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth(); // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565; // 取drawable的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config); // 建立对应bitmap
        Canvas canvas = new Canvas(bitmap); // 建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas); // 把drawable内容画到画布中
        return bitmap;
    }

    public CctView(Context context) {
        this(context, null);
    }

    public CctView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CctView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        supportHop = true;
        hopDelay = 200;
        oldTouchTime = 0L;
        // Starts the thumb at the lower-left end, so getProgress returns 0 until setProgress or a
        // drag changes it.
        startRadian = (float) (START_ANGLE * Math.PI / 180);
        float density = context.getResources().getDisplayMetrics().density;
        // Density-scaled distance a finger must move before a press counts as a drag;
        // checkTouchSlop compares it squared.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH * density);
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        paintText = new Paint();
        paintText.setColor(Color.parseColor("#737D7E"));
        paintText.setTextSize(context.getResources().getDimension(R.dimen.textsize28));
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextAlign(Paint.Align.CENTER);

        paintBg = new Paint();
        paintBg.setAntiAlias(true);
        paintBg.setColor(Color.parseColor("#99404040"));

        mRect = new RectF();
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(true);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mCircleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_cct_block);
        if (mCircleBitmap != null) {
            broder = Math.max(mCircleBitmap.getWidth(), mCircleBitmap.getHeight());
        }
        warm = context.getResources().getString(R.string.lable_cct_warm);
        warmRect = new RectF();
        cold = context.getResources().getString(R.string.lable_cct_cold);
        coldRect = new RectF();
        spaceToTop = context.getResources().getDimension(R.dimen.space40);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //进度条
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        if (mCircleBitmap != null) {
            // Places the thumb's centre on the ring: at startRadian = π/2, sin is 1 and cos is 0,
            // so it lands at (centerX, centerY - radius), the top; the half-size offsets centre
            // the bitmap on that point.
            float offsetY = (float) (radius * Math.sin(startRadian));
            float offsetX = (float) (radius * Math.cos(startRadian));
            canvas.drawBitmap(mCircleBitmap, centerX - offsetX - mCircleBitmap.getWidth() / 2, (centerY - offsetY) - mCircleBitmap.getHeight() / 2, circlePaint);
        }
        Paint.FontMetrics fontMetrics = paintText.getFontMetrics();
        //画文字
        float centerX = warmRect.centerX();
        // Subtracting the mean of the font's top and bottom (top is negative) moves the baseline
        // so the text is vertically centred on the label box before the spaceToTop shift.
        float baseLineY = warmRect.centerY() - fontMetrics.top / 2 - fontMetrics.bottom / 2;

        // Drawn spaceToTop lower than the arc's end point so the label sits below that end rather
        // than on top of it.
        canvas.drawText(warm, centerX, baseLineY + spaceToTop, paintText);

        centerX = coldRect.centerX();
        baseLineY = coldRect.centerY() - fontMetrics.top / 2 - fontMetrics.bottom / 2;
        canvas.drawText(cold, centerX, baseLineY + spaceToTop, paintText);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // Leaves room for the thumb: in a 600×400 view with a 60-pixel bitmap, the radius is
        // min(300, 200) - 60 = 140.
        radius = Math.min(centerX, centerY) - broder;
        mRect.set(centerX - radius, centerY - radius, centerX - radius + radius * 2, centerY - radius + radius * 2);
        // The shader is centred on the view, so it has to be rebuilt whenever the size changes.
        mPaint.setShader(new SweepGradient(centerX, centerY, SWEEP_GRADIENT_COLORS, POS));

        float minRadian = minRadian();
        // Uses sin for x and cos for y, which puts this point where the thumb sits at minRadian:
        // for -π/4 it gives (centerX - 0.707r, centerY + 0.707r), the lower left.
        float warmX = (float) (centerX + radius * Math.sin(minRadian));
        float warmY = (float) (centerY + radius * Math.cos(minRadian));
        Rect warmRectText = new Rect();
        mPaint.getTextBounds(warm, 0, warm.length(), warmRectText);
        float rectX = warmX - (warmRectText.width() / 2);
        float rectY = warmY - (warmRectText.height() / 2);
        warmRect = new RectF(rectX, rectY, rectX + warmRectText.width(), rectY + warmRectText.height());
        float maxRadian = maxRadian();
        // The signs are flipped relative to the warm label, so for 5π/4 this gives (centerX +
        // 0.707r, centerY + 0.707r), the lower right where the thumb stops at maxRadian.
        float coldX = (float) (centerX - radius * Math.sin(maxRadian));
        float coldY = (float) (centerY - radius * Math.cos(maxRadian));
        Rect coldRectText = new Rect();
        mPaint.getTextBounds(cold, 0, cold.length(), coldRectText);
        float coldRectX = coldX - (coldRectText.width() / 2);
        float coldRectY = coldY - (coldRectText.height() / 2);
        coldRect = new RectF(coldRectX, coldRectY, coldRectX + coldRectText.width(), coldRectY + coldRectText.height());
    }

    private int getMaxRadianLength() {
        return (int) (radius * (Math.abs(END_ANGLE - START_ANGLE) * Math.PI) / 180);
    }

    private int getRadianLength() {
        return (int) (Math.abs(startRadian + START_ANGLE) * Math.PI * radius / 180);
    }

    private void onStartTrackingTouch() {
        if (mListener != null) {
            mListener.onCctStart(this);
        }
    }

    private void onStopTrackingTouch() {
        mIsDragging = false;
        if (mListener != null) {
            mListener.onCctStop(this);
        }
    }

    /**
     * Clamps to 0..255 and maps linearly onto the arc: 255 gives 1 × 3π/2 - π/4 = 5π/4, and 0
     * gives -π/4; the listener is not called.
     */
    public void setProgress(int progress) {
        if (progress < 0)
            progress = 0;
        if (progress > PROGRESS_MAX)
            progress = PROGRESS_MAX;
        float value = progress / (float) PROGRESS_MAX;
        float radian = (float) ((value * (Math.abs(END_ANGLE - START_ANGLE) * Math.PI / 180)) - (Math.abs(START_ANGLE) * Math.PI / 180));
        startRadian = radian;
        invalidate();
    }

    public int getProgress() {
        // Inverse of setProgress: at startRadian = π/2 this gives (π/2 + π/4) × 255 / (3π/2) =
        // 127.5, which rounds to 128.
        double value = (((startRadian + Math.abs(START_ANGLE) * Math.PI / 180) * PROGRESS_MAX) / ((Math.abs(END_ANGLE - START_ANGLE) * Math.PI / 180)));
        // Anything under 1 is treated as 0 before rounding, so the first step of the arc reads as
        // 0 rather than rounding up to 1.
        int max = (int) Math.round(value < 1 ? 0 : value);
        LeLogUtils.e(">>>>>>" + max);
        if (max <= 0)
            max = 0;
        if (max > PROGRESS_MAX)
            max = PROGRESS_MAX;
        return max;
    }

    private void trackTouchEvent(MotionEvent event) {
        float xd = event.getX() - centerX;
        float yd = event.getY() - centerY;
        float angle = (float) Math.atan2(yd, xd);

        // Shifts the atan2 result by π to match onDraw's rule of placing the thumb at the centre
        // minus (cos, sin); adding or subtracting picks the copy inside -π/4..5π/4. A touch
        // straight above gives -π/2 + π = π/2, the top, and one at the lower left gives 3π/4 - π =
        // -π/4, the warm end.
        if (yd < 0 || (event.getY() > centerY && event.getX() > centerX)) {
            angle = (float) (angle + Math.PI);
        } else if (event.getY() > centerY && event.getX() < centerX) {
            angle = (float) (angle - Math.PI);
        }

        // Touches in the gap below the centre snap to the nearer end: lower-left ones come out
        // under -π/4 and lower-right ones over 5π/4.
        if (angle < minRadian())
            angle = minRadian();

        if (angle > maxRadian())
            angle = maxRadian();

        startRadian = angle;
        if (mListener != null) {
            // The thumb still redraws on every event, but the listener hears at most one change
            // per hopDelay; the call made from startDrag is always skipped because oldTouchTime
            // was set just before it.
            if (canHop()) {
                oldTouchTime = System.currentTimeMillis();
                mListener.onCctChanged(this, getProgress());
            }
        }
        invalidate();
    }

    private float maxRadian() {
        return (float) (END_ANGLE * Math.PI / 180);
    }


    private float minRadian() {
        return (float) (START_ANGLE * Math.PI / 180);
    }

    /**
     * Uses the same angle conversion as trackTouchEvent but rejects instead of clamping, so a
     * press must land both in the ring band and on the visible arc to start a drag.
     */
    private boolean check(MotionEvent event) {
        boolean isCheck = false;
        float xd = event.getX() - centerX;
        float yd = event.getY() - centerY;
        float angle = (float) Math.atan2(yd, xd);

        isCheck = touchIn(event.getX(), event.getY());
        if (!isCheck)
            return false;

        if (yd < 0 || (event.getY() > centerY && event.getX() > centerX)) {
            angle = (float) (angle + Math.PI);
        } else if (event.getY() > centerY && event.getX() < centerX) {
            angle = (float) (angle - Math.PI);
        }
        if (angle < minRadian())
            return false;
        if (angle > maxRadian())
            return false;
        return true;
    }

    private void startDrag(MotionEvent event) {
        isTouch = true;
        oldTouchTime = System.currentTimeMillis();
        onStartTrackingTouch();
        // Moves the thumb to the press point at once; no onCctChanged fires for the press itself
        // because canHop sees an oldTouchTime set moments earlier.
        trackTouchEvent(event);
        // Disallow Drawer to intercept touch events.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // Returning true only for presses on the arc makes this view the target for the
                // rest of the gesture; other presses are left to the views behind it.
                boolean isIn = check(event);
                if (isIn) {
                    lastX = event.getX();
                    lastY = event.getY();
                    startDrag(event);
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    trackTouchEvent(event);
                } else {
                    // Scroll to follow the motion event
                    mIsDragging = checkTouchSlop(lastX - event.getX(), lastY - event.getY());
                    if (mIsDragging) {
                        trackTouchEvent(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The last moves may have been throttled, so a listener that needs the final value
                // has to read getProgress, for example from onCctStop.
                if (isTouch) {
                    onStopTrackingTouch();
                }
                mIsDragging = false;
                isTouch = false;
                lastX = 0;
                lastY = 0;
                // Enable Drawer to intercept touch events.
                getParent().requestDisallowInterceptTouchEvent(false);
                oldTouchTime = 0L;
                break;
        }
        return false;

    }

    private boolean touchIn(float x, float y) {
        boolean isInRing = false;
        // Accepts a band two stroke widths either side of the ring's centre line: at density 2 the
        // stroke is 20 px, so with radius 140 touches from 100 to 180 px from the centre count;
        // squared distances avoid a square root.
        float bR = radius + mPaint.getStrokeWidth() * 2;
        float sR = radius - mPaint.getStrokeWidth() * 2;
        float cuLevel = ((x - centerX) * (x - centerX)) + ((y - centerY) * (y - centerY));
        //判断触屏区域是否在大圆内
        if ((bR * bR) >= cuLevel) {
            //判断触屏区域是否在小圆外
            if ((sR * sR) <= cuLevel) {
                isInRing = true;
            }
        }
        return isInRing;
    }

    private void setAnimation(float from, float to) {
        float rotated = (float) (Math.abs(START_ANGLE - END_ANGLE) * Math.PI / 180);
        float slide = Math.abs(to - from);
        int duration = (int) ((slide / rotated) * DURATION_MAX);
        progressAnimator = ValueAnimator.ofFloat(from, to);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new AccelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startRadian = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.start();
    }

    private boolean checkTouchSlop(float xDiff, float yDiff) {
        // Compares squared lengths: with a slop of 16 px, a move of (10, 10) gives 200 < 256 and
        // does not start dragging.
        return (xDiff * xDiff + yDiff * yDiff) > touchSlop * touchSlop;
    }


    /**
     * With hopDelay 200, after a call at t = 1000 ms a move at 1150 is not reported and the next
     * report comes at 1200 or later; when supportHop is off, every move is reported.
     */
    private boolean canHop() {
        boolean result;
        if (supportHop) {
            if (Math.abs(System.currentTimeMillis() - oldTouchTime) < hopDelay) {
                result = false;
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Drag callbacks: onCctStart on an accepted press, throttled onCctChanged with the 0..255
     * value while moving, and onCctStop on release or cancel.
     */
    public interface OnCctViewListener {
        public void onCctChanged(CctView cctView, int progress);

        public void onCctStart(CctView cctView);

        public void onCctStop(CctView cctView);
    }
}
