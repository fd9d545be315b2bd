/*
 * Test-only settings screen whose three switches each mirror a boolean flag held by mAppContext.
 * initView copies the current flags into the switches, and onCheckedChanged writes each toggle
 * back by matching the switch id. Leaving the screen asks whether to restart: confirming ends the
 * process, any other button just finishes the host activity.
 */
package com.draletro.mesh.smart.ui.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.draletro.mesh.smart.utils.DialogHelp;

public class SettingsForTestFragment extends SingleBackFragmentEx implements CompoundButton.OnCheckedChangeListener {

    public SettingsForTestFragment() {
    }

    SwitchCompat sctXglx;
    SwitchCompat sctSjml;
    SwitchCompat sctSdxs;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings_for_test;
    }


    @Override
    public String getTitle() {
        return "测试设置";
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The switches are set before the listeners are attached, so loading the initial values
        // does not write them straight back.
        sctXglx.setChecked(mAppContext.enableModifyDeviceType());
        sctSjml.setChecked(mAppContext.enableCollectCommand());
        sctSdxs.setChecked(mAppContext.enableTimingByHand());
        sctXglx.setOnCheckedChangeListener(this);
        sctSjml.setOnCheckedChangeListener(this);
        sctSdxs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.fragment_settings_for_test_switch_kqxglxrk:
                mAppContext.changeModifyDeviceType(b);
                break;
            case R.id.fragment_settings_for_test_switch_kqsjmlrk:
                mAppContext.changeCollectCommand(b);
                break;
            case R.id.fragment_settings_for_test_switch_kqsdxsrk:
                mAppContext.changeTimingByHand(b);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is not passed to the superclass; the dialog's answer alone decides how the screen
        // closes.
        DialogHelp.getMessageDialog(getContext(), "是否重启App?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button exits; a negative or neutral click finishes the
                // activity instead.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    System.exit(0);
                } else {
                    mBaseActivity.finish();
                }
            }
        }).show();
    }
}
