/*
 * Draws a horizontal timeline editor made of elementCount rows, with row divider lines and
 * TuneEffectView children placed by effect time and row id. Time maps to pixels as time * scale /
 * UNIT, offset by startPosition, and layout, seeking, scrolling and dragging all use this mapping.
 * Touches go through a small state machine in gestureMode. One finger either scrolls the content
 * or, when the captured effect view is selected, drags that view and auto-scrolls near the edges.
 * A second finger switches to pinch zoom, and taps and clicks are reported through
 * TuneViewCallback.
 */
package com.draletro.mesh.smart.ui.widgets.tune;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.tune.MeshTuneEffect;
import com.draletro.utils.LeLogUtils;

import java.util.Locale;

public class ViewTune extends FrameLayout {

    private Paint paintLine;
    private float itemHeight;
    private float widthDivVertical=0;//垂直分隔条的宽度
    private float widthDivHorizontal=0;//水平分隔条的宽度

    /**
     * Length of the timeline in time units; getTotalWidth and the snap to the end on ACTION_UP
     * read it, so set it before effects are laid out or dragged.
     */
    private int totalTime;

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * Created lazily on the first touch event, fed every event, and released on ACTION_UP so each
     * gesture starts with a fresh tracker.
     */
    private VelocityTracker velocityTracker;

    private void obtainVelocityTracker(MotionEvent e) {

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            // Clear then recycle returns the tracker to the framework pool; nulling the field
            // makes obtainVelocityTracker obtain a new one next time.
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /*
     * 拖动子View时，触发自动滚动的边缘宽度与子View宽度的比例
     * */
    private static final float EDGE_RATIO = 1.5f;

    public TuneEffectQuickView getQuickView() {
        return null;
    }

    public void hidePop() {

    }

    public void showPop(float x, float y) {

    }

    /**
     * Returns false here, so touchEffectView never takes its early return.
     */
    public boolean isShowPop() {
        return false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * Bounds that zoom clamps scale into after each pinch step.
     */
    private static final float SCALE_MAX = 3.0f;
    private static final float SCALE_MIN = 0.5f;
    private static final float SCALE_DEFAULT = 1.0f;
    private float scale = 1;//整个编辑界面的放大缩小比例，小于1的缩小，大于一的放大，也就是我们的放大和缩小不改变默认的drawable的大小，只是按照比例放大

    public float getScale() {
        return scale;
    }

    /**
     * Number of rows; it sets how many row lines onDraw draws and the height of getRealRect.
     */
    private int elementCount = 0;

    public ViewTune(Context context) {
        this(context, null);
    }

    public ViewTune(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewTune(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // init reads dimension resources, so it must run after the super constructor has set up
        // the context.
        init();

    }

    /**
     * Each mode has its own bit, but gestureMode holds exactly one of them at a time and is
     * compared with ==.
     */
    private static final int MODE_IDLE = 0x00000001;
    private static final int MODE_DOWN = 0x00000002;
    private static final int MODE_DRAG = 0x00000004;
    private static final int MODE_DRAG_CHILD = 0x00000008;
    private static final int MODE_ZOOM = 0x00000010;
    private int gestureMode = MODE_IDLE;

    //初始化
    private void init() {
        widthDivVertical=getResources().getDimension(R.dimen.space6);
        widthDivHorizontal= getResources().getDimension(R.dimen.height_tune_element_div);
        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setStyle(Paint.Style.FILL);
        paintLine.setColor(Color.parseColor("#e6e6e6"));
        paintLine.setStrokeWidth(widthDivHorizontal);
        setBackgroundColor(Color.TRANSPARENT);
        itemHeight = getResources().getDimension(R.dimen.height_tune_element_item);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        //半个屏幕
        setStartPosition(screenWidth / 2.0f);
        setEndPosition(screenWidth / 2.0f);

    }


    private float startPosition = 0;

    public void setStartPosition(float startPosition) {
        this.startPosition = startPosition;

    }

    private float endPosition = 0;

    /***
     *
     * @return 获取第一个表项距离左边的像素
     */
    public float getStartPosition() {
        return startPosition;
    }

    /***
     * @return  获取最后一个表项距离右边的像素
     */
    public float getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(float endPosition) {
        this.endPosition = endPosition;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child instanceof TuneEffectView) {
                TuneEffectView effectView = (TuneEffectView) child;
                // Centres the child horizontally on its time. The inner cast truncates time *
                // scale before dividing. Example: time 400, scale 1.5, width 40 gives 600 / 20 =
                // 30, then 30 - 20 + startPosition.
                int childLeft = (int) ((int) (effectView.getEffectTime() * getScale()) / UNIT - child.getMeasuredWidth() / 2 + getStartPosition());
                // Centres the child vertically in row elementId. Example: itemHeight 60, child
                // height 20, row 2 gives 30 - 10 + 120 = 140.
                int childTop = (int) (itemHeight / 2 - child.getMeasuredHeight() / 2 + itemHeight * effectView.getElementId());
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            } else if (child instanceof TuneEffectQuickView) {
                TuneEffectQuickView quickView = (TuneEffectQuickView) child;
                int childLeft = (int) quickView.getX();
                int childTop = (int) quickView.getY();
                child.layout(childLeft, childTop, childLeft + quickView.getMeasuredWidth(), childTop + quickView.getMeasuredHeight());
            }

        }
    }

    private int playTimes = 0;
    /**
     * MAX_VELOCITY scales the edge auto-scroll step to acc * 10 + 10, so between 10 and 20 px per
     * move; UNIT is time units per pixel at scale 1.
     */
    private final static float MIN_SCALE_SPAN = 10.f;
    private static final float MAX_VELOCITY = 10;
    public final static float UNIT = 20.0f;

    /**
     * Horizontal moves smaller than this are ignored without updating lastX, so small motions add
     * up until they cross it.
     */
    private static final int MIN_MOVE_RANGE = 5;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        RectF rect = getValidRect();

        // These locals shadow the fields: they are the valid rect's edges, startPosition and
        // startPosition + totalWidth, in content coordinates that scroll with the canvas.
        float startPosition = rect.left;
        float endPosition = rect.right;

        for (int i = 0; i < elementCount; i++) {
            // Each row's left border is drawn only while scrollX is still less than the valid
            // area's left edge.
            if (getScrollX() < startPosition) {
                paintLine.setStrokeWidth(widthDivVertical);
                canvas.drawLine(startPosition, (int) (itemHeight * i), startPosition, (int) (itemHeight * (i + 1)), paintLine);
            }
            // Reset before each horizontal line, because the vertical-border branches change the
            // stroke width.
            paintLine.setStrokeWidth(widthDivHorizontal);
            canvas.drawLine(startPosition, itemHeight * (i + 1), endPosition, itemHeight * (i + 1), paintLine);
            // The right border is drawn only once scrollX exceeds totalWidth - endPosition.
            if (getTotalWidth() - getEndPosition() < getScrollX()) {
                paintLine.setStrokeWidth(widthDivVertical);
                canvas.drawLine(endPosition, (int) (itemHeight * i), endPosition, (int) (itemHeight * (i + 1)), paintLine);
            }
        }

    }

