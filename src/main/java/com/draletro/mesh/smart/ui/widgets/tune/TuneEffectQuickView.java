/*
 * Shows a quick light-effect panel with eight effect buttons, a speed toggle, a state label, a
 * create-scene button and edit and delete buttons, grouped into top, centre and bottom sections.
 * Button clicks all reach this view's onClick, which forwards them to the single listener stored
 * by setOnClickListener. update(agent, effect) picks the visible sections and buttons and fills
 * the toggle and label. cacleHeight then sums the dimensions of the visible sections so a caller
 * can size the panel, and setXY keeps a position that getX and getY return.
 */
package com.draletro.mesh.smart.ui.widgets.tune;

import android.content.Context;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.bean.tune.MeshTuneEffect;

import java.util.Locale;

/**
 * 类描述：用来快速设置灯效的view
 */
public class TuneEffectQuickView extends FrameLayout implements View.OnClickListener{
    private ConstraintLayout layoutTop;
    private ImageButton ibtEffect11;
    private ImageButton ibtEffect12;
    private ImageButton ibtEffect13;
    private ImageButton ibtEffect14;
    private ImageButton ibtEffect21;
    private ImageButton ibtEffect22;
    private ImageButton ibtEffect23;
    private ImageButton ibtEffect24;
    private ToggleButton tbSpeed;
    private LinearLayout layoutCenter;
    private TextView tvStateName;
    private FrameLayout layoutBottom;
    private Button btCreateScene;
    private LinearLayout layoutModifyRoot;
    private Button btModifyEdit;
    private Button btModifyDel;

    //参数
    private MeshAgent meshAgent;
    /**
     * Effect from the last two-argument update, returned by getEffect; null before that call.
     */
    private MeshTuneEffect effect;
    /**
     * Position stored by setXY and returned by the getX and getY overrides; both start at 0.
     */
    private float x = 0 ;
    private float y = 0 ;

    public TuneEffectQuickView(Context context) {
        this(context, null);
    }

