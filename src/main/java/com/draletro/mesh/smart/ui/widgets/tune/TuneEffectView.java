/*
 * Draws one tune effect slot as a fixed-size image: a star bitmap when the effect's element id is
 * 0, otherwise a circle bitmap with an overlay chosen by the first command byte. The view measures
 * itself to the star bitmap's size. onSizeChanged derives the center, radius and two triangle
 * paths that onDraw uses, so drawing relies on a size having been set first. The wrapped
 * MeshTuneEffect is read by onDraw and by the accessors, whose getters fall back to 0 or empty
 * when it is null and whose setters then do nothing.
 */
package com.draletro.mesh.smart.ui.widgets.tune;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.tune.MeshTuneEffect;
import com.draletro.utils.LeColorUtils;
import com.draletro.utils.LeLogUtils;

public class TuneEffectView extends AppCompatImageView {

    public static final int MODE_STAR = 0;
    public static final int MODE_CIRCLE = 1;

    /**
     * Only applied to paint2 in the constructor; onDraw replaces paint2's color with the HSL
     * result before drawing the disc.
     */
    private int colorFore = 0xFFFF0000;

    /**
     * Every bitmap is decoded from resources once per view instance, during field initialization.
     */
    private Bitmap bitmapCircleEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.icon_effect_circle_empty);

    private Bitmap bitmapCircle = BitmapFactory.decodeResource(getResources(), R.drawable.icon_effect_circle);
    private Bitmap bitmapStar = BitmapFactory.decodeResource(getResources(), R.drawable.icon_effect_star);

    private Bitmap bitmapStarEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.icon_effect_star_empty);
    private Bitmap bitmapDynamic = BitmapFactory.decodeResource(getResources(), R.drawable.icon_effect_dynamic);
    private Bitmap bitmapOff = BitmapFactory.decodeResource(getResources(), R.drawable.icon_effect_off);
    private PointF pointCenter;
    private float radius;
    private Paint paint;
    private Paint paint2;


    /**
     * Inset subtracted from the radius so the colored disc stays inside the circle bitmap's ring.
     */
    private float widthEdge;


    /**
     * Reported by isBind(); set by setBind and also forced true by setColorFore.
     */
    private boolean isBind = false;
    private Path pathLeft, pathRight;
    private PointF lastPoint = new PointF(0, 0);
    private MeshTuneEffect meshTuneEffect;

    public TuneEffectView(Context context, MeshTuneEffect style) {
        super(context);
        meshTuneEffect = style;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);

        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(colorFore);
        widthEdge = getResources().getDimension(R.dimen.space2);

        // The tag is fixed here; setMeshTuneEffect later does not change it.
        setTag(style.getUniqueKey());
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no effect, only the image view's own content is drawn.
        if (meshTuneEffect == null) return;
        int elementId = meshTuneEffect.getElementId();
        byte[] data = meshTuneEffect.getCommand();
        boolean isEmpty = meshTuneEffect.isEmpty();


        if (elementId == 0) {
            canvas.drawBitmap(isEmpty ? bitmapStarEmpty : bitmapStar, 0, 0, paint);
        } else {
            canvas.drawBitmap(isEmpty ? bitmapCircleEmpty : bitmapCircle, 0, 0, paint);
            if (!isEmpty) {
                // 0x0B adds the dynamic icon, 0x15 leaves the plain circle, and any other value
                // reads data[1], data[2] and data[4], so the command needs at least five bytes.
                switch (data[0]) {
                    case 0x0B:
                        canvas.drawBitmap(bitmapDynamic, 0, 0, paint);
                        break;
                    case 0x15:
                        break;
                    default:
                        boolean isON = data[4] == 1;
                        if (isON) {
                            // Masking with 0xff turns the signed byte into 0..255, e.g. (byte)
                            // 0x80 gives 128 / 255 ≈ 0.502 rather than a negative value.
                            float v = (data[1] & 0xff) / 255f;
                            float v2 = (data[2] & 0xff) / 255f;
                            // hue and saturation from the command, fixed lightness
                            int value = LeColorUtils.HSL2RGB(v, v2, 0.5776F);
                            paint2.setColor(value);
                            // pointCenter is null until onSizeChanged has run.
                            canvas.drawCircle(pointCenter.x, pointCenter.y, radius - widthEdge, paint2);
                        } else {
                            canvas.drawBitmap(bitmapOff, 0, 0, paint);
                        }
                        break;

                }
            }
        }

        // Selection triangles are drawn last so they sit on top, in the white fill paint.
        if (isSelected()) {
            canvas.drawPath(pathLeft, paint);
            canvas.drawPath(pathRight, paint);
        }
    }


    public void setBind(boolean bind) {
        isBind = bind;
        invalidate();
    }

    public boolean isBind() {
        return isBind;
    }

    /**
     * No redraw is requested here.
     */
    public void setColorFore(int colorFore) {
        this.isBind = true;
        this.colorFore = colorFore;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pointCenter = new PointF(w / 2f, h / 2f);
        // Example: w = 180 gives center x 90, radius 56, padding 5.6 and edgeLines 28.
        radius = pointCenter.x * 56 / 90f;
        float padding = 0.1F * radius;
        float edgeLines = radius / 2F;

        pathLeft = new Path();
        // With the example above, the left triangle's tip is at x 56.4 and its vertical base at x
        // 84.4 spans y ± 28; the right triangle mirrors it about the center.
        pathLeft.moveTo(pointCenter.x - padding - edgeLines, pointCenter.y);
        pathLeft.lineTo(pointCenter.x - padding, pointCenter.y - edgeLines);
        pathLeft.lineTo(pointCenter.x - padding, pointCenter.y + edgeLines);
        pathLeft.close();

        pathRight = new Path();
        pathRight.moveTo(pointCenter.x + padding + edgeLines, pointCenter.y);
        pathRight.lineTo(pointCenter.x + padding, pointCenter.y - edgeLines);
        pathRight.lineTo(pointCenter.x + padding, pointCenter.y + edgeLines);
        pathRight.close();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are overridden; the size always equals the star bitmap's size.
        setMeasuredDimension(bitmapStar.getWidth(), bitmapStar.getHeight());
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Logs a separator line on every scroll change.
        LeLogUtils.i("----------------------------");
    }

    public int getEffectTime() {
        return meshTuneEffect != null ? meshTuneEffect.getEffectTime() : 0;
    }

    public void setEffectTime(int effectTime) {
        if (meshTuneEffect != null) {
            meshTuneEffect.setEffectTime(effectTime);
        }
    }

    public int getElementId() {
        return meshTuneEffect != null ? meshTuneEffect.getElementId() : 0;
    }

    public void setElementId(int elementId) {
        if (meshTuneEffect != null)
            meshTuneEffect.setElementId(elementId);
    }


    public MeshTuneEffect getMeshTuneEffect() {
        return meshTuneEffect;
    }

    /**
     * invalidate is not called, so the new effect appears only on the next redraw.
     */
    public void setMeshTuneEffect(MeshTuneEffect meshTuneEffect) {
        this.meshTuneEffect = meshTuneEffect;
    }

    /**
     * Built from layout position and measured size, so it is in the parent's coordinates.
     */
    public Rect getRect() {
        return new Rect(getLeft(), getTop(), getLeft() + getMeasuredWidth(), getTop() + getMeasuredHeight());
    }

    /**
     * Compares against the view's position on screen, so the event point must be in screen
     * coordinates, such as MotionEvent.getRawX and getRawY.
     */
    public boolean isTouchIn(float eventX, float eventY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        RectF rect = new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        return rect.contains(eventX, eventY);
    }

    public boolean isEmpty() {
        // A missing effect counts as empty.
        return meshTuneEffect != null ? meshTuneEffect.isEmpty() : true;
    }
}
