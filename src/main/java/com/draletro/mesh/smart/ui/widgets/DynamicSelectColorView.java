/*
 * Inflates a layout holding seven CircleView items into this LinearLayout and keeps them in a list
 * in on-screen order, so a number can pick one. Each tap flips the tapped circle's own selected
 * state and then reports that circle to the registered listener. Circles do not deselect each
 * other, so several can be selected at once. The first circle starts selected, and setColorMode
 * can mark one more by its 1-based position.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.draletro.mesh.smart.R;

import java.util.ArrayList;
import java.util.List;

public class DynamicSelectColorView extends LinearLayout implements View.OnClickListener {
    private CircleView c1;
    private CircleView c2;
    private CircleView c3;
    private CircleView c4;
    private CircleView c5;
    private CircleView c6;
    private CircleView c7;

    /**
     * Order matters: index i holds the circle that setColorMode addresses as mode i+1.
     */
    List<CircleView> mCircleViews = new ArrayList<>();

    private DynamicSelectColorListener listener;
    private int colorMode = 0;

    public DynamicSelectColorView(Context context) {
        super(context);
        init(context);
    }

    public DynamicSelectColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicSelectColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View view = View.inflate(context, R.layout.layout_dynamic_select_color, this);
        c1 = (CircleView) view.findViewById(R.id.select1);
        c1.setOnClickListener(this);
        c1.setSelected(true);
        c2 = (CircleView) view.findViewById(R.id.select2);
        c2.setOnClickListener(this);
        c3 = (CircleView) view.findViewById(R.id.select3);
        c3.setOnClickListener(this);
        c4 = (CircleView) view.findViewById(R.id.select4);
        c4.setOnClickListener(this);
        c5 = (CircleView) view.findViewById(R.id.select5);
        c5.setOnClickListener(this);
        c6 = (CircleView) view.findViewById(R.id.select6);
        c6.setOnClickListener(this);
        c7 = (CircleView) view.findViewById(R.id.select7);
        c7.setOnClickListener(this);

        // Cleared first so the list holds just these seven circles, in select1 to select7 order.
        mCircleViews.clear();
        mCircleViews.add(c1);
        mCircleViews.add(c2);
        mCircleViews.add(c3);
        mCircleViews.add(c4);
        mCircleViews.add(c5);
        mCircleViews.add(c6);
        mCircleViews.add(c7);
    }

    /**
     * Mode is 1-based: mode 3 selects index 2, which is c3. Mode 0, a negative mode or a mode
     * above seven matches no index and changes nothing. Other circles keep their current state
     * because nothing is deselected here.
     */
    public void setColorMode(int mode) {
        if (mCircleViews != null && mCircleViews.size() >= mode) {
            for (int i = 0; i < mCircleViews.size(); i++) {
                if (mode == i+1) {
                    mCircleViews.get(i).setSelected(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The circle is toggled rather than set, so a second tap clears it. The listener runs
        // after the change, so v.isSelected() already gives the new state.
        boolean selected = v.isSelected();
        v.setSelected(!selected);
        if (listener != null) listener.onDynamicSelectColor(v);
    }

    public void setDynamicSelectColorListener(DynamicSelectColorListener listener) {
        this.listener = listener;
    }

    public interface DynamicSelectColorListener {
        void onDynamicSelectColor(View v);
    }
}