    /**
     * Absolute scroll with no clamping and no tuneViewOnScrollChanged call. Example: time 1000 at
     * scale 2 gives scrollX 100.
     */
    public void seekToTimes(int times) {
        playTimes = times;
        scrollTo((int) (time2Distance(times)), 0);
    }

    public void setElementCount(int elementCount) {
        this.elementCount = elementCount;
        // Only redraws; the rows do not trigger a new layout of the children. postInvalidate may
        // also be called off the UI thread.
        postInvalidate();
    }

    public interface TuneViewCallback {
        void tuneViewOnScrollChanged(float x, float y, boolean fromUser);

        void tuneViewTouch(MotionEvent motionEvent);

        void tuneViewOnClick(View v);

        void clickEffectView(TuneEffectView tuneEffectView);

        void stopMoveEffectView(TuneEffectView currSelect);
    }

    private TuneViewCallback callback;

    public void setTuneViewCallback(TuneViewCallback callback) {
        this.callback = callback;
    }


    @Override
    public boolean performClick() {

        return super.performClick();
    }

    public void addTestViewAtStart() {
        TuneEffectView tuneEffectView = new TuneEffectView(getContext(), new MeshTuneEffect(0, 0, Integer.toString(0)));
        tuneEffectView.setColorFore(Color.GREEN);
        addView(tuneEffectView);
    }

