package com.draletro.mesh.smart.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * SelectGuideView with a second, grey text before the choice: a state or value such as the
 * logged-in mail or a delay in seconds.
 */
public class SelectGuideView2 extends SelectGuideView {

    private TextView tvTip;

    public SelectGuideView2(Context context) {
        this(context, null);
    }

    public SelectGuideView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        tvTip = new TextView(context);
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvTip.setTextColor(0xFF999999);
        // Between the label and the choice.
        addView(tvTip, 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setGuideTip(String tip) {
        tvTip.setText(tip);
    }
}
