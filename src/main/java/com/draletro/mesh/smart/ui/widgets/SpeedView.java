package com.draletro.mesh.smart.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Speed bar of the dynamic-mode pages: a HopSeekBar (0..255, throttled change events) that can be
 * moved to a stored value.
 */
public class SpeedView extends HopSeekBar {

    public SpeedView(Context context) {
        super(context);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void seekTo(int progress) {
        setProgress(progress);
    }
}
