/*
 * Lets the user drive a light belt's dynamic effect: the mode, playback speed, direction, point
 * count and a set of colour slots. Direction, point count, speed and mode are restored from
 * SPUtils preferences, and user changes are written back. Colour slots and direction are packed
 * into one bitmask, colorMode. Every control change goes through callDynamic, which sends mode,
 * speed, mask and points to the device through meshBle. Nothing is sent until both the target
 * agent and a matching Dynamic are known. The mode comes from a picker page whose result arrives
 * in onActivityResult.
 */
package com.draletro.mesh.smart.ui.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.lidroid.xutils.util.LogUtils;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.Dynamic;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.widgets.DynamicSelectColorView;
import com.draletro.mesh.smart.ui.widgets.SelectGuideView;
import com.draletro.mesh.smart.ui.widgets.SpeedView;
import com.draletro.mesh.smart.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LightBeltDynamicFragment extends SingleBackFragment implements RadioGroup.OnCheckedChangeListener{
    // 选择模式
    private final static int REQ_BELT_SELECT_DEVICEMODE = 0x00000083;

    // 动态点数
    private static final int DYNAMIC_POINT1 = 1;
    /**
     * Point counts sent as the last argument of callMode; style radio buttons map to 1, 3 and 6.
     */
    private static final int DYNAMIC_POINT3 = 3;
    private static final int DYNAMIC_POINT6 = 6;
    /**
     * Assigned by the generated ViewBinder before initView runs; null after unbind.
     */
    SelectGuideView selectGuideView;
    DynamicSelectColorView selectColorView;
    RadioGroup rgpStyle;
    RadioGroup rgpDirection;
    RadioButton mForwardRadioButton;
    RadioButton mReverseRadioButton;
    RadioButton mRbtPoint1Rb;
    RadioButton mRbtPoint3Rb;
    SpeedView speedView;

    /**
     * Passes the target agent as a serializable argument under "tag_device", which initView reads
     * back.
     */
    public static LightBeltDynamicFragment getInstance(MeshAgent tagDevice) {
        LightBeltDynamicFragment fragment = new LightBeltDynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_device", tagDevice);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_light_belt_dynamic;
    }


    /**
     * Main type 9 is passed so the picker, which shows bunch modes only for 8, lists belt modes.
     * The result returns to onActivityResult under the same request code.
     */
    public void onClickDynamicBelt(View view) {
        switch (view.getId()) {
            // 选择模式
            case R.id.fragment_light_belt_dynamic_sgv:
                Bundle b = new Bundle();
                b.putInt(LightSelectDynamicFragment.BUNDLE_DEVICE_MAIN_TYPE, 9);
                SingleBackActivity.showSimpleBackForResult(this, REQ_BELT_SELECT_DEVICEMODE, SingleBackPage.SELECT_DYNAMIC, b);
                break;
        }
    }

    /**
     * Bitmask: bit 0 set means reverse direction, and bits 1 to 7 follow colour slots select1 to
     * select7. It starts at 0 on every new instance and is never persisted.
     */
    private int colorMode = 0 ;

    private List colors = new ArrayList();
    private MeshAgent tagAgent;

    private Dynamic dynamic = null;
    /**
     * Read from preferences when the fragment object is constructed, so a value saved by an
     * earlier instance is restored here.
     */
    private int dynamicPoint = SPUtils.getInt("belt_dynamic_point", DYNAMIC_POINT1);
    private boolean isSelected = SPUtils.getBoolean("belt_dynamic_rgp_mode", false);

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        LogUtils.d("initView");

        // The setChecked calls run before the group listeners are attached below, so restoring the
        // state does not trigger onCheckedChanged or write preferences again.
        if(isSelected){
            mReverseRadioButton.setChecked(true);
        }else {
            mForwardRadioButton.setChecked(true);
        }
        // tagAgent is still null here, so changeColorMode only updates the mask and its
        // callDynamic returns at once.
        changeColorMode(isSelected,0);

        // A stored point count other than 1, 3 or 6 leaves the style group unchecked, but
        // dynamicPoint still holds that value.
        if(dynamicPoint == DYNAMIC_POINT1){
            mRbtPoint1Rb.setChecked(true);
        }else if(dynamicPoint == DYNAMIC_POINT3){
            mRbtPoint3Rb.setChecked(true);
        }else if(dynamicPoint == DYNAMIC_POINT6){
            rgpStyle.check(R.id.fragment_light_belt_dynamic_rbt_mode_style_point6);
        }
        // Colour slot 1 is set on every initView. A forward restore gives mask 0b10 = 2, and a
        // reverse restore gives 0b11 = 3.
        changeColorMode(true, 1);
        rgpStyle.setOnCheckedChangeListener(this);
        rgpDirection.setOnCheckedChangeListener(this);

        // Each slot view toggles its own bit, and the slot's selected state decides whether the
        // bit is set or cleared.
        selectColorView.setDynamicSelectColorListener(new DynamicSelectColorView.DynamicSelectColorListener() {
            @Override
            public void onDynamicSelectColor(View view) {
                switch (view.getId()) {
                    case R.id.select1:
                        changeColorMode(view.isSelected(), 1);
                        break;
                    case R.id.select2:
                        changeColorMode(view.isSelected(), 2);
                        break;
                    case R.id.select3:
                        changeColorMode(view.isSelected(), 3);
                        break;
                    case R.id.select4:
                        changeColorMode(view.isSelected(), 4);
                        break;
                    case R.id.select5:
                        changeColorMode(view.isSelected(), 5);
                        break;
                    case R.id.select6:
                        changeColorMode(view.isSelected(), 6);
                        break;
                    case R.id.select7:
                        changeColorMode(view.isSelected(), 7);
                        break;
                }
            }
        });

        // With no saved progress, the speed bar starts at 204.
        int progress = SPUtils.getInt("belt_seek_bar_progress", 204);
        speedView.seekTo(progress);
        // Each progress change, including start and stop of a drag, resends the full command, so
        // the device follows the bar live.
        speedView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                callDynamic();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                callDynamic();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                callDynamic();
                // The speed is saved only when the drag ends, not on every intermediate value.
                SPUtils.put("belt_seek_bar_progress", seekBar.getProgress());
            }
        });

        // The saved mode id, defaulting to 0x21, replaces the agent's own mode before the lookup
        // below, so the last mode chosen here wins over what the agent carried.
        int modeId = SPUtils.getInt("belt_dynamic_mode", 0x21);
        tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");

        if (tagAgent != null) {
            tagAgent.setModeId(modeId);
            int mainType = tagAgent.getMainType();
            int modeId2 = tagAgent.getModeId();

            List<Dynamic> modes;
            // Main type 8 looks in the bunch list and any other type in the belt list. If no id
            // matches, dynamic stays null and callDynamic sends nothing until a mode is picked.
            if (mainType == 8) {
                modes = Dynamic.getBunchModes();
            } else {
                modes = Dynamic.getBeltModes();
            }
            for (Dynamic mode : modes) {
                if (mode.getModeId() == modeId2) {
                    dynamic = mode;
                    selectGuideView.setTvSelect(getString(dynamic.getNameId()));
                    break;
                }
            }
        }
        // Sends the restored state once, now that tagAgent and possibly dynamic are set.
        callDynamic();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 选择模式
            case REQ_BELT_SELECT_DEVICEMODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen Dynamic under "bundle_dynamic". Its mode id is
                    // saved under the same key initView reads, so it is restored next time.
                    dynamic = (Dynamic) data.getSerializableExtra("bundle_dynamic");
                    if (dynamic != null) {
                        selectGuideView.setTvSelect(getString(dynamic.getNameId()));
                        SPUtils.put("belt_dynamic_mode", dynamic.getModeId());
                        callDynamic();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Sets or clears bit checkId and then resends. Example: colorMode 2 with checkId 3 selected
     * gives 2 | 8 = 10 (0b1010); deselecting gives 10 & ~8 = 2.
     */
    private void changeColorMode(boolean isSelected, int checkId) {
        int tempinYC = 1;
        if (isSelected) {
            colorMode = colorMode | (tempinYC << checkId);
        } else {
            colorMode = colorMode & ~(tempinYC << checkId);
        }
        LogUtils.i(String.format(Locale.getDefault(), "%d  %s", colorMode, Integer.toBinaryString(colorMode)));
        callDynamic();
    }

    private void callDynamic() {
        if (tagAgent == null) {
            return;
        }
        if (dynamic == null) {
            return;
        }
        // Raw seek-bar progress is sent as the speed, unlike the bunch fragment, which converts it
        // to a switch time.
        int speed = speedView.getProgress();
        meshBle.callMode(tagAgent.getShortAddr(), dynamic.getModeId(), speed, colorMode, dynamicPoint);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.fragment_light_belt_dynamic_rgp_mode_style:
                switch (checkedId) {
                    case R.id.fragment_light_belt_dynamic_rbt_mode_style_point1:
                        dynamicPoint = 1;
                        SPUtils.put("belt_dynamic_point", DYNAMIC_POINT1);
                        callDynamic();
                        break;
                    case R.id.fragment_light_belt_dynamic_rbt_mode_style_point3:
                        dynamicPoint = 3;
                        SPUtils.put("belt_dynamic_point", DYNAMIC_POINT3);
                        callDynamic();
                        break;
                    case R.id.fragment_light_belt_dynamic_rbt_mode_style_point6:
                        dynamicPoint = 6;
                        SPUtils.put("belt_dynamic_point", DYNAMIC_POINT6);
                        callDynamic();
                        break;
                }
                break;
            case R.id.fragment_light_belt_dynamic_rgp_mode_direction:
                // Reverse sets bit 0 through changeColorMode. Any other checked id in this group,
                // including forward, clears it.
                isSelected = (checkedId == R.id.fragment_light_belt_dynamic_rbt_mode_direction_reverse);
                SPUtils.put("belt_dynamic_rgp_mode",isSelected);
                changeColorMode(checkedId == R.id.fragment_light_belt_dynamic_rbt_mode_direction_reverse, 0);
                break;
        }
    }
}
