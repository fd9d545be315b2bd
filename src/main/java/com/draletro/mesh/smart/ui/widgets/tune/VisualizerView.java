package com.draletro.mesh.smart.ui.widgets.tune;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Waveform view of the test page. It draws the samples passed to updateVisualizer exactly like
 * TuneVisualizerView.
 */
public class VisualizerView extends TuneVisualizerView {

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