    public void addTestViewAtEnd() {
        // Reads totalTime, so setTotalTime must come first for this view to land at the end.
        TuneEffectView tuneEffectView = new TuneEffectView(getContext(), new MeshTuneEffect(0, totalTime, Integer.toString(totalTime)));
        addView(tuneEffectView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    private long downTime;
    /**
     * The effect view under the last ACTION_DOWN. It persists across gestures and is cleared only
     * when a later down lands elsewhere.
     */
    private TuneEffectView captureView = null;



    private void touchEffectView(TuneEffectView touchView) {
        if (isShowPop()) {
            return;
        }
        if (callback != null) {
            callback.clickEffectView(touchView);
        }

    }

    private float lastX = 0, lastY = 0;
    private boolean fromUser = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return true;
        }
        RectF rect = getValidRect();
        float left = rect.left;
        float right = rect.right;
        float width = right - left;
        obtainVelocityTracker(ev);
        fromUser = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                gestureMode = MODE_DOWN;
                lastX = ev.getX();
                lastY = ev.getY();
                // Every down forwards a copy of the event to tuneViewTouch with its location
                // forced to (-1, -1). The copy is recycled right after, so the callback must not
                // keep it.
                if (captureView == null) {
                    captureView = captureViewView(ev);
                    MotionEvent motionEvent = MotionEvent.obtain(ev); //copy ev as a temp motionEvent
                    motionEvent.setLocation(-1, -1);
                    insertEffectView(motionEvent);
                    motionEvent.recycle();
                } else {
                    // A down on the same view keeps the capture. A down anywhere else deselects
                    // and clears it without capturing the new view, so a further down is needed to
                    // capture that one.
                    TuneEffectView childTmp = captureViewView(ev);
                    if (childTmp == captureView) {
                        MotionEvent motionEvent = MotionEvent.obtain(ev); //copy ev as a temp motionEvent
                        motionEvent.setLocation(-1, -1);
                        insertEffectView(motionEvent);
                        motionEvent.recycle();
                    } else {
                        MotionEvent motionEvent = MotionEvent.obtain(ev); //copy ev as a temp motionEvent
                        motionEvent.setLocation(-1, -1);
                        insertEffectView(motionEvent);
                        motionEvent.recycle();
                        captureView.setSelected(false);
                        captureView = null;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (captureView != null) {
                    if (captureView.isSelected()) {
                        // A selected view whose centre was dropped past the valid area's right
                        // edge snaps to totalTime; one past the left edge snaps to time 0.
                        if (captureView.getLeft() + captureView.getMeasuredWidth() / 2 > right) {
                            moveEffectAtTime(totalTime);
                        } else if (captureView.getLeft() + captureView.getMeasuredWidth() / 2 < left) {
                            moveEffectAtTime(0);

                        }
                    }
                    // The click is reported even when the view was just dragged.
                    touchEffectView(captureView);
                } else if (gestureMode != MODE_DRAG) {
                    insertEffectView(ev);
                }
                gestureMode = MODE_IDLE;
                lastX = 0;
                lastY = 0;
                fromUser = false;
                velocityTracker.getXVelocity();
                releaseVelocityTracker();
                // Returns false after state is reset; the gesture's earlier events were already
                // consumed by returning true.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Moves after ACTION_POINTER_UP are ignored, because that sets MODE_IDLE until the
                // next ACTION_DOWN.
                if (gestureMode != MODE_IDLE) {
                    if (gestureMode == MODE_ZOOM) {
                        zoom(ev);
                    } else {
                        fromUser = false;
                        float currentTouchX = ev.getX();
                        int distanceX = (int) (currentTouchX - lastX);
                        if (Math.abs(distanceX) < MIN_MOVE_RANGE) {
                            return true;
                        }
                        lastX = currentTouchX;
                        TuneEffectView touchEffect = captureView;
                        if (touchEffect != null && touchEffect.isSelected()) {
                            gestureMode = MODE_DRAG_CHILD;
                            // Auto-scroll zones are 1.5 child widths wide at each side. Example: a
                            // 40 px child in a 1000 px view gives zones 0–60 and 940–1000.
                            float leftEdge = captureView.getMeasuredWidth() * EDGE_RATIO;
                            float rightEdge = getWidth() - captureView.getMeasuredWidth() * EDGE_RATIO;
                            boolean toRight = distanceX > 0;
                            if (toRight) {
                                if (width > getScrollX() && currentTouchX >= rightEdge) {
                                    fromUser = true;
                                    // acc runs from 0 at rightEdge to 1 at the view's right edge.
                                    // Example: touch at 970 with rightEdge 940 gives acc 0.5 and a
                                    // 15 px step; content and child move together so the child
                                    // stays under the finger.
                                    float acc = (currentTouchX - rightEdge) / (getWidth() - rightEdge);
                                    int distance = (int) (acc * MAX_VELOCITY + 10);
                                    scrollView(-distance, true);
                                    moveEffect(distance);
                                } else {
                                    fromUser = false;
                                    moveEffect(distanceX);
                                }
                            } else {
                                if (getScrollX() > 0 && currentTouchX <= leftEdge) {
                                    fromUser = true;
                                    // Mirrors the right side. Example: touch at 30 with leftEdge
                                    // 60 gives 30 / 60 * 10 + 10 = 15 px.
                                    int distance = (int) ((leftEdge - currentTouchX) / leftEdge * MAX_VELOCITY + 10);
                                    scrollView(distance, true);
                                    moveEffect(-distance);
                                } else {
                                    fromUser = false;
                                    moveEffect(distanceX);
                                }
                            }

                        } else {
                            // Without a selected capture, the finger scrolls the content;
                            // scrollView moves scrollX by -distanceX so the content follows the
                            // finger.
                            gestureMode = MODE_DRAG;
                            lastX = currentTouchX;
                            scrollView(distanceX, true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                gestureMode = MODE_IDLE;
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starts a pinch; oldDist becomes the baseline spacing that zoom compares against.
                zoomPoint = new PointF(ev.getX(1), ev.getY(1));
                oldDist = spacing(ev);
                gestureMode = MODE_ZOOM;
                break;
        }

        return true;
    }

    /**
     * Inverse of time2Distance, truncated to int. At scale 2, 30 px gives 300 time units and 300
     * time units give 30 px.
     */
    private int distance2Time(float distance) {
        return (int) (distance / getScale() * UNIT);
    }

    private float time2Distance(int time) {
        return time * getScale()/UNIT;
    }

    /**
     * The argument is a time, not a pixel. The left set here is temporary, because requestLayout
     * makes onLayout recompute the position from the effect time.
     */
    private void moveEffectAtTime(int viewLeft) {
        captureView.setLeft((int) (time2Distance(viewLeft)));
        captureView.setEffectTime(viewLeft);
        requestLayout();
    }

    /**
     * Shifts the view by pixels at once and adds the matching time delta, then layout repositions
     * it from the time. Example: 7 px at scale 1 gives +140 time units.
     */
    private void moveEffect(float distanceX) {
        if (captureView == null) {
            return;
        }
        int time = captureView.getEffectTime();
        int deltaTime = distance2Time(distanceX);
        captureView.offsetLeftAndRight((int) (distanceX));
        captureView.setEffectTime(time + deltaTime);
        requestLayout();
    }


    /**
     * 测量手指之间间距
     *
     * @param event
     * @return float
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Signed horizontal gap between the first two pointers.
     */
    private float spacing1(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        return x;
    }

    private PointF zoomPoint = new PointF(0, 0);
    private float oldDist = 1f;

    //缩放
    private void zoom(MotionEvent event) {
        // Each move multiplies scale by the spacing ratio since the last move, so scale follows
        // the total pinch ratio. Example: oldDist 200 and currDist 220 multiply scale by 1.1.
        float currDist = spacing(event);
        float newScale = currDist / oldDist;
        float oldScale=scale;

        scale *= newScale;
        LeLogUtils.e(String.format(Locale.getDefault(), "%f--%f--%f", newScale, scale, oldScale));
        scale = Math.min(SCALE_MAX, Math.max(SCALE_MIN, scale));
        // Returns before oldDist is updated, so while scale is pinned at the maximum the baseline
        // stays at the earlier spacing.
        if(oldScale>=SCALE_MAX&&scale>=SCALE_MAX)
        {
            return;
        }
        float scrollXX = getScrollX();

        // Children are repositioned with the new scale on the next layout pass.
        requestLayout();

        // Spreading the fingers gives a negative value and scrolls right, clamped to totalWidth -
        // scrollX. Pinching in scrolls back, clamped at 0. Example: +20 px spread at scale 1.1
        // scrolls by 22.
        float newScrollX = -(currDist - oldDist)*scale ;
        float deltaX;
        if(newScrollX>0)
        {
            deltaX=-newScrollX;
            if(scrollXX-newScrollX<0)
            {
                deltaX=-scrollXX;
            }
        }
        else
        {
            deltaX=-newScrollX;
            if(deltaX>(int)(getTotalWidth()-scrollXX))
            {
                deltaX=(int)(getTotalWidth()-scrollXX);
            }
        }
        if(deltaX!=0) {
            scrollBy((int)deltaX,0);
        }

        oldDist = currDist;
    }

    private float clampViewPositionHorizontal(View child, int left, float dx) {
        return 0;
    }


    /**
     * A positive distance (finger moving right) lowers scrollX but not below 0; a negative one
     * raises it but not past getTotalWidth. Example: scrollX 5 and distance 12 give deltaX -5. The
     * callback fires only when the scroll actually changes.
     */
    private void scrollView(int distance, boolean fromUser) {
        int x = getScrollX();
        int deltaX = 0;
        this.fromUser = fromUser;
        if (distance > 0) {
            deltaX = -distance;
            if (x - distance < 0) {
                deltaX = -x;
            }
        } else {
            deltaX = -distance;
            if (deltaX > (int) (getTotalWidth() - x)) {
                deltaX = (int) (getTotalWidth() - x);
            }
        }
        if (deltaX != 0) {
            scrollBy(deltaX, 0);
            if (callback != null) {
                callback.tuneViewOnScrollChanged(0, 0, fromUser);
            }
        }
    }

    /**
     * Unlike the other overload, this one scrolls only when the whole step stays in bounds,
     * otherwise not at all, and never notifies the callback.
     */
    private void scrollView(int distance) {
        fromUser=true;
        if (distance < 0 && getScrollX() - distance <= getTotalWidth()) {//右移
            scrollBy(-distance, 0);
        } else if (distance > 0 && getScrollX() - distance > 0) {//左移
            scrollBy(-distance, 0);


        }

    }

    public RectF getRealRect() {
        // Full content size: timeline width plus both end paddings wide, and row count times
        // getItemHeight high.
        return new RectF(0, 0, this.getTotalWidth() + getStartPosition() + getEndPosition(), getItemHeight() * elementCount);

    }

    public RectF getValidRect() {
        RectF realRectF = getRealRect();
        // The right edge works out to startPosition + totalWidth. Example: totalTime 6000, scale 1
        // and startPosition 540 give the span 540–840.
        return new RectF(realRectF.left + getStartPosition(), realRectF.top, realRectF.width() - getEndPosition(), realRectF.bottom);
    }

    public float getItemHeight() {
        // Adds the paint's current stroke width, which onDraw switches between the two divider
        // widths, so the result depends on the last line drawn.
        return itemHeight + paintLine.getStrokeWidth();
    }

    public float getTotalWidth() {

        // Example: totalTime 6000 at scale 1.5 gives 450 px.
        return totalTime * getScale() / UNIT;
    }


    /**
     * Hit-tests in raw screen coordinates and returns the first match in child order, which is the
     * lowest in drawing order where views overlap.
     */
    private TuneEffectView captureViewView(MotionEvent ev) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TuneEffectView) {
                TuneEffectView tuneEffectView = (TuneEffectView) child;
                if (tuneEffectView.isTouchIn(ev.getRawX(), ev.getRawY())) {
                    return tuneEffectView;
                }
            }
        }
        return null;
    }


    public void insertEffectView(MotionEvent ev) {
        if (callback != null) {
            callback.tuneViewTouch(ev);
        }
    }

    private OnClickListener quickViewListener = null;

    public OnClickListener getQuickViewListener() {
        return quickViewListener;
    }

    public void setQuickViewListener(OnClickListener quickViewListener) {
        this.quickViewListener = quickViewListener;
    }


    public TuneEffectView findEffect(String tag) {
        // The tag is matched with equals, and the search covers this view and all of its
        // descendants.
        View view = findViewWithTag(tag);
        if (view instanceof TuneEffectView) {
            TuneEffectView effectView = (TuneEffectView) view;
            return effectView;
        }
        return null;
    }

    public void removeEffect(String tag) {
        View view = findViewWithTag(tag);
        if (view instanceof TuneEffectView) {
            removeView(view);
        }
    }

    public void removeEffect() {
        // 倒序遍历，删除子View时不会跳过下一个
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (view instanceof TuneEffectView && ((TuneEffectView) view).isEmpty()) {
                removeView(view);
            }
        }
    }

    /**
     * Removes only effect views, so other children such as a quick view stay attached.
     */
    public void removeEffectAll() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (view instanceof TuneEffectView) {
                removeView(view);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
