/*
 * A horizontal slider for a 0–255 brightness value, built from a handle, a fill bar and a
 * percentage label inflated from widget_brightness. While a finger drags in the lower half, the
 * handle follows it horizontally and is animated up to the top as the percentage fades in. On
 * release the handle drops back to its resting height and slides to the release point. progress is
 * the shared state: setProgress places the views from it, touch tracking rewrites it from the
 * finger's x, and onLayout reapplies it. Listeners get a start on a captured down, throttled
 * changes while dragging and a stop on release.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.utils.LeLogUtils;

import java.util.Locale;

public class BrightnessWidget extends RelativeLayout {

    /**
     * Upper end of progress, which runs from 0 to this value.
     */
    private static final int PRO_MAX = 255;
    /**
     * 最大变化速度
     */
    private static final int V_MAX = 300;
    private static final int H_MAX = 200;
    /**
     * Default minimum gap in milliseconds between change callbacks when throttling is on.
     */
    private static final int HOT_DELAY = 200;
    private boolean supportHop = true;
    /**
     * 拖动view实体
     */
    private View dragView = null;

    private View drawPro = null;

    /**
     * 亮度显示View
     */
    private TextView tvPro = null;
    /**
     * 记录view上次滑动的位置
     */
    private float lastX = 0;
    /**
     * 拖动view的高度
     */
    private int oldHeight = 0;
    /**
     * 判定滑动时所需的距离
     */
    private float touchSlop = 0;


    private ValueAnimator startAnimator, endAnimator;

    /**
     * 当前控件进度
     */
    private int progress = 0;
    /**
     * 是否处于拖动中
     */
    private boolean mIsDragging = false;

    /**
     * Time of the last reported change; it is 0 before the first gesture and after each up or
     * cancel, so the next change is normally reported at once.
     */
    private long oldTouchTime;
    /**
     * 最大多久调用一次回调
     */
    private int hopDelay = HOT_DELAY;

    private OnChangeListener mListener = null;

    public BrightnessWidget(Context context) {
        this(context, null);
    }

    public BrightnessWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightnessWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HopSupport, defStyleAttr, 0);
        // 索引 1: 是否支持间隔回调, 索引 0: 回调间隔
        supportHop = typedArray.getBoolean(1, true);
        hopDelay = typedArray.getInt(0, HOT_DELAY);
        typedArray.recycle();
        init(context);
        initView(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (dragView != null) {
            // Taken as the handle's resting height; getHeight() minus it is the resting top that
            // the handle drops back to.
            oldHeight = dragView.getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reapplying progress overrides the RelativeLayout placement of the handle and fill bar
        // after each layout pass.
        setProgress(progress);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These children come from widget_brightness, inflated in the constructor; the percentage
        // label starts hidden.
        dragView = findViewById(R.id.draw_view);
        drawPro = findViewById(R.id.draw_pro);
        tvPro = (TextView) findViewById(R.id.text_pro);
        tvPro.setAlpha(0);
    }

    private void initView(Context context) {
        inflate(context, R.layout.widget_brightness, this);
    }

    private int getValueWidth() {
        return getMeasuredWidth();
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * 直接设置进度
     *
     * @param newProgress 当前进度(范围是0-255)
     */
    public void setProgress(final int newProgress) {
        // Before measurement the value is only stored; a pre-draw listener removes itself and
        // calls back here once sizes exist, applying the latest stored progress.
        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            progress = newProgress;
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        setProgress(progress);
                        return true;
                    }
                };
            }
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            return;
        }
        progress = newProgress;
        int dy = getMeasuredHeight() - dragView.getHeight();
        // The handle's left edge is scaled over the free track width; a 555 px widget with a 45 px
        // handle leaves 510 px, so progress 128 gives ceil(128 × 510 / 255) = 256.
        int dx = (int) Math.ceil((double) progress * (getValueWidth() - dragView.getMeasuredWidth()) / PRO_MAX);

        // The handle rests on the bottom edge, and the fill bar spans from 0 to the handle's left
        // edge.
        dragView.layout(dx, dy, dx + dragView.getMeasuredWidth(), dy + dragView.getMeasuredHeight());

        drawPro.layout(0, dy, dx, dy + drawPro.getMeasuredHeight());
        invalidate();
    }

    private void smootTo(int dx, int dy) {
        if (getMeasuredWidth() == 0) {
            return;
        }
        //剩余空间
        final int remainSpcae = Math.max(1, getValueWidth() - dragView.getMeasuredWidth());

        // Keeps the handle's current bottom while setting its top, so a smaller dy stretches the
        // handle upward from the bottom edge.
        dragView.layout(dx, dy, dx + dragView.getMeasuredWidth(), dragView.getBottom());


        drawPro.layout(0, dy, dx, dy + drawPro.getMeasuredHeight());

        // The label shows a 0–100 percentage of the free track, so dx 255 on a 510 px track reads
        // 50%; remainSpcae is at least 1, which keeps an oversized handle from dividing by zero.
        int currentPro = dx * 100 / remainSpcae;
        tvPro.setText(String.format(Locale.getDefault(), "%d%%", (currentPro)));
        invalidate();
    }

    /**
     * Reports whether any ancestor ViewGroup delays its children's pressed state, as scrolling
     * containers do.
     */
    public boolean isInScrollingContainer() {
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    private void onStartTrackingTouch() {
        if (mListener != null) {
            mListener.onBirghtnessStart(this);
        }
    }

    private boolean canCapture(MotionEvent event) {
        int dv = Math.max(getHeight() / 2 - dragView.getHeight(), getHeight() - dragView.getHeight());
        int top = getHeight() / 2;
        int bottom = getHeight();
        // Only touches in the lower half of the widget's height count.
        return event.getY() >= top && event.getY() <= bottom;
    }


    private void startDrag(MotionEvent event) {
        // Asks the ancestors to stop intercepting so a parent scroller does not take over the
        // gesture, then reports the start.
        requestDisallowInterceptTouchEvent(true);
        onStartTrackingTouch();
    }

    private void startDrag1(MotionEvent event) {
        // Starts tracking only for a lower-half touch that has moved further horizontally than the
        // touch slop since lastX.
        if (canCapture(event) & (checkTouchSlop(lastX - event.getX()))) {//判定是否想要滑动
            requestDisallowInterceptTouchEvent(true);
            onStartTrackingTouch();
            trackTouchEvent(event);
        }
        if (mIsDragging) {
            oldTouchTime = System.currentTimeMillis();
        }
    }

    private void onStopTrackingTouch(MotionEvent event) {
        if (startAnimator != null) {
            startAnimator.cancel();
        }
        if (endAnimator != null && endAnimator.isRunning()) {
            endAnimator.cancel();
        }
        requestDisallowInterceptTouchEvent(false);
        int currentProssess;

        // With the handle already at rest there is nothing to drop.
        if (mIsDragging && dragView.getTop() != getHeight() - oldHeight) {

            final int startTop = dragView.getTop();
            final int endTop = getHeight() - oldHeight;
            endAnimator = ValueAnimator.ofInt(startTop, endTop);
            // Drop time scales with the distance to rest: in a 300 px widget with a 60 px resting
            // handle at top 0 it is 240 × 200 / 300 = 160 ms.
            endAnimator.setDuration(Math.abs(getHeight() - oldHeight - dragView.getTop()) * 200 / getHeight());
            endAnimator.setInterpolator(new AccelerateInterpolator());
            endAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    smootTo(dragView.getLeft(), (Integer) animation.getAnimatedValue());
                    //alpha变化范围 0f - 1
                    float alpha = (float) ((Integer) animation.getAnimatedValue()) / Math.abs(startTop - endTop);
                    //alpha变化方向 1 - 0;
                    tvPro.setAlpha(1 - alpha);
                }
            });
            endAnimator.start();

        }

        // The label is hidden at once; frames of the drop animation then set its alpha again.
        tvPro.setAlpha(0);

        // The release point, centred on the handle and clamped to the free track, becomes the
        // final position, so a plain tap in the lower half also moves the handle there.
        int currentLeft = (int) event.getX() - dragView.getMeasuredWidth() / 2;
        if (currentLeft < 0) {
            currentLeft = 0;
        } else if (currentLeft >= getValueWidth() - dragView.getMeasuredWidth()) {
            currentLeft = getValueWidth() - dragView.getMeasuredWidth();
        }
        // Slides the handle horizontally at its resting top, taking up to 200 ms scaled by the
        // distance relative to the widget width.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(dragView.getLeft(), currentLeft);


        valueAnimator.setDuration(Math.abs(currentLeft - dragView.getLeft()) * 200 / getWidth());
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                smootTo((Integer) animation.getAnimatedValue(), getHeight() - oldHeight);
            }
        });
        valueAnimator.start();
        // Progress rounds down: left 255 on a 510 px track gives 255 × 255 / 510 = 127.
        currentProssess = (currentLeft) * PRO_MAX / (getValueWidth() - dragView.getMeasuredWidth());
        progress = currentProssess;


        invalidate();
        mIsDragging = false;
        lastX = 0;
        // Stop is reported for every handled up, whether or not a drag started, and carries no
        // value; the final value is read through getProgress.
        if (mListener != null) {
            mListener.onBirghtnessStop(this);
        }
    }

    private void trackTouchEvent(MotionEvent event) {
        // Lift time is proportional to the handle's top, 300 ms for the full height, so 240 ms
        // from top 240 in a 300 px widget.
        long newtime = dragView.getTop() * V_MAX / Math.max(1, getHeight());
        if (dragView.getTop() <= 0) {
            // Already at the top: nothing to lift, the percentage shows in full.
            tvPro.setAlpha(1);
        } else if (startAnimator == null || !startAnimator.isRunning()) {
            final int animatorS = dragView.getTop();
            // A new lift starts only when none is running, so repeated moves do not restart it;
            // the label fades in as the top rises toward 0.
            startAnimator = ValueAnimator.ofInt(animatorS, 0);
            startAnimator.setDuration(newtime);
            startAnimator.setInterpolator(new LinearInterpolator());
            startAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    smootTo(dragView.getLeft(), (Integer) animation.getAnimatedValue());
                    //alpha变化范围 0f - 1
                    float alpha = (float) ((Integer) animation.getAnimatedValue()) / Math.abs(animatorS + 0);
                    //alpha变化方向 1 - 0;
                    tvPro.setAlpha(1 - alpha);
                }
            });
            startAnimator.start();
        }

        // The handle is centred under the finger and clamped to the free track, keeping whatever
        // top the lift has reached.
        int dx = (int) event.getX() - dragView.getMeasuredWidth() / 2;
        if (dx < 0) {
            dx = 0;
        } else if (dx >= getValueWidth() - dragView.getMeasuredWidth()) {
            dx = getValueWidth() - dragView.getMeasuredWidth();
        }
        // Integer division rounds down, so only the far right end of the track gives 255.
        final int currentPro = (dx) * 255 / (getValueWidth() - dragView.getMeasuredWidth());
        progress = currentPro;
        smootTo(dx, dragView.getTop());
        //有回调的情况直接回调
        if (mListener != null && canHop()) {
            // Throttled changes are not replayed later, so the last value of a drag may only be
            // available through getProgress after stop.
            oldTouchTime = System.currentTimeMillis();
            mListener.onBirghtnessChanged(this, progress);
        }

    }

    private boolean canHop() {
        // True when throttling is off or at least hopDelay ms have passed since the last reported
        // change.
        return !supportHop || Math.abs((System.currentTimeMillis() - oldTouchTime)) >= hopDelay;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled widget falls back to default handling and never starts a drag.
            return super.onTouchEvent(event);
        }
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                // A down outside the lower half returns false, so this widget does not receive the
                // rest of that gesture.
                boolean flag = canCapture(event);
                if (flag) {
                    lastX = event.getX();
                    startDrag(event);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                // Dragging begins only after the finger moves past the touch slop horizontally
                // inside the lower half; the move that crosses it sets the flag, and tracking
                // starts with the next move.
                if (mIsDragging) {
                    trackTouchEvent(event);
                } else {
                    if (canCapture(event) & (checkTouchSlop(lastX - event.getX()))) {
                        mIsDragging = true;
                        requestDisallowInterceptTouchEvent(true);
                    } else {
                        // Until then the parents may intercept again and the move is left
                        // unhandled.
                        requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                return true;
            }
            // Cancel skips the drop animation and onBirghtnessStop. The handle returns to its
            // resting height at the current progress.
            case MotionEvent.ACTION_CANCEL:
                LeLogUtils.e("BrightnessWidget cancle");
                requestDisallowInterceptTouchEvent(false);
                if (startAnimator != null) {
                    startAnimator.cancel();
                }
                mIsDragging = false;
                tvPro.setAlpha(0);
                setProgress(progress);
                invalidate();
                oldTouchTime = 0;
                lastX = 0;
                break;
            case MotionEvent.ACTION_UP: {
                onStopTrackingTouch(event);
                // Up, like cancel, zeroes oldTouchTime and lastX so the next gesture starts fresh.
                oldTouchTime = 0;
                lastX = 0;
                break;
            }
            default:
                break;
        }
        return true;
    }

    private boolean checkTouchSlop(float dx) {
        return (Math.abs(dx) > touchSlop);
    }

    private boolean checkTouchSlop(float dx, float dy) {
        // Compares squared lengths to avoid a square root.
        return dx * dx + dy * dy > touchSlop * touchSlop;
    }


    /**
     * Hit test on a rectangle grown by half the view's width and height on each side, in the
     * parent's coordinates; a 40 × 40 view at (100, 100) accepts x and y from 80 up to, not
     * including, 160.
     */
    public static boolean isCaptureView(View v, int x, int y) {
        if (v == null) {
            return false;
        }
        float thre = 0.5f;

        int dw = (int) (thre * v.getWidth());
        int dh = (int) (thre * v.getHeight());


        Rect rect = new Rect(v.getLeft() - dw, v.getTop() - dh, v.getRight() + dw, v.getBottom() + dh);
        if (rect.contains(x, y)) {
            return true;
        }
        return false;
    }

    public int getProgress() {
        return progress;
    }

    public void setListener(OnChangeListener listener) {
        mListener = listener;
    }

    /**
     * 亮度拖动改变监听器
     */
    public interface OnChangeListener {
        /**
         * 亮度开始拖动
         *
         * @param view
         */
        void onBirghtnessStart(BrightnessWidget view);

        /**
         * 亮度发生变化
         *
         * @param view
         * @param pro
         */
        void onBirghtnessChanged(BrightnessWidget view, int pro);

        /**
         * 亮度停止变化
         *
         * @param view
         */
        void onBirghtnessStop(BrightnessWidget view);
    }

}
