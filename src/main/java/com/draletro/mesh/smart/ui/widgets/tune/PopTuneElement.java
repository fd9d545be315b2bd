/*
 * A pop-up edit menu for a tune element with delete and replace entries. BasePopupWindow gets the
 * layout from getlayoutId, init binds both entries with this window as their click listener, and
 * show places the menu relative to an anchor view.
 */
package com.draletro.mesh.smart.ui.widgets.tune;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.BasePopupWindow;

/**
 * 类描述：点开元素后的编辑菜单，包括删除和替换
 */
public class PopTuneElement extends BasePopupWindow{
    private TextView tvDelete;
    private TextView tvReplace;
    public PopTuneElement(Context context) {
        super(context);
    }

    public PopTuneElement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopTuneElement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PopTuneElement(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        super.init();
        tvDelete = (TextView) window.findViewById(R.id.layout_pop_tune_element_edit_delete);
        tvDelete.setOnClickListener(this);
        tvReplace = (TextView) window.findViewById(R.id.layout_pop_tune_element_edit_replace);
        tvReplace.setOnClickListener(this);
    }

    public void show(View anchor) {
        int offsetX = (int) getContentView().getContext().getResources().getDimension(R.dimen.space8);
        // showAsDropDown places the pop-up below the anchor, and minus two anchor heights lifts it
        // above. Example: a 50 px anchor gives offsetY -100, so the pop-up's top sits 50 px above
        // the anchor's top; an unmeasured anchor gives 0.
        int offsetY = anchor.getMeasuredHeight() * -2 ;
        showAsDropDown(anchor, offsetX, offsetY);
    }

    @Override
    public int getlayoutId() {
        return R.layout.layout_pop_tune_element_edit;
    }


}
