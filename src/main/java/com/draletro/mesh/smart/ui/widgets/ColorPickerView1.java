/*
 * Shows a palette bitmap centred in the view, with a marker bitmap whose bottom-centre tip marks
 * the sampled pixel, and reports picked colours through a listener. onSizeChanged scales the
 * palette, either as a circle of computed radius or as a centre-cropped rectangle, and puts the
 * marker tip at the centre. A press runs onStartTrackingTouch, moves past the touch slop run
 * trackTouchEvent, and UP or CANCEL runs onStopTrackingTouch. Each stage subtracts the palette's
 * top-left corner from the tip and reads the pixel with getColor. oldPointX/oldPointY keep the
 * resting marker position between gestures.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.draletro.mesh.smart.R;
import com.draletro.utils.LeLogUtils;

/**
 * 颜色选择圆形控件
 */
public class ColorPickerView1 extends View {
    /**
     * Callbacks for one gesture: pickerStart after a captured press, pickerMove with each
     * throttled drag colour, and pickerStop when a captured gesture ends on UP or CANCEL; the
     * colour at start and stop is read through getColor.
     */
    public interface ColorPickerViewListener {
        void pickerStart(ColorPickerView1 colorPickerView1);

        void pickerStop(ColorPickerView1 colorPickerView1);

        void pickerMove(ColorPickerView1 colorPickerView1, int color);
    }

    public void setListener(ColorPickerViewListener mListener) {
        this.mListener = mListener;
    }

    /**
     * May be null; without a listener trackTouchEvent neither samples nor reports colours while
     * dragging.
     */
    private ColorPickerViewListener mListener;

    public ColorPickerView1(Context context) {
        this(context, null);
    }

    public ColorPickerView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private Paint mPaint;
    /**
     * The marker shown while pressed is 1.8 times the idle marker.
     */
    private static final float SCALE_MAX = 1.8f;
    private static final float SCALE_MIN = 1.0f;

