/*
 * Draws eight dots on a ring and moves the opaque head one position every 100 ms. show starts a
 * Runnable that advances head, redraws and posts itself again while running is set. hide and
 * detaching clear running and remove the pending Runnable, which ends the loop. onDraw reads head
 * to fade each dot by how far it trails the head.
 */
package com.draletro.mesh.smart.ui.widgets.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.draletro.mesh.smart.R;

/**
 * Busy spinner: a ring of dots whose brightest dot steps around while shown.
 */
public class AVLoadingIndicatorView extends View {

    private static final int DOTS = 8;
    private static final long STEP_MS = 100;

    private Paint paint;
    private int head = 0;
    private boolean running = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // head wraps from 7 back to 0.
            head = (head + 1) % DOTS;
            invalidate();
            if (running) {
                postDelayed(this, STEP_MS);
            }
        }
    };

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.colorAccent));
    }

    public void show() {
        setVisibility(VISIBLE);
        // The running check keeps repeated show calls from starting a second loop, which would
        // double the speed.
        if (!running) {
            running = true;
            postDelayed(step, STEP_MS);
        }
    }

    public void hide() {
        running = false;
        removeCallbacks(step);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float dot = radius / 5f;
        float ring = radius - dot;
        int baseAlpha = paint.getAlpha();
        for (int i = 0; i < DOTS; i++) {
            // The head dot is opaque and each dot behind it is fainter.
            int age = (head - i + DOTS) % DOTS;
            // 200 / DOTS is 25 in integer math, so age 0 to 7 gives alpha 255 down to 80; with
            // head 3, dot 1 has age 2 and alpha 205.
            paint.setAlpha(255 - age * (200 / DOTS));
            // Angle 0 is straight up and grows clockwise, since y subtracts the cosine.
            double angle = 2 * Math.PI * i / DOTS;
            canvas.drawCircle(cx + (float) (ring * Math.sin(angle)), cy - (float) (ring * Math.cos(angle)), dot, paint);
        }
        // The paint's alpha is put back so the last dot's fade does not carry over to the next
        // draw.
        paint.setAlpha(baseAlpha);
    }
}
