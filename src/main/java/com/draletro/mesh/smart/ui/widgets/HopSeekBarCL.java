/*
 * Same throttled SeekBar as HopSeekBar, as a separate class. It installs itself as the underlying
 * change listener and forwards to an outer listener only those progress updates that come more
 * than hopDelay milliseconds after the last forwarded one. Touch start sets the timestamp and
 * touch stop clears it. The progress range is set to 0 to 255.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HopSeekBarCL extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    public static final int SEEK_MAX = 100;
    public static final int HOP_DELAY = 200;// ms
    private long oldTouchTimes = 0;

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

    private boolean canHopDelay = true;
    private int hopDelay = HOP_DELAY;

    public HopSeekBarCL(Context context) {
        super(context);
        init();
    }

    public HopSeekBarCL(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HopSeekBarCL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMax(255);
        // super is used so the overriding setter does not capture this object as the outer
        // listener.
        super.setOnSeekBarChangeListener(this);
        oldTouchTimes = 0;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mOnSeekBarChangeListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The absolute gap is compared with hopDelay. With the default 200, updates 150 ms apart
        // are dropped and 250 ms apart are forwarded. When the stamp is 0, the gap equals the
        // clock reading, so the update passes.
        boolean timesValid = Math.abs(System.currentTimeMillis() - oldTouchTimes) > getHopDelay();
        // Turning throttling off forwards every update, and the timestamp still moves forward.
        if (canHopDelay && !timesValid) {
            return;
        }
        oldTouchTimes = System.currentTimeMillis();

        if (mOnSeekBarChangeListener != null)
            mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The time the drag starts counts as the last forwarded update.
        oldTouchTimes = System.currentTimeMillis();

        if (mOnSeekBarChangeListener != null)
            mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared so the first update after the drag ends is never held back.
        oldTouchTimes = 0;

        if (mOnSeekBarChangeListener != null)
            mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
    }

    public int getHopDelay() {
        return hopDelay;
    }

    public void setHopDelay(int hopDelay) {
        this.hopDelay = hopDelay;
    }

    public boolean isCanHopDelay() {
        return canHopDelay;
    }

    public void setCanHopDelay(boolean canHopDelay) {
        this.canHopDelay = canHopDelay;
    }
}
