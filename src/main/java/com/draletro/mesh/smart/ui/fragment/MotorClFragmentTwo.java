/*
 * Controls one mesh motor agent through the fragment_motor_cl2 layout: start, stop and close
 * buttons plus a 0..255 seek bar whose value is sent through meshBle. Unlike MotorClFragment,
 * start and close set only the agent's level, not its state. Every user drag step also stores the
 * new level on the agent as well as sending callCl with flag 1. Releasing the bar stores the level
 * and sends callSwitchAndLevel.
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

public class MotorClFragmentTwo extends XFragment implements SeekBar.OnSeekBarChangeListener {

    private final static String TAG = "MotorClFragmentTwo";

    ImageView ivCl;

    HopSeekBarCL sbarBright;
    TextView tvStart;
    TextView tvStop;
    TextView tvClose;

    private MeshAgent tagAgent;

    /**
     * The "tag_device" key must match the key onCreateView reads back.
     */
    public static MotorClFragmentTwo getInstance(MeshAgent agent) {
        MotorClFragmentTwo fragment = new MotorClFragmentTwo();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_device", agent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_motor_cl2, container, false);
        ButterKnife.bind(this, view);
        tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");
        sbarBright.setOnSeekBarChangeListener(this);
        // When restored from saved state, the activity is closed and no view is returned, so the
        // initial progress below is not applied.
        if (null != savedInstanceState) {
            getActivity().finish();
            return null;
        }
        // A programmatic setProgress reaches onProgressChanged with fromUser false, so this only
        // shows the stored level.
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
     * Start sends level 0 with the switch on and close sends 255 with it off; both also move the
     * bar and set the agent's level.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_start:
                meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), true, 0);
                sbarBright.setProgress(0);
                tagAgent.setLevel(0);
                break;

            case R.id.tv_stop:
                tv_start_time=0;
                meshBle.callCl(tagAgent.getShortAddr(), 255, (byte) 0);
                break;

            case R.id.tv_close:
                meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), false, 255);
                sbarBright.setProgress(255);
                tagAgent.setLevel(255);
                break;
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, dragging to 90 sends callCl(addr, 90, 1) and sets the agent's level to 90
        // at once.
        if (fromUser) {
            meshBle.callCl(tagAgent.getShortAddr(), seekBar.getProgress(), (byte) 1);
            tagAgent.setLevel(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Sends the current value when the touch begins, before any movement.
        meshBle.callCl(tagAgent.getShortAddr(), seekBar.getProgress(), (byte) 1);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The released value is stored again and sent as the final switch-on level.
        tagAgent.setLevel(seekBar.getProgress());
        meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), true, seekBar.getProgress());
    }

    long tv_start_time;
}
