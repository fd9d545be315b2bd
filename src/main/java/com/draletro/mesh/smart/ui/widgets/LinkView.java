/*
 * Draws an animated status ring: an arc that chases round a circle while waiting, then a circle
 * sweep that chains into a check mark or into two crossing strokes drawn one after the other. Each
 * phase has its own ValueAnimator, and its 0 to 1 progress is kept in a percent field.
 * onAnimationUpdate tells the animators apart, stores the value, invalidates and starts the next
 * phase. onDraw cuts each path to its fraction through one shared PathMeasure. Colors, stroke
 * width and durations come from XML attributes, and the start methods use the size saved by
 * onSizeChanged.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.draletro.mesh.smart.R;

import java.util.Random;

public class LinkView extends View implements ValueAnimator.AnimatorUpdateListener {


    /**
     * Repeats without end once started; it is null again only after clear() ends it while running.
     */
    private ValueAnimator mWaitingAnimator;
    private Path mPathCircle;
    /**
     * Shared by every phase and re-pointed at whatever path is in use; onDraw calls setPath before
     * each measure, so what a start method left in it does not affect drawing.
     */
    private PathMeasure mPathMeasure;
    /**
     * Scratch output for every segment onDraw cuts; it is reset before each use so segments from
     * different phases do not pile up in one path.
     */
    private Path mPathCircleDst;
    /**
     * Position of the arc head as a fraction of the circle; at 0 the arc is not drawn at all.
     */
    private float mWaitingPercent = 0;
    private Paint mWaitingPaint = null;


    private ValueAnimator mCircleAnimator;

    private float mCirclePercent = 0;
    private Paint mCirclePaint = null;

    private ValueAnimator mRightAnimator;
    private float mRightPercent = 0;
    private Path mPathRight;
    private Paint mRightPaint = null;

    private ValueAnimator mWrongAnimator1;
    private float wrongPercent1 = 0;
    private Path mPathWrong1;
    private ValueAnimator mWrongAnimator2;
    private float wrongPercent2 = 0;
    private Path mPathWrong2;
    private Paint mWrongPaint = null;

    /**
     * Half of the smaller side; only the check and cross geometry use it, while the circles use
     * width / 2.
     */
    private int radios = 0;
    private int width = 0;
    private int height = 0;

    private final static int COLOR_RIGHT = 0xff00ff00;
    private final static int COLOR_WRONG = 0xffff0000;
    private final static int COLOR_CIRLCE = 0xff00ff00;
    private final static int COLOR_WATING = 0xff0000ff;
    private final static int LINEWIDTH = 5;

    private float strokeWidth = LINEWIDTH;
    private int colorWating = 0;
    private int durationWaiting = 0;
    private int colorCircle = 0;
    private int durationCircle = 0;
    private int colorRight = 0;
    private int durationRight = 0;
    private int colorWrong = 0;
    private int durationWrong = 0;

    public LinkView(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public LinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public LinkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, 0);
    }

    /**
     * When true, the waiting arc takes a new random color on each loop of its animator.
     */
    private boolean isColorFul = false;

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        //初始化基本参数
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.LinkView, defStyleAttr, defStyleRes);
        // Attributes are read by their index in the LinkView styleable array, and each falls back
        // to the constant or duration shown when the XML leaves it unset; the TypedArray must be
        // recycled after these reads.
        isColorFul = a.getBoolean(5, false);
        strokeWidth = a.getDimension(4, LINEWIDTH);
        colorWating = a.getColor(6, COLOR_WATING);
        durationWaiting = a.getInt(7, 750);
        colorCircle = a.getColor(0, COLOR_CIRLCE);
        durationCircle = a.getInt(1, 300);
        colorWrong = a.getColor(8, COLOR_WRONG);
        durationWrong = a.getInt(9, 200);
        colorRight = a.getColor(2, COLOR_RIGHT);
        durationRight = a.getInt(3, 200);
        a.recycle();
        initAnimator();

    }

    private void initAnimator() {

        mRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRightPaint.setStyle(Paint.Style.STROKE);
        mRightPaint.setStrokeWidth(strokeWidth);
        mRightPaint.setColor(colorRight);

        mWrongPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWrongPaint.setStyle(Paint.Style.STROKE);
        mWrongPaint.setStrokeWidth(strokeWidth);
        mWrongPaint.setColor(colorWrong);


        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(strokeWidth);
        mCirclePaint.setColor(colorCircle);

        mWaitingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWaitingPaint.setStyle(Paint.Style.STROKE);
        mWaitingPaint.setStrokeWidth(strokeWidth);
        mWaitingPaint.setColor(colorWating);

        mPathCircle = new Path();
        mPathMeasure = new PathMeasure();
        mPathCircleDst = new Path();

        mPathRight = new Path();

    }


    /**
     * Set only when detaching cancels a running waiting loop, and cleared by clear(), so a
     * reattach restarts the loop only if it was running when the view left the window.
     */
    private boolean waitingDetached = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (waitingDetached) {
            startWaiting();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the endless loop from invalidating a view that is no longer attached.
        if (mWaitingAnimator != null && mWaitingAnimator.isRunning()) {
            mWaitingAnimator.cancel();
            waitingDetached = true;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For a 200 x 120 view this gives 60, so the check and cross fit the short side.
        radios = Math.min(w, h) / 2;

        width = w;
        height = h;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Waiting arc: the head sits at mWaitingPercent of the circle and the tail trails it. The
        // tail grows to L/8 at the halfway point and shrinks to zero at both ends of each loop.
        if (mWaitingPercent > 0) {
            mPathCircleDst.reset();
            mPathMeasure.setPath(mPathCircle, false);
            float stop = mPathMeasure.getLength() * mWaitingPercent;
            // Tail length is (0.5 - |p - 0.5|) * L / 4; with L = 400 and p = 0.25, stop is 100,
            // the tail is 25 and start is 75. For p below 0.5 start is 0.75 * p * L, so it never
            // goes below zero.
            float start = (float) (stop - ((0.5 - Math.abs(mWaitingPercent - 0.5)) * mPathMeasure.getLength() / 4));
            mPathMeasure.getSegment(start, stop, mPathCircleDst, true);
            canvas.drawPath(mPathCircleDst, mWaitingPaint);
        }

        if (mCirclePercent > 0) {
            mPathCircleDst.reset();
            mPathMeasure.setPath(mPathCircle, false);
            mPathMeasure.getSegment(0, mCirclePercent * mPathMeasure.getLength(), mPathCircleDst, true);
            // The color is picked at draw time from isRight, so the same paint serves both
            // outcomes.
            mCirclePaint.setColor(isRight ? colorRight : colorWrong);
            canvas.drawPath(mPathCircleDst, mCirclePaint);
        }

        // The check branch runs even before startRight; with mRightPercent at 0 the cut segment is
        // empty and nothing shows.
        if (isRight) {
            //画对勾
            mPathCircleDst.reset();
            mPathMeasure.setPath(mPathRight, false);
            mPathMeasure.getSegment(0, mRightPercent * mPathMeasure.getLength(), mPathCircleDst, true);
            canvas.drawPath(mPathCircleDst, mRightPaint);
        } else {
            if (wrongPercent1 > 0) {
                mPathCircleDst.reset();
                mPathMeasure.setPath(mPathWrong1, false);
                float wrongStop = (wrongPercent1) * mPathMeasure.getLength();
                mPathMeasure.getSegment(0, wrongStop, mPathCircleDst, true);
                canvas.drawPath(mPathCircleDst, mWrongPaint);
            }
            if (wrongPercent2 > 0) {
                mPathCircleDst.reset();
                mPathMeasure.setPath(mPathWrong2, false);
                float wrongStop = (wrongPercent2) * mPathMeasure.getLength();
                mPathMeasure.getSegment(0, wrongStop, mPathCircleDst, true);
                canvas.drawPath(mPathCircleDst, mWrongPaint);
            }
        }
    }

    /**
     * Ends and drops each running animator and zeroes every percent, so the next onDraw paints
     * nothing. It does not touch isRight or the built paths, and startCirlce and startWaiting both
     * call it first.
     */
    public void clear() {
        waitingDetached = false;

        if (mCircleAnimator != null && mCircleAnimator.isRunning()) {
            mCircleAnimator.end();
            mCircleAnimator = null;
        }
        mCirclePercent = 0;

        if (mWaitingAnimator != null && mWaitingAnimator.isRunning()) {
            mWaitingAnimator.end();
            mWaitingAnimator = null;
        }
        mWaitingPercent = 0;

        if (mRightAnimator != null && mRightAnimator.isRunning()) {
            mRightAnimator.end();
            mRightAnimator = null;
        }
        mRightPercent = 0;

        if (mWrongAnimator1 != null && mWrongAnimator1.isRunning()) {
            mWrongAnimator1.end();
            mWrongAnimator1 = null;
        }
        wrongPercent1 = 0;

        if (mWrongAnimator2 != null && mWrongAnimator2.isRunning()) {
            mWrongAnimator2.end();
            mWrongAnimator2 = null;
        }
        wrongPercent2 = 0;

    }

    /**
     * Chooses the check or cross branch in onDraw and onAnimationUpdate; only startCirlce sets it.
     */
    boolean isRight = false;

    /**
     * Starts the result phase: a counter-clockwise circle sweep whose completion, seen in
     * onAnimationUpdate, starts the check or the first cross stroke.
     */
    public void startCirlce(boolean right) {
        clear();
        isRight = right;
        mPathMeasure = new PathMeasure();
        mPathCircle = new Path();
        // Radius is width / 2 minus the stroke width, so the stroke stays inside the view; a
        // 200-wide view with stroke 5 gets a circle of radius 95 centred at (100, height / 2).
        mPathCircle.addCircle(width / 2, height / 2, (width / 2) - strokeWidth, Path.Direction.CCW);
        mPathMeasure.setPath(mPathCircle, false);
        mCircleAnimator = ValueAnimator.ofFloat(0, 1);
        mCircleAnimator.setDuration(durationCircle);
        mCircleAnimator.addUpdateListener(this);
        mCircleAnimator.start();
    }


    /**
     * Builds a fresh paint so a color left by a previous colorful loop does not carry over, then
     * draws the circle clockwise for the chasing arc.
     */
    public void startWaiting() {
        clear();
        mWaitingPercent = 0;
        mWaitingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWaitingPaint.setStyle(Paint.Style.STROKE);
        mWaitingPaint.setStrokeWidth(strokeWidth);
        mWaitingPaint.setColor(colorWating);
        mPathMeasure = new PathMeasure();
        mPathCircle = new Path();
        mPathCircle.addCircle(width / 2, height / 2, (width / 2) - strokeWidth, Path.Direction.CW);
        mPathMeasure.setPath(mPathCircle, false);
        mWaitingAnimator = ValueAnimator.ofFloat(0, 1);
        mWaitingAnimator.setDuration(durationWaiting);
        // -1 repeats without end; only clear() stops it. Detaching cancels it, and reattaching
        // restarts it.
        mWaitingAnimator.setRepeatCount(-1);
        mWaitingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // The color is chosen on each repeat rather than each frame, so it stays steady
                // for one full loop.
                if (isColorFul) {
                    int red = new Random().nextInt(255) % 255;
                    int green = new Random().nextInt(255) % 255;
                    int blue = new Random().nextInt(255) % 255;
                    mWaitingPaint.setColor(Color.rgb(red, green, blue));
                }
            }
        });
        mWaitingAnimator.addUpdateListener(this);
        mWaitingAnimator.start();
    }

    /**
     * Called from onAnimationUpdate once the circle sweep reaches 1. For a 200 x 200 view with
     * stroke 5 the check runs from (50, 116) down to (92, 150) and up to about (163.6, 63.6), all
     * points in integer division except the last.
     */
    public void startRight() {
        mRightPercent = 0;
        // The final point lies on the 45-degree line from the centre, (radios - 2 * stroke) away;
        // with radios 100 and stroke 5 that is 90 * 0.7071, about 63.6 on each axis.
        float offset = (float) ((radios - strokeWidth * 2) * Math.sin(Math.PI / 4));
        mPathRight = new Path();

        mPathRight.moveTo(width / 4, height / 2 + height / 12);

        mPathRight.lineTo(width / 2 - width / 24, height * 3 / 4);

        mPathRight.lineTo(width / 2 + offset, height / 2 - radios + offset);

        mPathMeasure = new PathMeasure();
        mPathMeasure.setPath(mPathRight, false);
        mRightAnimator = ValueAnimator.ofFloat(0, 1);
        mRightAnimator.setDuration(durationRight);
        mRightAnimator.addUpdateListener(this);
        mRightAnimator.start();
    }

    /**
     * First cross stroke, from upper right to lower left through the centre; its completion starts
     * startWrong2.
     */
    private void startWrong1() {
        mPathWrong1 = new Path();
        wrongPercent1 = 0;
        // One stroke width shorter than the check's reach; with radios 100 and stroke 5 the ends
        // are 85 * 0.7071, about 60.1 from the centre on each axis.
        float offset = (float) ((radios - strokeWidth * 3) * Math.sin(Math.PI / 4));
        Path pathTemp = new Path();
        pathTemp.moveTo(width / 2 + offset, height / 2 - offset);
        pathTemp.lineTo(width / 2 - offset, height / 2 + offset);
        mPathWrong1.addPath(pathTemp);
        mPathMeasure.setPath(mPathWrong1, false);
        mWrongAnimator1 = ValueAnimator.ofFloat(0, 1);
        mWrongAnimator1.setDuration(durationWrong);
        mWrongAnimator1.addUpdateListener(this);
        mWrongAnimator1.start();
    }

    /**
     * Second cross stroke, from upper left to lower right, with the same reach as the first.
     */
    private void startWrong2() {
        wrongPercent2 = 0;
        mPathWrong2 = new Path();
        float offset = (float) ((radios - strokeWidth * 3) * Math.sin(Math.PI / 4));
        Path pathTemp = new Path();
        pathTemp.moveTo(width / 2 - offset, height / 2 - offset);
        pathTemp.lineTo(width / 2 + offset, height / 2 + offset);
        mPathWrong2.addPath(pathTemp);
        mPathMeasure.setPath(mPathWrong2, false);
        mWrongAnimator2 = ValueAnimator.ofFloat(0, 1);
        mWrongAnimator2.setDuration(durationWrong);
        mWrongAnimator2.addUpdateListener(this);
        mWrongAnimator2.start();
    }


    /**
     * One listener serves all five animators and tells them apart by identity, so a newer animator
     * stored in the same field replaces the older one as the match.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (valueAnimator.equals(mWaitingAnimator)) {
            mWaitingPercent = (float) valueAnimator.getAnimatedValue();
            invalidate();
        } else if (valueAnimator.equals(mCircleAnimator)) {
            mCirclePercent = (float) valueAnimator.getAnimatedValue();
            invalidate();
            // The final frame of a 0 to 1 animator reports 1, which hands over to the check or to
            // the first cross stroke.
            if (mCirclePercent >= 1) {
                if (isRight) {
                    startRight();
                } else {
                    startWrong1();
                }
            }
        } else if (valueAnimator.equals(mRightAnimator)) {
            mRightPercent = (float) valueAnimator.getAnimatedValue();
            invalidate();
        } else if (valueAnimator.equals(mWrongAnimator1)) {
            wrongPercent1 = (float) valueAnimator.getAnimatedValue();
            invalidate();
            // The second stroke starts only after the first is fully drawn.
            if (wrongPercent1 >= 1) {
                startWrong2();
            }
        } else if (valueAnimator.equals(mWrongAnimator2)) {
            wrongPercent2 = (float) valueAnimator.getAnimatedValue();
            invalidate();
        }
    }
}
