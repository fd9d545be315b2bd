/*
 * Draws a grey check mark that grows along its path while a ValueAnimator runs. onSizeChanged
 * rebuilds the three-point path for the current size, start resets progress and runs the animator,
 * onAnimationUpdate stores the animated fraction and redraws, and onDraw strokes that fraction of
 * the path length. Only the animation end is passed on to the listener set through
 * setAnimatorListener.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Draws an animated check mark.
 */
public class CompleteView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    private float percentComplete = 0;
    private static final float GOLDEN_SECTION_RATIO = 0.38200003f;
    private static final int LINEWIDTH = 6;

    private static final int COLOR_WATING = Color.parseColor("#666666");
    private ValueAnimator animatorComplete;
    private Paint completePaint;
    private Path pathComplete;
    private Path mPathDst;
    private PathMeasure mPathMeasure;
    private static final int ANIMATOR_LENGTH = 300;
    private Animator.AnimatorListener animatorListener;

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        this.animatorListener = listener;
    }

    public CompleteView(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public CompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public CompleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, 0);
    }

    private void init(AttributeSet attrs, int defStyle, int defStyle2) {
        initAnimator();
    }

    private void initAnimator() {
        pathComplete = new Path();
        mPathDst = new Path();
        mPathMeasure =new PathMeasure();
        completePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        completePaint.setStyle(Paint.Style.STROKE);
        // Stroke width of 6 dp converted to pixels.
        completePaint.setStrokeWidth(LINEWIDTH* getContext().getResources().getDisplayMetrics().density);
        completePaint.setColor(COLOR_WATING);
        completePaint.setStrokeCap(Paint.Cap.ROUND);
        animatorComplete = ValueAnimator.ofFloat(0,1);
        animatorComplete.setDuration(ANIMATOR_LENGTH);
        // One repeat in RESTART mode plays the growth twice, 300 ms each, so the end callback
        // comes after 600 ms.
        animatorComplete.setRepeatCount(1);
        animatorComplete.setInterpolator(new LinearInterpolator());
        animatorComplete.setRepeatMode(ValueAnimator.RESTART);
        animatorComplete.addUpdateListener(this);
        animatorComplete.addListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pathComplete = new Path();

        // Points are given on a 240×240 grid and scaled to the view; e.g. a 480×480 view gives
        // (150,230), (214,292) and (326,182).
        pathComplete.moveTo(75f * w / 240f, 115f * h / 240f);
        pathComplete.lineTo(107f * w / 240f, 146f * h / 240f);
        pathComplete.lineTo(163f * w / 240f, 91f * h / 240f);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn at zero, so the view stays blank until start runs.
        if(percentComplete > 0) {
            mPathMeasure.setPath(pathComplete, false);
            mPathDst.reset();
            // Copies the first percentComplete share of the path length into mPathDst, beginning
            // with a moveTo so the segment starts at the path's first point.
            mPathMeasure.getSegment(0,
                    percentComplete * mPathMeasure.getLength(), mPathDst,
                    true);
            canvas.drawPath(mPathDst, completePaint);
        }

    }

    public void start() {
        // Resets progress so the mark grows again from nothing; the path measured here is the one
        // sized by the last onSizeChanged.
        percentComplete = 0;
        mPathMeasure = new PathMeasure();
        mPathMeasure.setPath(pathComplete, false);
        animatorComplete.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Only this view's own animator changes the progress.
        if(animation.equals(animatorComplete)) {
            percentComplete =(float)animation.getAnimatedValue();
            invalidate();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if(this.animatorListener != null) {
            this.animatorListener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
