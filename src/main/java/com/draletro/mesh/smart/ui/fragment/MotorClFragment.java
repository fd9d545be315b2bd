/*
 * Controls one mesh motor agent passed in through getInstance. It uses start, stop and close
 * buttons plus a seek bar whose 0..255 value is sent to the device through meshBle. While the user
 * drags or first touches the bar, callCl is sent with flag 1; on release the final level is sent
 * with callSwitchAndLevel and stored on the agent. Start switches on at level 0, close switches
 * off at level 255, and both also set the agent's level and state. Stop sends callCl with level
 * 255 and flag 0.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.ui.base.XFragment;
import com.draletro.mesh.smart.ui.widgets.HopSeekBarCL;

public class MotorClFragment extends XFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * This log tag text differs from the class name, so filter logs by "SwitchFragment".
     */
    private final static String TAG = "SwitchFragment";
    public static final int level_progress = 255;

    ImageView ivCl;

    HopSeekBarCL sbarBright;
    TextView tvStart;
    TextView tvStop;
    TextView tvClose;

    private MeshAgent tagAgent;

    /**
     * The "tag_device" key must match the key onCreateView reads back.
     */
    public static MotorClFragment getInstance(MeshAgent agent) {
        MotorClFragment fragment = new MotorClFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_device", agent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_motor_cl, container, false);
        ButterKnife.bind(this, view);
        tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");
        sbarBright.setOnSeekBarChangeListener(this);
        // When restored from saved state, the activity is closed and no view is returned. The seek
        // bar listener is already registered at this point, but the initial progress is skipped.
        if (null != savedInstanceState) {
            getActivity().finish();
            return null;
        }
        // A programmatic setProgress reaches onProgressChanged with fromUser false, so no command
        // is sent here.
        sbarBright.setProgress(tagAgent.getLevel());
        Log.e(TAG, "------------getState----------:" + tagAgent.getState());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        System.gc();
    }

    /**
     * Dispatches on view id, matching the ids the binder registered for this handler.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_start:
                meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), true, 0);
                // Moving the bar from code sends nothing, because onProgressChanged ignores
                // changes that do not come from the user.
                sbarBright.setProgress(0);
                tagAgent.setLevel(0);
                tagAgent.setState(1);
                break;

            case R.id.tv_stop:
                tv_start_time=0;
                meshBle.callCl(tagAgent.getShortAddr(), 255, (byte) 0);
                break;

            case R.id.tv_close:
                meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), false, 255);
                sbarBright.setProgress(255);
                tagAgent.setLevel(255);
                tagAgent.setState(0);
                break;
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.e(TAG, "----onProgressChanged----getProgress:" + seekBar.getProgress() + "---i:" + progress);
        // Only user drags send a command; for example, dragging to 128 sends callCl(addr, 128, 1).
        if (fromUser) {
            meshBle.callCl(tagAgent.getShortAddr(), seekBar.getProgress(), (byte) 1);

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Sends the current value as soon as the bar is touched, before any movement.
        meshBle.callCl(tagAgent.getShortAddr(), seekBar.getProgress(), (byte) 1);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.e(TAG, "----onStopTrackingTouch----getProgress:" + seekBar.getProgress());
        // On release the level is saved and sent; for example, releasing at 200 sends
        // callSwitchAndLevel(addr, mainType, true, 200).
        tagAgent.setLevel(seekBar.getProgress());
        meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), true, seekBar.getProgress());
    }

    long tv_start_time;
}
