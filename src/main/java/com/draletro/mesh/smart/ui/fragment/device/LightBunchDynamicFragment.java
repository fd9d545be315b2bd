/*
 * Controls a light bunch's dynamic mode, speed and fade style. The initial mode is found by
 * matching the agent's own mode id against the mode list. Later modes come from the picker page
 * through onActivityResult. Every speed or style change calls callMode, which converts the speed
 * into a switch time and sends mode, switch time and fade value to the device through meshBle. It
 * then stores the same values on the agent. Nothing here is persisted to preferences.
 */
package com.draletro.mesh.smart.ui.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.Dynamic;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.widgets.SelectGuideView;
import com.draletro.mesh.smart.ui.widgets.SpeedView;

import java.util.List;

public class LightBunchDynamicFragment extends SingleBackFragment implements RadioGroup.OnCheckedChangeListener {
    // 选择模式
    private final static int REQ_SELECT_DEVICEMODE = 0x00000092;
    SelectGuideView selectGuideView;
    RadioGroup rgpStyle;
    SpeedView speedView;

    /**
     * Stores the agent under "tag_device", the key initView reads back.
     */
    public static LightBunchDynamicFragment getInstance(MeshAgent tagDevice) {
        Bundle b = new Bundle();
        b.putSerializable("tag_device", tagDevice);
        LightBunchDynamicFragment fragment = new LightBunchDynamicFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_light_bunch_dynamic;
    }

    /**
     * The selected mode; null until a match is found or the picker returns one, and callMode does
     * nothing while it is null.
     */
    private Dynamic deviceMode;

    private MeshAgent tagAgent;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");

        // Unlike the belt fragment, the agent's current mode id is used as it is, with no
        // preference override.
        if (tagAgent != null) {
            int mainType = tagAgent.getMainType();
            int modeId2 = tagAgent.getModeId();

            List<Dynamic> modes;
            if (mainType == 8) {
                modes = Dynamic.getBunchModes();
            } else {
                modes = Dynamic.getBeltModes();
            }
            for (Dynamic mode : modes) {
                if (mode.getModeId() == modeId2) {
                    deviceMode = mode;
                    selectGuideView.setTvSelect(getString(deviceMode.getNameId()));
                    break;
                }
            }
        }

        rgpStyle.setOnCheckedChangeListener(this);

        // Speed changes resend on progress, drag start and drag end. Unlike the belt fragment,
        // nothing is sent once at the end of initView.
        speedView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                callMode();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                callMode();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                callMode();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 选择模式
            case REQ_SELECT_DEVICEMODE:
                if (resultCode == Activity.RESULT_OK) {
                    deviceMode = (Dynamic) data.getSerializableExtra("bundle_dynamic");
                    if (deviceMode != null) {
                        selectGuideView.setTvSelect(getString(deviceMode.getNameId()));
                        callMode();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Main type 8 makes the picker list bunch modes.
     */
    public void onClickSelectMode(){
        // 选择模式
        Bundle b = new Bundle();
        b.putInt(LightSelectDynamicFragment.BUNDLE_DEVICE_MAIN_TYPE, 8);
        SingleBackActivity.showSimpleBackForResult(this, REQ_SELECT_DEVICEMODE, SingleBackPage.SELECT_DYNAMIC, b);
    }

    /**
     * Fires for any change in the style group; the checked id is read again inside callMode.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        callMode();
    }

    private void callMode() {
        if (tagAgent == null){
            return;
        }
        if (deviceMode == null){
            return;
        }
        // Higher progress gives a shorter time through (10 - 7p/100)^4, truncated. For example,
        // progress 0 gives 10^4 = 10000, 50 gives 6.5^4 ≈ 1785, and 100 gives 3^4 = 81.
        int switchTime = (int) Math.pow(10 - 7 * (speedView.getProgress() / 100f), 4);
        // The interchange button gives a fade value of 0; any other checked button, or none, gives
        // 255.
        boolean faddTime = (rgpStyle.getCheckedRadioButtonId() == R.id.fragment_light_bunch_dynamic_rbt_mode_style_interchange);
        meshBle.callMode(tagAgent.getShortAddr(), deviceMode.getModeId(), switchTime, faddTime?0:255);
        // The agent is updated only after the send, so it mirrors the values most recently sent.
        tagAgent.setFaddTime(faddTime?0:255);
        tagAgent.setModeId(deviceMode.getModeId());
        
        tagAgent.setSwitchTime(switchTime);
    }
}