    public TuneEffectQuickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TuneEffectQuickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot true makes the inflated views children of this frame, so the lookups below
        // find them. Only the buttons get this view as their listener; the speed toggle flips its
        // own checked state, and its clicks are not forwarded.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_tune, this, true);
        layoutTop = (ConstraintLayout) findViewById(R.id.effect_pop_layout_top);
        ibtEffect11 = (ImageButton) findViewById(R.id.effect_pop_ibt_effect11);
        ibtEffect11.setOnClickListener(this);
        ibtEffect12 = (ImageButton) findViewById(R.id.effect_pop_ibt_effect12);
        ibtEffect12.setOnClickListener(this);
        ibtEffect13 = (ImageButton) findViewById(R.id.effect_pop_ibt_effect13);
        ibtEffect13.setOnClickListener(this);
        ibtEffect14 = (ImageButton) findViewById(R.id.effect_pop_ibt_effect14);
        ibtEffect14.setOnClickListener(this);
        ibtEffect21 = (ImageButton) findViewById(R.id.effect_pop_ibt_effect21);
        ibtEffect21.setOnClickListener(this);
        ibtEffect22 = (ImageButton) findViewById(R.id.effect_pop_ibt_effect22);
        ibtEffect22.setOnClickListener(this);
        ibtEffect23 = (ImageButton) findViewById(R.id.effect_pop_ibt_effect23);
        ibtEffect23.setOnClickListener(this);
        ibtEffect24 = (ImageButton) findViewById(R.id.effect_pop_ibt_effect24);
        ibtEffect24.setOnClickListener(this);
        tbSpeed = (ToggleButton) findViewById(R.id.effect_quick_speed);
        layoutCenter = (LinearLayout) findViewById(R.id.effect_pop_layout_center);
        tvStateName = (TextView) findViewById(R.id.effect_quick_state_name);
        layoutBottom = (FrameLayout) findViewById(R.id.effect_pop_layout_bottom);
        btCreateScene = (Button) findViewById(R.id.effect_pop_tv_create_scene);
        btCreateScene.setOnClickListener(this);
        layoutModifyRoot = (LinearLayout) findViewById(R.id.effect_pop_layout_edit);
        btModifyEdit = (Button) findViewById(R.id.effect_pop_modify_tv_edit);
        btModifyEdit.setOnClickListener(this);
        btModifyDel = (Button) findViewById(R.id.effect_pop_modify_tv_delete);
        btModifyDel.setOnClickListener(this);
    }
    public MeshTuneEffect getEffect(){
        return effect;
    }


    @Override
    public void setOnClickListener(OnClickListener l){
        this.onClickListener = l;
    }

    private OnClickListener onClickListener;

    @Override
    public void onClick(View v) {
        // With no listener stored, button clicks are dropped.
        if(onClickListener != null)
            onClickListener.onClick(v);
    }
    public float getShadowTopHeight(){
        return getResources().getDimension(R.dimen.height_tune_effect_pop_shadow_top);
    }

    public float getShadowHeightBottom(){
        return getResources().getDimension(R.dimen.height_tune_effect_pop_shadow_bottom);
    }

    /**
     * Does not depend on which sections are visible. Example: start shadow 8, end shadow 8 and
     * body 200 give 216.
     */
    public float cacleWidth(){
        Resources resources = getResources();
        float  wShadow = resources.getDimension(R.dimen.width_tune_effect_pop_shadow_start) + resources.getDimension(R.dimen.width_tune_effect_pop_shadow_end);
        float wNormal = resources.getDimension(R.dimen.width_tune_effect_pop);
        float width = wShadow + wNormal;
        return width;
    }

    public float cacleHeight(){
        // A section counts only when it is VISIBLE; INVISIBLE and GONE both add nothing. The sum
        // uses dimensions, not measured sizes, but it reflects visibility only after update.
        // Example: shadows 10 and 10, top 100, centre 40 and bottom 60 give 220 when all are
        // visible, or 80 with only the bottom.
        float height = getShadowTopHeight() + getShadowHeightBottom();
        if(layoutTop.getVisibility() == VISIBLE)
            height += getResources().getDimension(R.dimen.height_tune_effect_pop_top);
        if(layoutCenter.getVisibility() == VISIBLE)
            height += getResources().getDimension(R.dimen.height_tune_effect_pop_center);
        if(layoutBottom.getVisibility() == VISIBLE)
            height += getResources().getDimension(R.dimen.height_tune_effect_pop_bottom);
        return height;
    }

    public void setState(String stateName) {
        tvStateName.setText(stateName);
    }

    /**
     *
     * @param meshAgent
     * @param effect
     * 更新显示的内容
     */
    public void update(MeshAgent meshAgent, MeshTuneEffect effect) {

        this.effect = effect;
        this.meshAgent = meshAgent;
        boolean isNullEffect = effect.isEmpty();
        // Tag types 0 and 2 share one branch and 3 has its own. Any other value shows the top and
        // bottom sections with edit and delete, leaving the toggle and label untouched.
        switch (meshAgent.getTagType()) {
            case 0:
            case 2:
                if (meshAgent.getMainType() == 3) {
                    layoutTop.setVisibility(GONE);
                    layoutCenter.setVisibility(GONE);
                    layoutBottom.setVisibility(VISIBLE);
                    layoutModifyRoot.setVisibility(VISIBLE);
                    btCreateScene.setVisibility(GONE);
                } else {
                    layoutTop.setVisibility(VISIBLE);
                    layoutCenter.setVisibility(VISIBLE);
                    layoutBottom.setVisibility(VISIBLE);
                    layoutModifyRoot.setVisibility(VISIBLE);
                    btCreateScene.setVisibility(GONE);
                }

                // The label is the state text followed by the mode text. An empty effect checks
                // the toggle and keeps the plain colour label. Otherwise, mode ids 1 to 4 pick
                // their own state string, and the mode is the shade string for a nonzero fade time
                // or the jump string for zero. Any other id keeps the colour label with no mode
                // text, though the toggle still follows isFaster.
                String state = getContext().getString(R.string.color);
                String mode = "";
                if (effect.isEmpty()) {
                    tbSpeed.setChecked(true);
                } else {
                    boolean isFaster = effect.isFaster();
                    tbSpeed.setChecked(isFaster);
                    int modeId = effect.getModeId();
                    if (modeId == 1) {
                        state = getContext().getString(R.string.lable_dynamic1);
                        mode = effect.getFaddTime() != 0 ? getContext().getString(R.string.lable_dynamic_mode_shade) : getContext().getString(R.string.lable_dynamic_mode_jump);
                    } else if (modeId == 2) {
                        state = getContext().getString(R.string.lable_dynamic2);
                        mode = effect.getFaddTime() != 0 ? getContext().getString(R.string.lable_dynamic_mode_shade) : getContext().getString(R.string.lable_dynamic_mode_jump);
                    } else if (modeId == 3) {
                        state = getContext().getString(R.string.lable_dynamic3);
                        mode = effect.getFaddTime() != 0 ? getContext().getString(R.string.lable_dynamic_mode_shade) : getContext().getString(R.string.lable_dynamic_mode_jump);
                    } else if (modeId == 4) {
                        state = getContext().getString(R.string.lable_dynamic4);
                        mode = effect.getFaddTime() != 0 ? getContext().getString(R.string.lable_dynamic_mode_shade) : getContext().getString(R.string.lable_dynamic_mode_jump);
                    }
                }
                setState(String.format(Locale.getDefault(), "%s%s", state, mode));
                break;
            case 3:
                layoutTop.setVisibility(GONE);
                // An empty effect shows only the create-scene button and leaves the label as it
                // was. Otherwise the label becomes the agent's name, and the centre and edit
                // buttons show.
                if(isNullEffect){
                    layoutCenter.setVisibility(GONE);
                    layoutBottom.setVisibility(VISIBLE);
                    layoutModifyRoot.setVisibility(GONE);
                    btCreateScene.setVisibility(VISIBLE);
                }else{
                    setState(meshAgent.getName());
                    layoutCenter.setVisibility(VISIBLE);
                    layoutBottom.setVisibility(VISIBLE);
                    layoutModifyRoot.setVisibility(VISIBLE);
                    btCreateScene.setVisibility(GONE);
                }
                break;
            default:
                layoutTop.setVisibility(VISIBLE);
                layoutCenter.setVisibility(GONE);
                layoutBottom.setVisibility(VISIBLE);
                layoutModifyRoot.setVisibility(VISIBLE);
                btCreateScene.setVisibility(GONE);
                break;
        }
    }

    /**
     * Reads the toggle, so it reflects the user's taps after update rather than only the effect's
     * flag.
     */
    public boolean isFaster() {
        return tbSpeed.isChecked();
    }

    /**
     * Replaces the agent only; the effect, sections, toggle and label keep what the last full
     * update set.
     */
    public void update(MeshAgent meshAgent) {
        this.meshAgent = meshAgent;
    }

    public MeshAgent getMeshAgent(){
        return meshAgent;
    }

    public void setXY(float x , float y){
        this.x = x;
        this.y = y;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
