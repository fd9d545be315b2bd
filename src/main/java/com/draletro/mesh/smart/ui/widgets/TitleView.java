/*
 * Draws the view's text itself, centred in the view, with the TextView's own paint, either in a
 * plain colour or filled with a two-colour linear gradient from colour resources. onSizeChanged
 * measures a box into mTextBound: the text width, the drawable padding and the right compound
 * drawable. onTextChanged re-runs that measurement whenever the text changes, and with gradient
 * support on, the same pass builds the shader over the box. onDraw then places the text, and the
 * right drawable if there is one, at the box's right end.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.draletro.mesh.smart.R;

/**
 * 类描述：标题自定义view，支持title的color
 */
public class TitleView extends TextView {
    private Paint mPaint;

    private LinearGradient mLinearGradient;
    /**
     * Start and end colours of the gradient, spread evenly because no positions array is passed.
     */
    private int[] colors = null;
    private Rect mTextBound = new Rect();
    private boolean supportGradient = false;//是否渐变的开关


    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = getPaint();
        colors = new int[2];
        colors[0] = getResources().getColor(R.color.title_start);
        colors[1] = getResources().getColor(R.color.title_end);
        colorPaint = new Paint();
        colorPaint.setColor(Color.RED);
        padding = (int) getResources().getDimension(R.dimen.space24);
    }

    /**
     * 设置字体颜色为纯色，并加粗
     *
     * @param color
     */
    @Override
    public void setTextColor(int color) {
        // The colour goes straight onto the shared paint that onDraw uses, without calling
        // TextView's setTextColor. While a shader is set on that paint, the shader decides the
        // fill.
        mPaint = getPaint();
        mPaint.setFakeBoldText(true);
        mPaint.setColor(color);
    }

    private Paint colorPaint;

    @Override
    protected void onDraw(Canvas canvas) {
        // Text is centred on the box measured in onSizeChanged or onTextChanged. Example: width
        // 300 and box width 100 give x = 100; y is the baseline, half the box height below the
        // middle.
        int x = getMeasuredWidth() / 2 - mTextBound.width() / 2;
        int y = getMeasuredHeight() / 2 + mTextBound.height() / 2;

        Drawable[] drawables = getCompoundDrawables();
        if (getCompoundDrawables()[2] != null) {
            Drawable r = getCompoundDrawables()[2];
            // Lines the drawable's right edge up with the box's right edge and centres it
            // vertically. Example: x 100, box width 112 and drawable width 24 give rx 188.
            int rx = x + mTextBound.width() - r.getIntrinsicWidth();
            int ry = getMeasuredHeight() / 2 - r.getIntrinsicHeight() / 2;
            Bitmap bitmap = drawableToBitmap(r, r.getIntrinsicWidth(), r.getIntrinsicHeight());
            canvas.drawBitmap(bitmap, rx, ry, mPaint);
        }

        canvas.drawText(getText().toString(), x, y, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        String mTipText = getText().toString();
        int mTextLength = mTipText.length();
        // The box is measured when the size or the text changes.
        mPaint.getTextBounds(mTipText, 0, mTextLength, mTextBound);
        // Height still comes from the glyph bounds, but right becomes the advance width plus
        // padding plus drawable width. Example: advance 80, padding 8 and drawable 24 make right
        // 112.
        mTextBound.right = (int) mPaint.measureText(mTipText);
        mTextBound.right += getCompoundDrawablePadding();
        if (getCompoundDrawables()[2] != null) {
            mTextBound.right += getCompoundDrawables()[2].getIntrinsicWidth();
        }

        if (!supportGradient)
            return;

        float textWidth = mTextBound.width();
        float textHeight = mTextBound.height();
        int startX = getMeasuredWidth() / 2 - mTextBound.width() / 2;
        int startY = getMeasuredHeight() / 2 + mTextBound.height() / 2;

        // The gradient runs diagonally from the baseline start across one box width and down one
        // box height, and CLAMP carries the end colours beyond it.
        mLinearGradient = new LinearGradient(startX, startY, startX + textWidth, startY + textHeight, this.colors, null, Shader.TileMode.CLAMP);
        Matrix mMatrix = new Matrix();
        mLinearGradient.getLocalMatrix(mMatrix);
        mPaint.setShader(mLinearGradient);

    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // onTextChanged can fire inside the TextView constructor, before this class's field
        // initialisers and init() have run, so measuring waits until both exist.
        if (mPaint != null && mTextBound != null) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    private int padding;

    /**
     * Uses RGB_565 only when the drawable reports OPAQUE and ARGB_8888 otherwise. setBounds
     * changes the passed drawable's own bounds. Width and height must be positive, because
     * Bitmap.createBitmap rejects zero or negative sizes.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private Bitmap resBitmap = null;

    /**
     * Takes effect only at the next size or text change.
     */
    public void setSupportGradient(boolean supportGradient) {
        this.supportGradient = supportGradient;
    }
}
