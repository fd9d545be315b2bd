/*
 * Hosts the track editor: a horizontally scrolling canvas with one row per element, on which
 * TuneEffectView children sit at positions derived from their effect time, plus one floating
 * TuneEffectQuickView popup. Time maps to pixels as time * scale / UNIT, and a fixed start and end
 * margin pads both ends. onTouchEvent sorts each gesture into scrolling, dragging a selected
 * effect, pinch zooming or tapping, and reports the outcome through TuneViewCallback. Layout
 * repositions effects from their effect time, so changes to scale or effect time take hold only
 * after requestLayout. The scroll offset, scale, captured effect and popup visibility are shared
 * between the touch, layout and draw paths.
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

/**
 * 音轨编辑视图。
 * 内部带有编辑音轨的可视节点,因此需要处理手势放大缩小和对象捕获和拖动特效对象。<br>
 * <b>调用说明</b><br>
 * 1.通过setElementCount设置元素数量，即显示多少行音轨。<br>
 * 2.通过setTotalTime设置总时长，该时长乘以scale再除以{@link #UNIT}即为视图总宽度。<br>
 * 3.通过scrollView()方法控制视图滚动。
 */
public class TuneView extends FrameLayout
{
  //视图空间设置
  /** 时间刻度单位 */
  public static final float UNIT = 20.0f;
  /** 拖拽对象时的边界比例，坐标拖动边界 */
  private static final float EDGE_RATIO = 1.5f;
  /** 默认视图坐标变换比例 */
  private static final float SCALE_DEFAULT = 1.0f;
  /** 最小视图坐标变换比例,0.5=1/2 */
  private static final float SCALE_MIN = 0.5f;
  /** 最大视图坐标变换比例,5=5倍 */
  private static final float SCALE_MAX = 5.0f;
  /** 坐标变换比例 */
  private float scale = SCALE_DEFAULT;
  /** 元素数量 */
  private int elementCount = 0;
  /**
   * 竖线宽度
   */
  private float widthDivVertical = 0;
  /**
   * 横线宽度
   */
  private float widthDivHorizontal = 0;
  private static final float MIN_SCALE_SPAN = 10;
  /**
   * 起始位置，坐标0位置
   */
  private float startPosition = 0.f;
  /**
   * 结束位置
   */
  private float endPosition = 0.f;
  /**
   * Row height in pixels, read from resources in init. onDraw and onLayout use it directly, while
   * getItemHeight adds the line stroke width.
   */
  private float itemHeight;
  //手势事件处理
  /** 最小移动距离 */
  private static final int MIN_MOVE_RANGE = 5;
  /** 限制最大拖拽速度 */
  private static final float MAX_VELOCITY = 10.0f;
  // 滚动手势标记
  /** 空闲模式标记 */
  private static final int MODE_IDLE = 0x01 << 0;
  /** 按下模式标记 */
  private static final int MODE_DOWN = 0x01 << 1;
  /** 拖拽模式标记 */
  private static final int MODE_DRAG = 0x01 << 2;
  /** 拖拽对象 */
  private static final int MODE_DRAG_CHILD = 0x01 << 3;
  /** 缩放模式标记 */
  private static final int MODE_ZOOM = 0x01 << 4;
  /**
   * 手势操作
   */
  private int gestureMode = MODE_IDLE;
  /**
   * 绘制分割线
   */
  private Paint paintLine;
  private VelocityTracker velocityTracker;
  private View.OnClickListener quickViewListener = null;
  /**
   * 当前播放时间
   */
  private int playTimes = 0;
  /**
   * 按下的时间
   */
  private long downTime = 0;
  /**
   * 捕获对象
   */
  private TuneEffectView captureView = null;
  /**
   * Created and added as a child in init. It is therefore always present among the children, which
   * is why the child loops below filter by type.
   */
  private TuneEffectQuickView quickView;
  /**
   * Last x position at which a move was applied. It only advances once a move passes
   * MIN_MOVE_RANGE, so slow motion builds up until it clears the threshold.
   */
  private float lastX = 0.0f;
  private float lastY = 0.f;
  private TuneViewCallback callback;
  /** 视图总时长 */
  private int totalTime;
  /**
   * 是否用户主动滚动
   */
  private boolean fromUser = false;
  /**
   * Finger distance at the previous zoom step. zoom multiplies scale by the ratio of the new
   * distance to this one.
   */
  private float oldDist = 1f;
  private PointF zoomPoint = new PointF(0, 0);

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    //绘制分割线
    float left = getValidRect().left;
    float right = getValidRect().right;
    for (int i = 0; i < elementCount; i++) {
      // The left boundary line is drawn only while the scroll offset is below the left margin,
      // that is, while the time-zero edge is still to the right of the view's left side.
      if (getScrollX() < left) {
        paintLine.setStrokeWidth(widthDivVertical);
        canvas.drawLine(left, (int) (i * itemHeight), left, (int) ((i + 1) * itemHeight), paintLine);
      }
      paintLine.setStrokeWidth(widthDivHorizontal);
      canvas.drawLine(left, (i + 1) * itemHeight, right, (i + 1) * itemHeight, paintLine);
      // The right boundary line starts appearing once the scroll passes totalWidth - endPosition.
      // With start and end each half the display width, this is when the last time falls inside a
      // display-width window.
      if (getTotalWidth() - getEndPosition() < getScrollX()) {
        paintLine.setStrokeWidth(widthDivVertical);
        canvas.drawLine(right, (int) (i * itemHeight), right, (int) ((i + 1) * itemHeight), paintLine);
      }
    }
  }

  /**
   * 滚动到指定时间
   *
   * @param time time
   */
  public void seekToTimes(int time) {
    // Scrolling by time2Distance(time) puts that time at startPosition from the view's left edge,
    // the same spot time zero holds at scroll 0. For example, time 200 at scale 1 scrolls to 10
    // px.
    playTimes = time;
    scrollTo((int) time2Distance(time), 0);
  }

  public TuneView(Context context) {
    this(context, null);
  }

  public TuneView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public TuneView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Sets the element count.
   *
   * @param count the new element count
   */
  public void setElementCount(int count) {
    this.elementCount = count;
    postInvalidate();
  }

  /**
   * Sets the callback.
   */
  public void setTuneViewCallback(TuneViewCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // 自定义的子视图小块，按照时间设置左边和top
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      int left = 0;
      int top = 0;
      if (child.getVisibility() != GONE && (child instanceof TuneEffectView)) {
        TuneEffectView view = (TuneEffectView) child;
        //乘以scale系数再除以UNIT单位
        left = (int) (((int) (view.getEffectTime() * getScale())) / UNIT - child.getMeasuredWidth() / 2 + getStartPosition());
        int elementId = view.getElementId();
        //itemHeight是定值，但是例如element=0时，按照左上角为坐标系原点，top需要加上element*itemHeight.
        top = (int) (itemHeight / 2 - child.getMeasuredHeight() / 2 + itemHeight * elementId);
        // Example: itemHeight 100, child height 40 and elementId 2 give 50 - 20 + 200 = 230, which
        // centres the child vertically in row 2.
        child.layout(left, top, child.getMeasuredWidth() + left, child.getMeasuredHeight() + top);
      } else if (child instanceof TuneEffectQuickView) {
        TuneEffectQuickView view = (TuneEffectQuickView) child;
        // The popup keeps whatever position it currently holds, so showPop's placement survives
        // later layout passes.
        left = (int) view.getX();
        top = (int) view.getY();
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
      }
    }
  }

  public void setStartPosition(float startPosition) {
    this.startPosition = startPosition;
  }

  public float getStartPosition() {
    return startPosition;
  }

  public float getEndPosition() {
    return endPosition;
  }

  public void setEndPosition(float endPosition) {
    this.endPosition = endPosition;
  }

  /**
   * 开始和结束时候增加测试数据
   */
  public void addTestViewAtStart() {
    // Places a marker at time 0 in row 0. addTestViewAtEnd does the same at totalTime, which makes
    // both ends of the scrollable range visible.
    TuneEffectView view = new TuneEffectView(getContext(), new MeshTuneEffect(0, 0, Integer.toString(0)));
    view.setColorFore(Color.GREEN);
    addView(view);
  }

  public void addTestViewAtEnd() {
    MeshTuneEffect item = new MeshTuneEffect(0, totalTime, Integer.toString(totalTime));
    TuneEffectView view = new TuneEffectView(getContext(), item);
    addView(view);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The popup starts INVISIBLE, while hidePop uses GONE. isShowPop checks only for VISIBLE, so
    // both states count as hidden.
    quickView.setVisibility(INVISIBLE);
  }

  @Override
  public boolean performClick() {
    return super.performClick();
  }

  /**
   * 拦截视图的事件，弹出框显示时先交给弹出框处理.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean result = false;
    // While the popup is visible, it gets the first chance to claim the gesture. This view's own
    // interception is consulted only when the popup declines.
    if (quickView.getVisibility() == VISIBLE) {
      result = quickView.onInterceptTouchEvent(ev);
    }
    result = result || super.onInterceptTouchEvent(ev);
    return result;
  }

  public float getScale() {
    return scale;
  }

  /**
   * 获取VelocityTracker实例,velocityTracker管理速度测量.
   *
   * @param motionEvent motionEvent
   */
  private void obtainVelocityTracker(MotionEvent motionEvent) {
    // The tracker is created lazily on the first event of a gesture and released on ACTION_UP, so
    // one tracker covers one gesture.
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(motionEvent);
  }

  /**
   * 释放速度测量实例
   */
  private void releaseVelocityTracker() {
    if (null != velocityTracker) {
      velocityTracker.clear();
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }

  @Override
  public void computeScroll() {
    super.computeScroll();
  }

  /**
   * 处理坐标系触摸事件,手势动作的总调度,处理滑动拖拽缩放效果.
   *
   * @param motionEvent motionEvent
   *
   * @return boolean 抬起时返回false，其余返回true.
   */
  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    if (!isEnabled()) {
      return true;
    }
    float left = getValidRect().left;
    float right = getValidRect().right;
    // Since the valid rect runs from startPosition to startPosition + totalWidth, this works out
    // to getTotalWidth(), the largest scroll offset.
    float validWidth = right - left;//scroll rang
    //记录手势速度
    obtainVelocityTracker(motionEvent);
    fromUser = false;
    switch (motionEvent.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downTime = System.currentTimeMillis();
        lastX = motionEvent.getX();
        lastY = motionEvent.getY();
        // With nothing captured, the touched effect becomes the capture, or null when the touch
        // hits no effect. Dragging later also requires that effect to be selected.
        if (captureView == null) {
          captureView = captureViewView(motionEvent);
          // Sends the callback a copy of the down event moved to (-1, -1), so it can tell this
          // notification apart from a real touch position. The copy is recycled right after.
          if (isShowPop()) {
            //弹出框显示时，以无效坐标通知添加新的effect
            MotionEvent downEvent = MotionEvent.obtain(motionEvent);
            downEvent.setLocation(-1, -1);
            insertEffectView(downEvent);
            downEvent.recycle();
          }
        } else {
          // With an effect already captured, touching it again only closes the popup. Touching
          // anywhere else also deselects and releases it, so the next down starts a fresh capture.
          TuneEffectView effectView = captureViewView(motionEvent);
          if (effectView == captureView) {
            hidePop();
          } else {
            hidePop();
            captureView.setSelected(false);
            captureView = null;
          }
        }
        gestureMode = MODE_DOWN;
        LeLogUtils.i("MotionEvent.ACTION_DOWN");
        break;
      case MotionEvent.ACTION_POINTER_DOWN://多点模式按下,计算距离比例缩放
        LeLogUtils.e("MotionEvent.ACTION_POINTER_DOWN");
        // Keeps the second pointer's position and the starting finger distance. Later moves
        // compare against that distance to scale.
        zoomPoint = new PointF(motionEvent.getX(1), motionEvent.getY(1));
        oldDist = spacing(motionEvent);
        gestureMode = MODE_ZOOM;
        break;
      case MotionEvent.ACTION_POINTER_UP:
        LeLogUtils.i("MotionEvent.ACTION_POINTER_UP");
        // Returns to idle, so moves from the remaining finger are ignored until the next
        // ACTION_DOWN starts a new gesture.
        gestureMode = MODE_IDLE;
        return false;
      case MotionEvent.ACTION_MOVE:
        if (gestureMode != MODE_IDLE) {
          if (gestureMode == MODE_ZOOM) {
            zoom(motionEvent);
          } else {
            fromUser = false;
            float curX = motionEvent.getX();
            int deltaX = (int) (curX - lastX);
            // Moves under 5 px from lastX are dropped without updating lastX, so small jitters
            // neither scroll nor move an effect.
            if (Math.abs(deltaX) < MIN_MOVE_RANGE) {
              //ignore jiggle
            } else {
              lastX = curX;
              // A selected captured effect turns the gesture into an effect drag. Otherwise it is
              // a plain content scroll.
              if (captureView != null && captureView.isSelected()) {
                gestureMode = MODE_DRAG_CHILD;
                // These form edge zones 1.5 effect widths wide at each side. Dragging inside one
                // auto-scrolls the content instead of moving the effect freely.
                float rightBound = captureView.getMeasuredWidth() * EDGE_RATIO;
                float leftBound = getWidth() - captureView.getMeasuredWidth() * EDGE_RATIO;
                boolean moveRight = (deltaX > 0);
                if (moveRight) {
                  if (validWidth > getScrollX() && curX >= leftBound) {
                    //extra right
                    fromUser = true;
                    // Speed grows from 10 px at the zone's inner edge to 20 px at the view edge.
                    // Example: width 1080, effect 40 px gives a leftBound of 1020, and curX 1050
                    // gives 10 * 30 / 60 + 10 = 15. Scrolling by -15 advances the content and
                    // moveEffect(15) keeps the effect under the finger.
                    int off = (int) (10 * (curX - leftBound) / (getWidth() - leftBound) + 10);
                    scrollView(-off, fromUser);
                    moveEffect(off);
                  } else {
                    fromUser = false;
                    moveEffect(deltaX);
                  }
                } else {
                  // Mirrors the right edge case. Auto-scrolling toward time zero happens only
                  // while there is scroll left to undo.
                  if ((getScrollX() > 0 && curX <= rightBound)) {
                    //extra left
                    fromUser = true;
                    // Example: rightBound 60 and curX 30 give 10 * 30 / 60 + 10 = 15. The content
                    // scrolls back by 15 and the effect moves 15 px earlier to match.
                    int off = (int) (10 * (rightBound - curX) / rightBound + 10);
                    scrollView(off, fromUser);
                    moveEffect(-off);
                  } else {
                    fromUser = false;
                    moveEffect(deltaX);
                  }
                }
              } else {
                // Once any move becomes a plain drag, ACTION_UP treats the gesture as a scroll and
                // skips the insert notification.
                gestureMode = MODE_DRAG;
                lastX = curX;
                LeLogUtils.w("MODE_DRAG");
                // A finger moving right (positive delta) scrolls toward time 0, and the content
                // follows the finger.
                scrollView(deltaX, true);
              }
            }
          }
        }
        break;
      case MotionEvent.ACTION_UP: {
        // At release, a selected effect whose centre has left the valid rect snaps to time 0 or
        // totalTime. It is then reported as clicked, unless the popup is showing.
        if (captureView != null) {
          if (captureView.isSelected()) {//move to edge
            if (captureView.getLeft() + captureView.getMeasuredWidth() / 2 > right) {//move to edge
              moveEffectAtTime(totalTime);
            } else if (captureView.getLeft() + captureView.getMeasuredWidth() / 2 < left) {//move to edge
              moveEffectAtTime(0);
            }
          }
          touchEffectView(captureView);
        } else {
          // Release without a capture counts as a tap for insertion unless the gesture scrolled.
          // This includes a gesture that was only a zoom.
          if (gestureMode != MODE_DRAG) {
            insertEffectView(motionEvent);
          }
        }
        gestureMode = MODE_IDLE;
        lastX = 0;
        lastY = 0;
        fromUser = false;
        velocityTracker.getXVelocity();
        // The tracker is cleared and recycled here, so the next ACTION_DOWN obtains a new one.
        releaseVelocityTracker();
        return false;
      }
      default:
        break;
    }
    return true;
  }

  /**
   * 距离换算时间
   */
  private int distance2Time(float distance) {
    // Inverse of time2Distance. Example: 15 px at scale 1 gives 15 / 1 * 20 = 300, truncated to an
    // int.
    return (int) (distance / getScale() * UNIT);
  }

  private float time2Distance(int seconds) {
    // Example: time 6000 at scale 1 gives 300 px, and at scale 2 gives 600 px.
    return seconds * getScale() / UNIT;
  }

  private void moveEffectAtTime(int time) {
    // The requested layout repositions the view through onLayout from its new effect time,
    // including the start margin.
    captureView.setLeft((int) time2Distance(time));
    captureView.setEffectTime(time);
    this.requestLayout();
  }

  /**
   * 手动拖拽效果对象.
   */
  private void moveEffect(float distance) {
    if (null == captureView) return;
    // Shifts the view at once for immediate feedback and adds the converted time delta. Each step
    // truncates to an int, so many small moves can accumulate rounding.
    int time = captureView.getEffectTime();
    int delta = distance2Time(distance);
    captureView.offsetLeftAndRight((int) distance);
    captureView.setEffectTime(time + delta);
    this.requestLayout();
  }

  private float spacing(MotionEvent event) {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  /**
   * 缩放坐标
   */
  private void zoom(MotionEvent event) {
    float newDist = spacing(event);
    // Example: distance growing from 100 to 150 takes scale from 1 to 1.5. The result is then held
    // within 0.5 to 5.
    scale *= newDist / oldDist;
    scale = Math.min(SCALE_MAX, Math.max(SCALE_MIN, scale));
    // The pixel scroll offset is reapplied unchanged after the scale change, so the time at a
    // given scroll position shifts with the zoom.
    int scrollX = getScrollX();
    requestLayout();
    oldDist = newDist;
    scrollTo(scrollX, 0);
    LeLogUtils.i("scale=" + scale);
  }

  /**
   * 滚动边界算法，目前固定不变
   */
  private float clampViewPositionHorizontal(View child, int left, float dx) {
    return 0.f;
  }

  /**
   * view坐标位置变换以及边界约束处理
   *
   * @param delta128 滚动距离
   */
  private void scrollView(int delta128, boolean user) {// + to left
    int scrollX = getScrollX();
    this.fromUser = user;
    // A positive delta scrolls toward time zero and is clamped so the offset does not go below 0.
    // Example: scrollX 30 and delta 50 give scrollBy(-30).
    if (delta128 > 0) {
      //限制到达开始位置0坐标
      if (scrollX - delta128 < 0) {
        delta128 = -scrollX;
      } else {
        delta128 = -delta128;
      }
    } else {
      //限制到达结束位置
      if (-delta128 > (int) (getTotalWidth() - scrollX)) {
        delta128 = (int) (getTotalWidth() - scrollX);
      } else {
        delta128 = -delta128;
      }
    }
    // The callback is notified only when the scroll actually moved. The position arguments are
    // always 0, so listeners read the scroll themselves.
    if (delta128 != 0){
      scrollBy(delta128, 0);
      if (callback != null){
        callback.tuneViewOnScrollChanged(0,0,user);
      }
    }
  }

  /**
   * 按距离滚动视图，限制在总宽度范围内
   *
   * @param time128 拖动距离
   */
  private void scrollView(int time128) {
    fromUser = true;
    if (time128 < 0 && getScrollX() - time128 <= getTotalWidth()) {
      scrollBy(-time128, 0);
    } else if (time128 > 0 && getScrollX() - time128 > 0) {
      scrollBy(-time128, 0);
    }
  }

  /**
   * 实际坐标系
   */
  public RectF getRealRect() {
    // The full content width is the time range plus both margins. The height uses getItemHeight,
    // which includes the stroke width.
    float right = getTotalWidth() + getStartPosition() + getEndPosition();
    float bottom = getItemHeight() * elementCount;
    return new RectF(0, 0, right, bottom);
  }

  /**
   * 可拖动坐标系
   */
  public RectF getValidRect() {
    RectF realRect = getRealRect();
    // The right edge is the content width minus endPosition, so the rect spans exactly the time
    // range offset by startPosition.
    return new RectF(realRect.left + getStartPosition(), realRect.top, realRect.width() - getEndPosition(), realRect.bottom);
  }

  /**
   * 获取item高度
   */
  public float getItemHeight() {
    return itemHeight + paintLine.getStrokeWidth();
  }

  /**
   * Gets the total width.
   *
   * @return the total width
   */
  public float getTotalWidth() {
    // Depends on the current scale, so it changes after every zoom step.
    return totalTime * getScale() / UNIT;
  }

  /**
   * Sets the total time.
   *
   * @param totalTime the new total time
   */
  public void setTotalTime(int totalTime) {
    this.totalTime = totalTime;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
  }

  /**
   * 通过对象坐标检测点击的对象选择对象
   */
  private TuneEffectView captureViewView(MotionEvent motionEvent) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof TuneEffectView) {
        TuneEffectView view = (TuneEffectView) child;
        // Raw coordinates are passed, so isTouchIn receives screen coordinates rather than this
        // view's local ones. The first matching child in child order wins.
        if (view.isTouchIn(motionEvent.getRawX(), motionEvent.getRawY())) {
          return view;
        }
      }
    }
    return null;
  }

  /**
   * 弹出框未显示时，通知点击了特效对象
   */
  private void touchEffectView(TuneEffectView captureEffectView) {
    // While the popup is open, releasing on an effect does not report a click.
    if (isShowPop()) {
      return;
    }
    if (null != callback) {
      callback.clickEffectView(captureEffectView);
    }
  }

  /**
   * 这里设置允许添加新的effect view
   */
  public void insertEffectView(MotionEvent event) {
    if (null != callback) {
      callback.tuneViewTouch(event);
    }
  }

  public View.OnClickListener getQuickViewListener() {
    return quickViewListener;
  }

  public void setQuickViewListener(View.OnClickListener quickViewListener) {
    this.quickViewListener = quickViewListener;
  }

  private void init() {
    //init params
    widthDivVertical = this.getResources().getDimension(R.dimen.space6);
    widthDivHorizontal = this.getResources().getDimension(R.dimen.height_tune_element_div);
    quickView = new TuneEffectQuickView(this.getContext());
    addView(quickView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    // 设置点击监听器
    quickView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (callback != null) {
          callback.tuneViewOnClick(view);
        }
      }
    });
    paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    paintLine.setStyle(Paint.Style.FILL);
    paintLine.setColor(Color.parseColor("#e6e6e6"));
    paintLine.setStrokeWidth(widthDivHorizontal);
    setBackgroundColor(Color.TRANSPARENT);
    this.itemHeight = this.getResources().getDimension(R.dimen.height_tune_element_item);
    DisplayMetrics dm = this.getResources().getDisplayMetrics();
    // Each margin is half the display width, so with scroll 0 time zero sits half a display width
    // from the left edge.
    setStartPosition(dm.widthPixels / 2.0f);
    setEndPosition(dm.widthPixels / 2.0f);
  }

  /**
   * popup是否显示
   */
  public boolean isShowPop() {
    return quickView.getVisibility() == VISIBLE;
  }

  public void showPop(float eventX, float eventY) {
    // The scroll offset is added because the popup is laid out in content coordinates, while the
    // event x is relative to the visible area.
    quickView.setXY(eventX + getScrollX(), eventY);
    quickView.bringToFront();
    quickView.requestFocus();
    quickView.setVisibility(VISIBLE);
  }

  public void hidePop() {
    // GONE rather than INVISIBLE, so the popup also takes no layout space.
    quickView.setVisibility(GONE);
  }

  /**
   * 查找特效
   *
   * @param tag tag
   *
   * @return TuneEffectView
   */
  public TuneEffectView findEffect(String tag) {
    // findViewWithTag may also match this view or the popup, so the type check keeps the result to
    // effect views only.
    View child = findViewWithTag(tag);
    if (child instanceof TuneEffectView) {
      return (TuneEffectView) child;
    }
    return null;
  }

  public void removeEffect(String tag) {
    View view = findViewWithTag(tag);
    if (view instanceof TuneEffectView) {
      removeView(view);
    }
  }

  /**
   * 删除空的显示块
   */
  public void removeEffect() {
    // Iterating backwards keeps the indices of children not yet visited valid as views are
    // removed. The popup is kept because it is not a TuneEffectView.
    for (int i = getChildCount() - 1; i >= 0; i--) {
      View view = getChildAt(i);
      TuneEffectView child = null;
      if (view instanceof TuneEffectView) {
        child = (TuneEffectView) view;
        if (child.isEmpty()) {
          removeView(view);
        }
      }
    }
  }

  /**
   * 删除所有的特效块，保留quick view
   */
  public void removeEffectAll() {
    for (int i = getChildCount() - 1; i >= 0; i--) {
      View view = getChildAt(i);
      if (view instanceof TuneEffectView) {
        removeView(view);
      }
    }
  }

  public TuneEffectQuickView getQuickView() {
    return quickView;
  }

  public interface TuneViewCallback {
    /**
     * tune view 被点击
     */
    void tuneViewOnClick(View view);

    /**
     * 调节view滚动事件
     */
    void tuneViewOnScrollChanged(float l, float t, boolean fromUser);

    /**
     * view touch 事件
     */
    void tuneViewTouch(MotionEvent event);

    /**
     * 点击事件 {@link TuneEffectView}
     */
    void clickEffectView(TuneEffectView captureEffectView);

    /**
     * 停止移动事件 {@link TuneEffectView}
     */
    void stopMoveEffectView(TuneEffectView captureEffectView);
  }
}
