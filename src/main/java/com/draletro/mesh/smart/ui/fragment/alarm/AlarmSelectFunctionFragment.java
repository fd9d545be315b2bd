/*
 * Lets the user choose what an alarm does to its target device: switch it off, switch it on, or
 * apply light settings chosen on the light detail page. The edited MeshAlarm is then returned to
 * the caller. The alarm arrives in the arguments under BUNDLE_ALARM, and the title shows its
 * target device's name; without an alarm the activity finishes at once. Off and on set cmd 1 and
 * the open flag, then return straight away. Change opens LIGHT_DETAIL for a result and copies that
 * page's MeshAgent settings into the alarm before returning. close() puts the alarm back under
 * BUNDLE_ALARM with RESULT_OK and finishes.
 */
package com.draletro.mesh.smart.ui.fragment.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.bean.alarm.MeshAlarm;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.draletro.mesh.smart.ui.SingleBackPage;

public class AlarmSelectFunctionFragment extends SingleBackFragmentEx {

    public static final String BUNDLE_ALARM = "bundle_alarm";
    private MeshAlarm meshAlarm;
    /**
     * Request code that matches the light detail result in onActivityResult.
     */
    private static final int REQ_CODE_LIGHTS_DETAILS = 88;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        meshAlarm = (MeshAlarm) getArguments().get(BUNDLE_ALARM);
        if (meshAlarm == null){
            mBaseActivity.finish();
            return;
        }
       tagActivity.tvTitle.setText(meshAlarm.getTagDevice().getName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm_select_function;
    }

    /**
     * Dispatches on the clicked view's id, and each branch acts only when an alarm is present.
     */
    public void onClickEnable(View view) {
        switch (view.getId()) {
            case R.id.adapter_alarm_select_enable_tv_change:
                if (meshAlarm != null) {
                    // The target device goes to the detail page wrapped in a MeshAgent under
                    // "tag_device", the same key the result is read back from.
                    MeshAgent meshAgent = new MeshAgent(0, 0, meshAlarm.getTagDevice());
                    meshAgent.setFrom(MeshAgent.From.EDIT);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tag_device", meshAgent);
                    SingleBackActivity.showSimpleBackForResult(this, REQ_CODE_LIGHTS_DETAILS, SingleBackPage.LIGHT_DETAIL, bundle);
                }
                break;
            case R.id.adapter_alarm_select_enable_tv_close:
                if (meshAlarm != null) {
                    // Close and open both set cmd 1 and differ only in the open flag.
                    meshAlarm.setCmd((byte) 1);
                    meshAlarm.setOpen(false);
                    close();
                }
                break;
            case R.id.adapter_alarm_select_enable_tv_open:
                if (meshAlarm != null) {
                    meshAlarm.setCmd((byte) 1);
                    meshAlarm.setOpen(true);
                    close();
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_LIGHTS_DETAILS:
                // A cancelled or empty result leaves the alarm unchanged and keeps this page open.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Cmd 1 remains only when no MeshAgent comes back; in that case the alarm is
                    // returned with its other fields unchanged.
                    meshAlarm.setCmd((byte) 1);
                    MeshAgent meshAgent = (MeshAgent) data.getSerializableExtra("tag_device");
                    if (meshAgent != null) {
                        // The byte casts keep only the low 8 bits, so a level of 300 would be
                        // stored as 44; the switch time is copied without narrowing.
                        meshAlarm.setCmd((byte) meshAgent.getDataType());
                        meshAlarm.setColor(meshAgent.getColor());
                        meshAlarm.setOpen(true);
                        meshAlarm.setLevel((byte) meshAgent.getLevel());
                        meshAlarm.setDynamicId((byte) meshAgent.getModeId());
                        meshAlarm.setFadeTime((byte) meshAgent.getFaddTime());
                        meshAlarm.setSwitchTime(meshAgent.getSwitchTime());
                        meshAlarm.setCct((byte) meshAgent.getCct());
                    }
                    close();
                }
                break;
            default:
                // Other request codes go to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void close() {
        Intent intent = new Intent();
        // Uses the same key as the input argument, so the caller reads the edited alarm back under
        // BUNDLE_ALARM.
        intent.putExtra(BUNDLE_ALARM, meshAlarm);
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }
}
