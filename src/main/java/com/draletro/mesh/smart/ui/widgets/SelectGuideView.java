/*
 * Builds a horizontal settings row in code: the label comes from the layout's android:text and
 * fills the free width, while the choice text with a right arrow sits at the end at its own width.
 * setTvSelect only changes the choice text; tvTitle is child 0 and tvSelect child 1, so a subclass
 * can insert a view between them at index 1.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletro.mesh.smart.R;

/**
 * One tappable settings row: a label on the left (android:text in the layout) and, on the right,
 * the current choice followed by an arrow.
 */
public class SelectGuideView extends LinearLayout {

    protected TextView tvTitle;
    protected TextView tvSelect;

    public SelectGuideView(Context context) {
        this(context, null);
    }

    public SelectGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);

        // Only android:text is read; with no attributes the title is null and the label stays
        // empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvTitle.setText(title);
        // Width 0 with weight 1 lets the label take all the space the choice text leaves.
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        tvSelect = new TextView(context);
        tvSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvSelect.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        tvSelect.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_btn_arrow_right, 0);
        // The 6 dp gap becomes pixels by screen density, e.g. 18 px at density 3.
        tvSelect.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics()));
        addView(tvSelect, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTvSelect(String select) {
        tvSelect.setText(select);
    }
}
