/*
 * Builds the light-effect editing layout. The constructor inflates layout_tune into this
 * ConstraintLayout, and onFinishInflate then binds the element RecyclerView with a vertical linear
 * layout manager, along with the play view, the effect frame and the quick effect view, which
 * starts hidden. setAdapter hands the element adapter to the list.
 */
package com.draletro.mesh.smart.ui.widgets.tune;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.tune.AdapterTuneElement;
import com.draletro.mesh.smart.bean.tune.MeshTune;

/**
 * 类描述：灯效编辑的父布局
 */
public class LayoutTune extends ConstraintLayout {
    private RecyclerView listElement;          //元素列表
    private TunePlayView tunePlayView;  //接口的控制view
    private FrameLayout tuneView;      //元素效果呈现view
    private TuneEffectQuickView effectQuickView;
    public LayoutTune(Context context) {
        this(context, null);
    }

    public LayoutTune(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutTune(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View.inflate(getContext(), R.layout.layout_tune, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listElement = (RecyclerView) this.findViewById(R.id.layout_tune_recyclerview);
        listElement.setLayoutManager(new LinearLayoutManager(getContext()));
        tunePlayView = (TunePlayView) findViewById(R.id.layout_tune_play_view);
        tuneView = (FrameLayout) findViewById(R.id.layout_tune_view);

        effectQuickView = (TuneEffectQuickView) findViewById(R.id.tune_effect_pop);
        effectQuickView.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Needs onFinishInflate to have run, since listElement is set only there.
     */
    public void setAdapter(MeshTune meshTune, AdapterTuneElement adapterElement) {
        listElement.setAdapter(adapterElement);
    }
}
