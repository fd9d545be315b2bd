/*
 * Draws a spectrum from interleaved real/imaginary byte pairs. updateVisualizer turns each pair
 * into a magnitude, stores the results and invalidates. onDraw then draws one vertical line per
 * magnitude, rising from the bottom and scaled against hypot(255, 255). Nothing is drawn until
 * updateVisualizer has run once.
 */
package com.draletro.mesh.smart.ui.widgets.tune;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerFFTView extends View {

    private byte[] mBytes; //频谱幅度数据
    private float[] mPoints;
    private Rect mRect = new Rect();
    private Paint mForePaint = new Paint();
    private int mSpectrumNum = 6;//频谱的数量

    public VisualizerFFTView(Context context) {
        super(context);
        init();
    }

    public VisualizerFFTView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VisualizerFFTView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBytes = null;
        mForePaint.setStrokeWidth(16f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.rgb(0, 128, 255));
    }


    float[] magnitude = null;

    float max = 0;
    {
        // Signed byte pairs reach at most hypot(-128, -128), about 181, roughly half of this
        // value, so bars rise about halfway up at most.
        max=(float)Math.hypot(255,255);
    }
    public void updateVisualizer(byte[] fft) {

        float[] realPart = null;//幅度
        realPart = new float[fft.length / 2];
        float[] phase = new float[fft.length / 2];
        //将实数和虚数部分换成幅度和相位
        for (int i = 0; i < fft.length / 2; i++) {
            // A pair (3, 4) gives magnitude 5; the angle goes into phase.
            float real = (float) Math.hypot(fft[2 * i], fft[2 * i + 1]);
            float img = (float) Math.atan2(fft[2 * i + 1], fft[2 * i]);
            realPart[i] = real;
            phase[i] = img;
        }

        this.magnitude = realPart;
        byte[] newData = new byte[fft.length / 2 + 1];
        newData[0] = (byte) Math.abs(fft[0]);
        // Only the first mSpectrumNum entries are filled; the rest stay 0.
        for (int i = 1, j = 2; i < mSpectrumNum; i++, j += 2) {
            newData[i] = (byte) Math.hypot(fft[j], fft[j + 1]);
        }
        mBytes = newData;
        this.invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null) {
            return;
        }
        // Reused between frames and grown only when too small; each line takes four floats.
        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];
        }

        mRect.set(0, 0, getWidth(), getHeight());

        int rectWidth = magnitude.length;
        // Fractional block width, e.g. 1080 px over 512 bins gives about 2.1 px.
        float rectWidthBlock = (float) this.mRect.width() / rectWidth;
        int maxY = this.mRect.height();

        for (int i = 0; i < magnitude.length; i++) {
            if (mBytes[i] < 0) {
                mBytes[i] = 127;
            }
            // Centres the bar in its slot. Example: 2.1 px slots put bar 3 at 7.35.
            float xi = i * rectWidthBlock + rectWidthBlock / 2;
            mPoints[i * 4] = xi;
            mPoints[i * 4 + 1] = maxY;
            mPoints[i * 4 + 2] = xi;

            // Example: magnitude 181, max about 360.6, height 400 gives a top near y 199.
            mPoints[i * 4 + 3] = maxY - ((float) magnitude[i] / max) * maxY;
        }

        canvas.drawLines(mPoints, 0, magnitude.length * 4, mForePaint);
    }


}
