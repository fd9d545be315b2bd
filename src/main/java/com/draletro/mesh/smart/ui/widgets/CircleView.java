/*
 * Draws a filled circle of a configured radius, centred in the padded content area, optionally
 * inside a coloured ring, and shows a marker drawable in the bottom-right corner while the view is
 * selected. All styling comes from the CircleView XML attributes, read once in init. Each click
 * toggles the selected state, which onDraw reads to decide whether to draw the marker.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.draletro.mesh.smart.R;

public class CircleView extends View implements View.OnClickListener {
    private int colorBg = Color.RED;
    private Paint paintBg;
    private float widthStroke;
    private int colorStroke;
    private Paint paintStroke;
    /**
     * Outer radius in pixels from the circle_radius attribute; the default of 0 draws nothing
     * visible.
     */
    private float radius = 0;
    private Drawable drawableSelect;

    public CircleView(Context context) {
        super(context);
        init(null, 0);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        widthStroke = 0;
        colorStroke = Color.TRANSPARENT;
        radius = 0;
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircleView, defStyle, 0);
        colorBg = a.getColor(R.styleable.CircleView_circle_color, Color.RED);
        if (a.hasValue(R.styleable.CircleView_circle_drawable_select))
            drawableSelect = a.getDrawable(R.styleable.CircleView_circle_drawable_select);
        // The stroke width is read only when a stroke colour is given, and defaults to 1dp;
        // without the colour, widthStroke stays 0 and no ring paint is created.
        if (a.hasValue(R.styleable.CircleView_circle_stroke_color)) {
            widthStroke = a.getDimension(R.styleable.CircleView_circle_stroke_width, dip2px(1.0f));
            colorStroke = a.getColor(R.styleable.CircleView_circle_stroke_color, Color.GREEN);
        }
        radius = a.getDimension(R.styleable.CircleView_circle_radius, 0.0f);
        a.recycle();
        paintBg = new Paint();
        paintBg.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintBg.setColor(colorBg);
        paintBg.setStyle(Paint.Style.FILL);
        if (widthStroke > 0) {
            paintStroke = new Paint();
            paintStroke.setFlags(Paint.ANTI_ALIAS_FLAG);
            paintStroke.setColor(colorStroke);
            paintStroke.setStyle(Paint.Style.FILL_AND_STROKE);
            paintStroke.setStrokeWidth(widthStroke);
        }
        // Makes the view toggle its own selected state on click; setting another click listener
        // later replaces this one.
        this.setClickable(true);
        this.setOnClickListener(this);
    }


    /**
     * Rounds to the nearest pixel: 1dp at density 2.75 gives 2.75 + 0.5 = 3.25, truncated to 3.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // TODO: consider storing these as member variables to reduce
        // allocations per draw cycle.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        if (paintStroke != null) {
            // The ring is the stroke-colour disc with the background disc painted over it at
            // radius - widthStroke. With radius 20 and width 3, the visible ring spans radii 17 to
            // 21.5, since FILL_AND_STROKE adds half the stroke width outside the radius.
            canvas.drawCircle(paddingLeft + contentWidth / 2f, paddingTop + contentHeight / 2f, radius, paintStroke);
            canvas.drawCircle(paddingLeft + contentWidth / 2f, paddingTop + contentHeight / 2f, radius - widthStroke, paintBg);
        } else {
            canvas.drawCircle(paddingLeft + contentWidth / 2f, paddingTop + contentHeight / 2f, radius, paintBg);
        }

        if (this.isSelected() && drawableSelect != null) {
            int wDraw = drawableSelect.getIntrinsicWidth();
            int hDraw = drawableSelect.getIntrinsicHeight();
            // Anchored to the view's bottom-right corner at the drawable's intrinsic size,
            // ignoring padding.
            int left = getWidth() - wDraw;
            int top = getHeight() - hDraw;
            drawableSelect.setBounds(left, top, left + wDraw, top + hDraw);
            drawableSelect.draw(canvas);
        }
    }

    @Override
    public void onClick(View v) {
        setSelected(!isSelected());
    }
}