    private void initView(Context context, AttributeSet attrs,
                          int defStyle) {
        // Reads HopSupport by index: index 1 turns move throttling on (default true), index 0 is
        // the minimum gap in milliseconds between reported moves (default 200).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HopSupport, defStyle, 0);
        supportHop = a.getBoolean(1, true);
        hopDelay = a.getInt(0, 200);
        a.recycle();
        // 画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        // 获取touchslop
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Distance in pixels a press must exceed before it counts as a drag.
        touchSlop = configuration.getScaledTouchSlop();

        pointBitmapMin = BitmapFactory.decodeResource(getResources(),R.drawable.icon_picker_point);
        // 中间颜色调色板背景, 也是颜色来源
        resBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_circle_palette);
        oldTouchTime = 0;
        // One dp of extra palette side in pixels, e.g. 3 px at density 3, added only to the
        // circular palette.
        errorWidth = (int) (ERROR_WIDTH * context.getResources().getDisplayMetrics().density);
    }

    /***
     * 默认矩形
     *
     * @param resId
     */
    public void setColorBitmap(int resId) {
        setColorBitmap(resId, false);
    }

    /***
     * @param resId
     * @param isCircle 是否是圆形
     */
    public void setColorBitmap(int resId, boolean isCircle) {
        // The palette is scaled into colorBitmap in onSizeChanged, which is rerun here once the
        // view already has a size.
        if (colorBitmap != null) {
            colorBitmap.recycle();
            colorBitmap = null;
        }
        this.isCircle = isCircle;
        paletteResId = resId;
        resBitmap = BitmapFactory.decodeResource(getResources(), resId);
        // onSizeChanged reads pointBitmapMin, so the rescale waits while the bitmaps are released
        // after detaching; the next size change or attach then scales the new palette.
        if (pointBitmapMin != null && getWidth() > 0 && getHeight() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null idle marker means the bitmaps were released on detach, so they are decoded again,
        // using paletteResId so the last palette from setColorBitmap is kept.
        if (pointBitmapMin == null) {
            pointBitmapMin = BitmapFactory.decodeResource(getResources(), R.drawable.icon_picker_point);
            resBitmap = BitmapFactory.decodeResource(getResources(), paletteResId);
            if (getWidth() > 0 && getHeight() > 0) {
                onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Every bitmap is recycled and nulled; onAttachedToWindow takes the null idle marker as
        // the sign to decode them again.
        if (pointBitmapMax != null) {
            pointBitmapMax.recycle();
            pointBitmapMax = null;
        }
        if (pointBitmapMin != null) {
            pointBitmapMin.recycle();
            pointBitmapMin = null;
        }
        if (pointBitMap != null) {
            pointBitMap.recycle();
            pointBitMap = null;
        }
        if (resBitmap != null) {
            resBitmap.recycle();
            resBitmap = null;
        }
        if (colorBitmap != null) {
            colorBitmap.recycle();
            colorBitmap = null;
        }
        System.gc();
    }

    /**
     * 中心坐标
     */
    private int centerX = 0, centerY = 0;
    /**
     * 背景颜色图
     */
    private Bitmap colorBitmap;
    /***
     * 圆形颜色图额外加宽的像素(dp)
     */
    private static final int ERROR_WIDTH = 1;
    /***
     * 是否是圆形调色板
     */
    private boolean isCircle = true;
    /***
     * 是否可以点击抓取
     */
    private boolean canCapture = false;
    /***
     * 取色点
     */
    private Bitmap pointBitMap;
    /***
     * 点击抓住
     */
    private Bitmap pointBitmapMax;
    /***
     * 未抓住时
     */
    private Bitmap pointBitmapMin;
    private Bitmap resBitmap = null;
    private int paletteResId = R.drawable.icon_circle_palette;
    private float pointX = 0;
    private float pointY = 0;
    /**
     * 最后位置
     */
    private float oldPointX = 0;
    private float oldPointY = 0;
    private int errorWidth = 0;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // Places the idle marker so its bottom-centre tip sits at the view centre, e.g. a 40×60
        // marker in a 600×600 view gets top-left (280, 240).
        pointX = centerX - pointBitmapMin.getWidth() / 2;
        pointY = centerY - pointBitmapMin.getHeight();
        oldPointX = pointX;
        oldPointY = pointY;
        pointBitMap = pointBitmapMin;
        // The enlarged marker is rebuilt from the idle one at each size change.
        pointBitmapMax = big(pointBitMap);
        int palettewidth = Math.min(resBitmap.getWidth(), resBitmap.getHeight());
        int layoutwidth = Math.min(w, h);
        int pointwidth = Math.max(pointBitmapMax.getWidth(), pointBitmapMax.getHeight());
        if (isCircle) {
            // The radius leaves room for half the enlarged marker's larger side, e.g. a 600×600
            // view with a 90 px enlarged marker gives 300 - 45 = 255, so the palette becomes 510 +
            // errorWidth px square.
            radius = layoutwidth / 2 - pointwidth / 2;
            colorBitmap = Bitmap.createScaledBitmap(resBitmap, (int) radius * 2 + errorWidth, (int) radius * 2 + errorWidth, false);
        } else {
            int width, height;
            float x = 0, y = 0;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            float ratio = (float) resBitmap.getWidth() / (float) resBitmap.getHeight();
            float wh = (float) w / (float) h;
            // Cuts the largest centred region of the source with the view's aspect ratio: a
            // 400×200 source in a 300×300 view has ratio 2 > 1, so a 200×200 area is taken from x
            // = 100, then scaled to 300×300.
            if (ratio > wh) {
                width = (int) ((float) resBitmap.getHeight() * wh);
                x = (resBitmap.getWidth() - width) / 2;
                height = resBitmap.getHeight();
            } else {
                width = resBitmap.getWidth();
                height = (int) ((float) resBitmap.getWidth() / wh);
                y = (resBitmap.getHeight() - height) / 2;
            }
             colorBitmap = Bitmap.createBitmap(resBitmap, (int) x, (int) y, width, height, null, false);
            // The crop is scaled to the view width and height.
            colorBitmap = Bitmap.createScaledBitmap(colorBitmap, w, h, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colorBitmap != null) {
            // The palette is centred, and this same top-left offset is what every colour lookup
            // subtracts to get palette coordinates.
            canvas.drawBitmap(colorBitmap, centerX - colorBitmap.getWidth() / 2, centerY - colorBitmap.getHeight() / 2, mPaint);
        }
        if (pointBitMap != null) {
            canvas.drawBitmap(pointBitMap, pointX, pointY, mPaint);
        }
    }

    private static Bitmap big(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(SCALE_MAX, SCALE_MAX);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    private static Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(SCALE_MIN, SCALE_MIN);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    private float radius = 0;
    /***
     * 拖动时需要用到
     */
    private float touchSlop = 0;
    /***
     * 是否正在拖动
     */
    private boolean mIsDragging = false;
    /***
     * 上次触摸时间
     */
    private long oldTouchTime;
    private static final int HOT_DELAY = 200;

    /**
     * Compares squared lengths so no square root is needed; true only once the point is strictly
     * farther than touchSlop from the press.
     */
    private boolean checkTouchSlop(float a, float b) {
        return a * a + b * b > touchSlop * touchSlop;
    }

    private float lastX = 0;
    private float lastY = 0;


    private void onStartTrackingTouch(MotionEvent event) {
        pointBitMap = pointBitmapMax;

        // The enlarged marker is shifted left by half the width difference and up by the full
        // height difference, so its tip lands where the idle marker's tip was.
        int maxwidth = pointBitmapMax.getWidth() - pointBitmapMin.getWidth();
        int maxHeight = pointBitmapMax.getHeight() - pointBitmapMin.getHeight();
        if (isCapturePointView(event)) {
            pointX = oldPointX - maxwidth / 2;
            pointY = oldPointY - maxHeight;
            invalidate();
        } else {
            pointX = event.getX() - pointBitMap.getWidth() / 2;
            pointY = event.getY() - pointBitMap.getHeight();
            oldPointX = pointX + maxwidth / 2;
            oldPointY = pointY + maxHeight;
            invalidate();
        }
        // Tip in view coordinates, taken from the stored idle-marker position.
        int x = (int) (oldPointX + pointBitmapMin.getWidth() / 2);
        int y = (int) (oldPointY + pointBitmapMin.getHeight());

        color = getColor(x - (centerX - colorBitmap.getWidth() / 2), y - (centerY - colorBitmap.getHeight() / 2));
        if (mListener != null) {
            mListener.pickerStart(this);
        }
    }

    private boolean isCapturePointView(MotionEvent event) {
        // The hit area is the marker currently shown, idle or enlarged.
        RectF pointRect = new RectF(pointX, pointY, pointX + pointBitMap.getWidth(), pointY + pointBitMap.getHeight());
        return pointRect.contains(event.getX(), event.getY());
    }

    private boolean isTouchIn(MotionEvent event) {
        if (isCircle) {
            // Circle mode accepts only points strictly inside the radius; rectangle mode accepts
            // any point in the view.
            return ((event.getX() - centerX) * (event.getX() - centerX) + (event.getY() - centerY) * (event.getY() - centerY) < radius * radius);
        }
        return true;

    }

    private boolean canCapture(MotionEvent event) {
        return isCapturePointView(event) || isTouchIn(event);
    }

    /**
     * Returns the touch point as integers, pulled onto the circle edge when on or outside the
     * radius, or clamped into the palette rectangle. The left and top bounds keep the
     * palette-relative coordinate at 1, since getColor rejects 0, and the bottom stays two pixels
     * inside.
     */
    private int[] amendPosition(MotionEvent event) {
        int posX = (int) event.getX();
        int posY = (int) event.getY();
        if (isCircle) {
            if (isOver(event)) {
                float dx = event.getX() - centerX;
                // atan only covers -π/2..π/2, so π is added left of centre; e.g. centre (100,100),
                // radius 80, touch (0,100) gives angle π and the point (20,100).
                double angle = Math.atan((event.getY() - centerY) / dx);
                if (dx < 0) {
                    angle += Math.PI;
                }
               posX = (int) (centerX + (radius - 0) * Math.cos(angle) - 0);
               posY = (int) (centerY + (radius - 0) * Math.sin(angle) - 0);
            }
        } else {
            if (posX <= centerX - colorBitmap.getWidth() / 2) {
                posX = centerX - colorBitmap.getWidth() / 2 + 1;
            } else if (posX >= centerX + colorBitmap.getWidth() / 2) {
                posX = centerX + colorBitmap.getWidth() / 2;
            }
            if (posY <= centerY - colorBitmap.getHeight() / 2) {
                posY = centerY - colorBitmap.getHeight() / 2 + 1;
            } else if (posY >= centerY + colorBitmap.getHeight() / 2) {
                posY = centerY + colorBitmap.getHeight() / 2 - 2;
            }
        }
        return new int[]{posX, posY};
    }

    /**
     * Moves the marker tip to the adjusted point on every call, but samples and reports only when
     * a listener is set and canHop allows it; a throttled move just redraws and leaves color as it
     * was.
     */
    private void trackTouchEvent(final MotionEvent event) {
        int[] pos = amendPosition(event);
        float x = pos[0];
        float y = pos[1];
        pointX = x - pointBitMap.getWidth() / 2;
        pointY = y - pointBitMap.getHeight();

        if (mListener != null) {
            if (!canHop()) {
                invalidate();
                return;
            }
            // Restarts the hopDelay window from this report.
            oldTouchTime = System.currentTimeMillis();
            color = getColor((int) x - (centerX - colorBitmap.getWidth() / 2), (int) y - (centerY - colorBitmap.getHeight() / 2));
            mListener.pickerMove(this, color);
        }
        invalidate();
    }


    /**
     * Runs after UP or CANCEL has put back the idle marker, so sizes here are idle-marker sizes. A
     * drag stores the adjusted release point as the new resting position; a press without drag
     * restores the resting position. Either way the tip colour is sampled before pickerStop.
     */
    private void onStopTrackingTouch(MotionEvent event) {
        float x = event.getX() + 0;
        float y = event.getY();
        int _x, _y;
        if (mIsDragging) {
            int[] pos = amendPosition(event);
            float fx = pos[0];
            float fy = pos[1];
            pointX = fx - pointBitMap.getWidth() / 2;
            pointY = fy - pointBitMap.getHeight();
            oldPointX = pointX;
            oldPointY = pointY;
            _x = (int) fx - (centerX - colorBitmap.getWidth() / 2);
            _y = (int) fy - (centerY - colorBitmap.getHeight() / 2);
        } else {
            pointX = oldPointX;
            pointY = oldPointY;
            float tx = pointX + pointBitMap.getWidth() / 2;
            float ty = pointY + pointBitMap.getHeight();
            _x = (int) tx - (centerX - colorBitmap.getWidth() / 2);
            _y = (int) ty - (centerY - colorBitmap.getHeight() / 2);
        }
        color = getColor(_x, _y);
        if (mListener != null) {
            mListener.pickerStop(this);
        }
    }

    /***
     * 间隔,防止间隔太短,而且移动距离太短,间隔为hopDelay
     *
     * @return ture for ok
     */
    private boolean canHop() {
        // With throttling off every move is reported; otherwise hopDelay ms must pass since the
        // press or the last report, 200 by default.
        if (!supportHop) {
            return true;
        }
        return Math.abs(System.currentTimeMillis() - oldTouchTime) >= hopDelay;
    }

    // 是否点击在外面
    private boolean isOver(MotionEvent event) {
        // The squared distance is truncated to int before comparing, so points exactly on the
        // radius also count as outside.
        return ((int) ((event.getX() - centerX) * (event.getX() - centerX) + (event.getY() - centerY) * (event.getY() - centerY)) >= (radius - 0) * (radius - 0));
    }

    /**
     * Clamps coordinates past the last column or row to that edge, then reads the pixel only for
     * strictly positive x and y; zero or negative values log a warning and give 0.
     */
    private int getColor(int x, int y) {
        if (x > colorBitmap.getWidth() - 1) {
            x = colorBitmap.getWidth() - 1;
        }
        if (y > colorBitmap.getHeight() - 1) {
            y = colorBitmap.getHeight() - 1;
        }
        if (x > 0 && y > 0) {
            return colorBitmap.getPixel(x, y);
        }
        LeLogUtils.w("postion error");
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press is captured on the marker or inside the palette; returning false
                // otherwise means this view gets no further events of that gesture.
                canCapture = canCapture(event);
                if (canCapture) {
                    lastX = event.getX();
                    lastY = event.getY();
                    oldTouchTime = System.currentTimeMillis();
                    // Keeps the parent from taking over the gesture, for example to scroll, until
                    // UP or CANCEL allows it again.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    onStartTrackingTouch(event);
                }
                return canCapture;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    trackTouchEvent(event);
                } else {
                    // Dragging begins only once the finger leaves the slop circle around the press
                    // point; after that every move is tracked.
                    mIsDragging = checkTouchSlop(lastX-event.getX(),lastY-event.getY());
                    if (mIsDragging) {
                        trackTouchEvent(event);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // All per-gesture state is reset on UP or CANCEL. pointBitMap returns to the idle marker
                // even if the gesture was never captured.
                pointBitMap = pointBitmapMin;
                if(canCapture){
                    onStopTrackingTouch(event);
                }
                invalidate();
                lastX = 0;
                lastY = 0;
                mIsDragging = false;
                canCapture = false;
                oldTouchTime = 0;
                getParent().requestDisallowInterceptTouchEvent(false);

                return false;
        }
        return super.onTouchEvent(event);
    }
    /**
     * Last sampled colour; 0 before any sample or after an out-of-range one.
     */
    private int color;
    /**
     * 获取选取颜色
     *
     * @return color for selected
     */
    public int getColor() {
        return color;
    }

    /**
     * Both come from the styled attributes read in initView.
     */
    private boolean supportHop;
    private int hopDelay;
}
