/*
 * Base for popups whose content comes from a subclass layout. Every constructor calls initView,
 * which inflates getlayoutId and sizes the window from onMeasureWidth and onMeasuereHeight. It
 * then makes the window focusable and dismissible by outside touches or the back key, and finally
 * calls the init hook. Clicks routed to this window go on to an optional PopupViewClickListener.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener{

    protected Context context;
    protected View window;
    protected PopupViewClickListener listener;

    public BasePopupWindow(Context context) {
        super(context);
        initView(context);
    }

    public BasePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Runs inside the constructor chain, so subclass overrides of getlayoutId, the size methods
     * and init run before the subclass's own fields are initialized.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            throw new NullPointerException(this.getClass().getName() +"LayoutInflater is null");
        }
        int layoutId = getlayoutId();
        // Only negative ids are rejected; zero passes through to inflate.
        if (layoutId < 0){
            throw new IllegalArgumentException(this.getClass().getName() +"参数异常");
        }
        // Inflating with no parent discards the root's layout params, so the popup's size comes
        // only from the two size methods.
        window = inflater.inflate(layoutId, null);
        setContentView(window);
        setWidth(onMeasureWidth());
        setHeight(onMeasuereHeight());
        setFocusable(true);
        setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000001);
        setBackgroundDrawable(dw);

        // Consumes only the back key, dismissing the popup; other keys return false and keep
        // propagating.
        window.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){ //监听手机返回键
                    dismiss();
                    return true;
                }

                return false;
            }
        });
        init();
    }

    protected void init(){

    }

    protected int onMeasureWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int onMeasuereHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public abstract int getlayoutId();


    @Override
    public void onClick(View view) {
        // Without a listener the click is dropped.
        if (listener != null){
            listener.onPopupClickView(view);
        }

    }

    public void setListener(PopupViewClickListener listener) {
        this.listener = listener;
    }

    public interface PopupViewClickListener{
        void onPopupClickView(View v);
    }

}
