/*
 * Shows a palette bitmap, either a circle or a cropped rectangle filling the view, with a marker
 * bitmap whose bottom-center tip marks the sampled pixel. onSizeChanged builds the scaled palette
 * and an enlarged marker, and touches are ignored until the palette exists. A press on the marker
 * or palette enlarges the marker and samples a color. A drag past the touch slop moves the tip,
 * clamped to the palette, and release stores the resting position and samples again. The listener
 * hears start, throttled moves carrying the color, and stop, while getColor returns the last
 * sample.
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

public class ColorPickerView extends View {


    private ColorPickerViewListener mListener;

    public void setListener(ColorPickerViewListener listener) {
        mListener = listener;
    }

    private Bitmap resBitmap;//原图
    private Bitmap pointBitmapMin;//点圆圈
    private Bitmap pointBitMap;//中间点
    private Bitmap pointBitmapMax;
    private Paint mPaint;
    private Bitmap colorBitmap;//颜色板图片
    /**
     * Time of the last move report, compared with hopDelay to throttle pickerMove.
     */
    private long oldTouchTime;

    private int color;

    /**
     * 缩放的最大比例
     */
    private static final float SCALE_MAX = 1.8f;
    /**
     * 缩放的最小比例:原始大小
     */
    private static final float SCALE_MIN = 1f;


    private float touchSlop = 0;

    /**
     * Becomes true once a move passes the touch slop; until then moves neither shift the marker
     * nor report.
     */
    private boolean mIsDragging = false;

    private float lastX = 0;

    private float lastY = 0;
    //绘制中心点

    private int centerX = 0;
    private int centerY = 0;

    /**
     * In circle mode, the palette radius, inset so the enlarged marker still fits in the view.
     */
    private float radius = 0;
    private boolean isCircle = true;
    private boolean supportHop;
    private int hopDelay;
    //是否可以捕获事件,位图中点或者点击在圆形区域内
    private boolean canCapture = false;
    private static final int ERROR_WIDTH = 1;
    /**
     * 跳跃延时
     */
    private static final int HOT_DELAY = 200;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs, defStyleAttr);

    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes are read by index: 1 turns move throttling on (default true) and 0 sets its
        // delay in milliseconds (default 200).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HopSupport, defStyleAttr, 0);
        supportHop = a.getBoolean(1, true);
        hopDelay = a.getInt(0, HOT_DELAY);
        a.recycle();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mPaint.setColor(Color.RED);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        pointBitmapMin = BitmapFactory.decodeResource(getResources(), R.drawable.icon_picker_point);
        resBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_circle_palette);
        // One dp in pixels, added to the circular palette's side; density 3 gives 3 px.
        errorWidth = (int) (context.getResources().getDisplayMetrics().density * ERROR_WIDTH);
        oldTouchTime = 0;
    }

    public void setColorBitmap(int resId) {
        setColorBitmap(resId, false);
    }

    /**
     * Only the source image changes here. The scaled palette is rebuilt in onSizeChanged, so until
     * the next size change nothing draws and touches are ignored.
     */
    public void setColorBitmap(int resId, boolean isCircle) {
        if (colorBitmap != null) {
            colorBitmap.recycle();
            colorBitmap = null;
        }
        this.isCircle = isCircle;
        resBitmap = BitmapFactory.decodeResource(getResources(), resId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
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
     * Top-left of the marker as drawn, for whichever marker size is current.
     */
    private float pointX = 0;
    private float pointY = 0;

    //点记录的位置
    private float oldPointX = 0;
    private float oldPointY = 0;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;

        // Puts the small marker's tip, its bottom center, on the view center.
        pointX = centerX - pointBitmapMin.getWidth() / 2;
        pointY = centerY - pointBitmapMin.getHeight();

        oldPointX = pointX;
        oldPointY = pointY;

        pointBitMap = pointBitmapMin;
        pointBitmapMax = big(pointBitMap);


        int resSize = Math.min(w, h);
        int pointSize = Math.max(pointBitmapMax.getWidth(), pointBitmapMax.getHeight());

        if (isCircle) {
            // For a 400x400 view and a 54 px enlarged marker, radius = 200 - 27 = 173 and the
            // palette is 346 + errorWidth px square.
            radius = resSize / 2 - pointSize / 2;
            colorBitmap = Bitmap.createScaledBitmap(resBitmap, (int) radius * 2 + errorWidth,
                    (int) radius * 2 + errorWidth, false);
        } else {
            //如果是任意定点则按照缩放后的进行绘制
            LinearLayout.LayoutParams parames = (LinearLayout.LayoutParams) getLayoutParams();
            float bitRate = (float) resBitmap.getWidth() / resBitmap.getHeight();
            float viewRate = (float) w / h;
            // Crops the source around its centre to the view's aspect ratio, then scales it to the
            // view size. Example: a 1000x500 source in a 600x400 view is
            // cropped to 750x500 at x = 125, then scaled to 600x400.
            if (bitRate > viewRate) {
                int height = resBitmap.getHeight();
                int width = (int) (resBitmap.getHeight() * viewRate);
                float x = (resBitmap.getWidth() - width) / 2;
                float y = 0;
                Bitmap result = Bitmap
                        .createBitmap(resBitmap, (int) x, (int) y, width, height, null, false);

                colorBitmap = Bitmap.createScaledBitmap(result, w, h, false);
            } else {
                int height = (int) (resBitmap.getWidth() / viewRate);
                float x = 0;
                float y = (resBitmap.getHeight() - height) / 2;
                colorBitmap = Bitmap
                        .createBitmap(resBitmap, (int) x, (int) y, resBitmap.getWidth(), height, null, false);
                colorBitmap = Bitmap.createScaledBitmap(colorBitmap, w, h, false);
            }

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colorBitmap != null) {
            canvas.drawBitmap(colorBitmap, centerX - colorBitmap.getWidth() / 2, centerY
                    - colorBitmap.getHeight() / 2, mPaint);
        }
        if (pointBitMap != null) {
            canvas.drawBitmap(pointBitMap, pointX, pointY, mPaint);
        }

    }

    /**
     * 放大
     */
    private static Bitmap big(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // The copy is 1.8 times larger, so a 30x30 marker becomes 54x54.
        matrix.postScale(SCALE_MAX, SCALE_MAX); // 长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }

    /**
     * 缩小
     */
    private static Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(SCALE_MIN, SCALE_MIN); // 长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }


    private boolean checkTouchSlop(float x, float y) {
        // Comparing squares avoids a square root; a slop of 8 needs a move of more than 8 px.
        return x * x + y * y > touchSlop * touchSlop;
    }

    /**
     * 开始触摸，触摸点的操作
     */
    private void onStartTrackingTouch(MotionEvent event) {

        pointBitMap = pointBitmapMax;

        // The enlarged marker is shifted left by half and up by all of the size growth, so its tip
        // stays put; 30 to 54 px shifts it 12 left and 24 up.
        int threhold1 = pointBitmapMax.getWidth() - pointBitmapMin.getWidth();
        int threhold2 = pointBitmapMax.getHeight() - pointBitmapMin.getHeight();
        if (isCapturePointView(event)) {
            pointX = oldPointX - threhold1 / 2;
            pointY = oldPointY - threhold2;
            invalidate();
        } else {
            // A press away from the marker jumps it there, with the tip under the finger, and
            // records the small marker's matching rest position.
            pointX = event.getX() - pointBitMap.getWidth() / 2;
            pointY = event.getY() - pointBitMap.getHeight();
            oldPointX = event.getX() - pointBitmapMin.getWidth() / 2;
            oldPointY = event.getY() - pointBitmapMin.getHeight();
            invalidate();

        }
        // Tip position minus the palette's top-left gives pixel coordinates inside colorBitmap.
        int xx = (int) (oldPointX + pointBitmapMin.getWidth() / 2) - (centerX - colorBitmap.getWidth() / 2);
        int yy = (int) (oldPointY + pointBitmapMin.getHeight()) - (centerY - colorBitmap.getHeight() / 2);
        color = getColor(xx, yy);
        if (mListener != null) {
            mListener.pickerStart(this);
        }
    }


    private boolean isCapturePointView(MotionEvent event) {

        // Uses the current marker's bounds: small at ACTION_DOWN, enlarged after tracking starts.
        final RectF rect = new RectF(pointX, pointY, pointX + pointBitMap.getWidth(),
                pointY + pointBitMap.getHeight());
        return rect.contains(event.getX(), event.getY());
    }

    private boolean isTouchIn(MotionEvent ev) {
        // Rectangle mode accepts every point, since touches are clamped later.
        if (isCircle) {//任意色点不需要判断点击圆形区域内
            return (ev.getX() - centerX) * (ev.getX() - centerX)
                    + (ev.getY() - centerY) * (ev.getY() - centerY) < radius * radius;
        }
        return true;
    }

    private boolean canCapture(MotionEvent ev) {
        return isCapturePointView(ev) || isTouchIn(ev);
    }

    private int errorWidth;

    /**
     * Returns view coordinates kept on the palette: on the circle edge in circle mode, inside the
     * bounds in rectangle mode.
     */
    private int[] amendPosition(MotionEvent event) {
        int cx = (int) event.getX();
        int cy = (int) event.getY();
        if (isCircle) {
            if (isOver(event)) {
                float r = radius;
                float angle = (float) (event.getX() - centerX);
                // atan covers only -90..90 degrees, so PI is added left of center; a touch at
                // (500, 200) with center (200, 200) and radius 173 lands at (373, 200).
                double tan = Math.atan((event.getY() - centerY) / angle);
                if (angle < 0)
                    tan += Math.PI;

                cx = (int) (centerX + r * Math.cos(tan));
                cy = (int) (centerY + r * Math.sin(tan));
            }
        } else {
            // The left and top edges are pushed in by 1 px and the bottom by 2, keeping the
            // sampled pixel above zero and below the height.
            if (cx <= centerX - colorBitmap.getWidth() / 2) {
                cx = centerX - colorBitmap.getWidth() / 2 + 1;
            } else if (cx >= centerX + colorBitmap.getWidth() / 2) {
                cx = centerX + colorBitmap.getWidth() / 2;
            }

            if (cy <= centerY - colorBitmap.getHeight() / 2) {
                cy = centerY - colorBitmap.getHeight() / 2 + 1;
            } else if (cy >= centerY + colorBitmap.getHeight() / 2) {
                cy = centerY + colorBitmap.getHeight() / 2 - 2;
            }

        }
        return new int[]{cx, cy};
    }

    private void trackTouchEvent(MotionEvent event) {

        int[] pos = amendPosition(event);

        float cx = pos[0];
        float cy = pos[1];

        pointX = cx - pointBitMap.getWidth() / 2;
        pointY = cy - pointBitMap.getHeight();
        if (mListener != null) {

            // With a listener, a move samples and reports only after hopDelay since the last
            // report or the touch-down; otherwise the marker is just redrawn.
            if (canHop()) {
                oldTouchTime = System.currentTimeMillis();
                color = getColor(((int) cx - (centerX - colorBitmap.getWidth() / 2)),
                        ((int) cy - (centerY - colorBitmap.getHeight() / 2)));
                mListener.pickerMove(this, color);
            } else {
                invalidate();
                return;
            }
        }
        invalidate();
    }

    private void onStopTrackingTouch(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        int pX;
        int pY;

        // onTouchEvent has already switched back to the small marker, so the stored rest position
        // matches the small size.
        if (mIsDragging) {
            int[] pos = amendPosition(event);
            x = pos[0];
            y = pos[1];

            pointX = x - pointBitMap.getWidth() / 2;
            pointY = y - pointBitMap.getHeight();

            oldPointX = pointX;
            oldPointY = pointY;

            pX = ((int) x - (centerX - colorBitmap.getWidth() / 2));
            pY = ((int) y - (centerY - colorBitmap.getHeight() / 2));
        } else {
            // A press without a drag returns the marker to the rest position that
            // onStartTrackingTouch set.
            pointX = oldPointX;
            pointY = oldPointY;
            x = pointX + pointBitMap.getWidth() / 2;
            y = pointY + pointBitMap.getHeight();
            pX = ((int) x - (centerX - colorBitmap.getWidth() / 2));
            pY = ((int) y - (centerY - colorBitmap.getHeight() / 2));
        }
        color = getColor(pX, pY);
        if (mListener != null) {
            mListener.pickerStop(this);
        }
    }

    private boolean canHop() {

        // With hopping off every move reports; abs guards against oldTouchTime being later than
        // now.
        return supportHop ? (Math.abs(System.currentTimeMillis() - oldTouchTime) >= hopDelay) : true;
    }

    private boolean isOver(MotionEvent event) {
        // The squared distance is truncated to int before comparing, and points on the edge count
        // as over.
        return (int) ((event.getX() - centerX) * (event.getX() - centerX)
                + (event.getY() - centerY) * (event.getY() - centerY)) >= radius * radius;
    }

    private int getColor(int x, int y) {
        int clickColor;
        // Coordinates past the right or bottom edge clamp to the last pixel; an x or y of 0 or
        // less logs a warning and yields color 0.
        if (x > colorBitmap.getWidth() - 1) {
            x = colorBitmap.getWidth() - 1;
        }
        if (y > colorBitmap.getHeight() - 1) {
            y = colorBitmap.getHeight() - 1;
        }
        if (x > 0 && y > 0) {
            clickColor = colorBitmap.getPixel(x, y);
        } else {
            LeLogUtils.w("postion error");
            clickColor = 0;
        }
        return clickColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || colorBitmap == null) {
            return false;
        }

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                // A press is taken only on the marker or, in circle mode, inside the circle.
                // Parent interception is blocked while tracking, and false for other presses
                // leaves them to other views.
                canCapture = canCapture(ev);
                if (canCapture) {
                    //防止移动距离过短而无效
                    lastX = ev.getX();
                    lastY = ev.getY();
                    oldTouchTime = System.currentTimeMillis();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    onStartTrackingTouch(ev);

                }
                return canCapture;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    trackTouchEvent(ev);
                } else {
                    // Slop is measured from the press point, and once exceeded every later move is
                    // tracked.
                    mIsDragging = checkTouchSlop(lastX - ev.getX(), lastY - ev.getY());
                    if (mIsDragging) {
                        trackTouchEvent(ev);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // The small marker is restored before onStopTrackingTouch so the final position
                // uses its size. The remaining state is then reset and the parent may intercept
                // again.
                pointBitMap = pointBitmapMin;
                if (canCapture) {
                    onStopTrackingTouch(ev);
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
        return super.onTouchEvent(ev);
    }


    /**
     * Last color sampled at press, at a reported move or at release.
     */
    public int getColor() {
        return color;
    }


    /**
     * Callbacks for a pick gesture: pickerStart after the first sample, pickerMove with each
     * throttled color, pickerStop after the final sample, which getColor then returns.
     */
    public interface ColorPickerViewListener {
        public void pickerStart(ColorPickerView v);

        public void pickerStop(ColorPickerView v);

        public void pickerMove(ColorPickerView v, int color);
    }

}
