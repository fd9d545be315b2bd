/*
 * SeekBar that makes itself its own change listener and forwards events to an outer listener. It
 * drops progress updates that arrive within hopDelay milliseconds of the last one passed on, which
 * thins out rapid changes while dragging. Starting a touch stamps the time, so updates just after
 * the finger lands are held back. Stopping resets the stamp, so the next update always passes. The
 * progress range is 0 to 255.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HopSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    public static final int SEEK_MAX = 100;
    public static final int HOP_DELAY = 200;// ms
    private long oldTouchTimes = 0;

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

    private boolean canHopDelay = true;
    private int hopDelay = HOP_DELAY;

    public HopSeekBar(Context context) {
        super(context);
        init();
    }

    public HopSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HopSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMax(255);
        // Calls super so the override below does not store this object as its own outer listener.
        super.setOnSeekBarChangeListener(this);
        oldTouchTimes = 0;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mOnSeekBarChangeListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example with a delay of 200: if the last update was forwarded at 1000, an update at 1150
        // is dropped and one at 1201 is forwarded and re-stamped. A stamp of 0 makes the gap the
        // full clock value, so the update passes.
        boolean timesValid = Math.abs(System.currentTimeMillis() - oldTouchTimes) > getHopDelay();
        // With throttling off, every update is forwarded, but the stamp is still refreshed.
        if (canHopDelay && !timesValid) {
            return;
        }
        oldTouchTimes = System.currentTimeMillis();

        if (mOnSeekBarChangeListener != null)
            mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stamping here holds back updates within hopDelay of the touch starting.
        oldTouchTimes = System.currentTimeMillis();

        if (mOnSeekBarChangeListener != null)
            mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Resetting to 0 lets the next update, for example from setProgress, through at once.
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
