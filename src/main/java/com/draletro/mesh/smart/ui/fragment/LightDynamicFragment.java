/*
 * Controls the dynamic-mode page for one device: a grid of default modes, a speed seek bar and a
 * switch between fade and jump. Each user change runs call(), which turns the seek progress into a
 * switch time, picks fade time 0 or 255 from the switch, sends callMode for the selected mode and
 * records these values on tagAgent. Deselecting the mode runs stop() instead. initView restores
 * the selection, switch and slider from the agent's stored values.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterDynamic;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.Dynamic;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.widgets.HopSeekBar;
import com.recycler.RecycleViewDivider;

public class LightDynamicFragment extends SingleBackFragment implements SeekBar.OnSeekBarChangeListener {
    Switch dynamicMode;
    RecyclerView dynamicList;

    private AdapterDynamic mAdapter;
    private boolean hasCall = false;
    HopSeekBar dynamicSpeed;
    /**
     * Range of the switch time produced by call(): progress 0 gives 10^4 = 10000, and progress 100
     * gives 3^4 = 81, next to SPEED_MIN.
     */
    private static final int SPEED_MIN = 80;
    private static final int SPEED_MAX = 10000;
    private static final int PROGRESS_MAX = 100;
    TextView tvModeShade;
    TextView tvModeJump;
    private MeshAgent tagAgent;
    public static LightDynamicFragment getInstance(MeshAgent tagAgent){
        LightDynamicFragment fragment = new LightDynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_device",tagAgent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");
        dynamicSpeed.setOnSeekBarChangeListener(this);
        dynamicSpeed.setMax(PROGRESS_MAX);
        mAdapter = new AdapterDynamic(getContext(),new DynamicClick());
        // Passes true for RGB lights or main type 6, which chooses the default set of Dynamic
        // items the grid lists.
        mAdapter.reload(Dynamic.getDefaults(tagAgent.isRGBLight()||tagAgent.getMainType()== 6));
        dynamicList.setLayoutManager(new GridLayoutManager(getContext(),2));
        RecycleViewDivider divider = new RecycleViewDivider(getContext(),GridLayoutManager.VERTICAL,((int)getResources().getDimension(R.dimen.list_item_grid_div_v))
                ,getResources().getColor(R.color.white));
        dynamicList.addItemDecoration(divider);
        divider = new RecycleViewDivider(getContext(),GridLayoutManager.HORIZONTAL,((int)getResources().getDimension(R.dimen.list_item_grid_div_h))
                ,getResources().getColor(R.color.white));
        dynamicList.addItemDecoration(divider);
        dynamicList.setAdapter(mAdapter);
        boolean off;
        int progress;
        int id = tagAgent.getModeId();
        // A stored mode id above 0 restores the saved state: the adapter position is the id minus
        // one, a fade time of 0 turns the jump switch on, and the speed comes from the stored
        // switch time.
        if (id > 0){
            mAdapter.setOldPositon(id - 1);
            off = tagAgent.getFaddTime() == 0;
            // inverse of the switch time formula in call()
            progress = (int) ((10.0 - Math.pow(tagAgent.getSwitchTime(),0.25))/
                    7.0 * PROGRESS_MAX);
            // A switch time below 81 yields more than 100 and one above 10000 yields less than 0,
            // so both ends are clamped.
            progress = progress > PROGRESS_MAX ? PROGRESS_MAX : progress;
            progress = progress < 0 ? 0 : progress;
        }else {
            off = false;
            progress = PROGRESS_MAX / 2;
        }
        checkMode(!off,off);
        dynamicMode.setChecked(off);
        dynamicSpeed.setProgress(progress);
        // The listener is attached only after setChecked, so restoring the saved state sends
        // nothing to the device.
        dynamicMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkMode(!b,b);
                call();
            }
        });
    }

    private void checkMode(boolean shade,boolean off){
        tvModeShade.setSelected(shade);
        tvModeJump.setSelected(off);
    }

    private void call(){
        hasCall = true;
        int temp = mAdapter.getOldPositon();
        int mode = 0;
        // Example: progress 50 gives (10 - 3.5)^4 = 1785.06, stored as 1785; the jump switch sends
        // fade time 0, otherwise 255.
        int switchTime = (int) Math.pow((10.0f - dynamicSpeed.getProgress() * 1.0f /
                PROGRESS_MAX * 7.0f),4);
        int fadeTime = dynamicMode.isChecked() ? 0 : 255;
        // With no selected item no command is sent, yet the agent is still updated with mode 0 and
        // the current speed and fade values.
        if (temp != -1){
            mode = mAdapter.getItem(temp).getModeId();
            meshBle.callMode(tagAgent.getShortAddr(),mode,switchTime,fadeTime);
        }
        tagAgent.setDataType(5);
        tagAgent.setFaddTime(fadeTime);
        tagAgent.setModeId(mode);
        tagAgent.setSwitchTime(switchTime);
    }

    private void stop(){
        // Zeroing the mode id makes the next initView start from the default state: half speed,
        // with fade selected.
        tagAgent.setModeId(0);
        tagAgent.setFaddTime(0);
        tagAgent.setSwitchTime(0);
        meshBle.stopMode(tagAgent.getShortAddr());
    }

    private class DynamicClick implements MeshBaseHolder.OnItemClick{
        /**
         * Reads the adapter's selection: -1 stops the mode and clears the stored values, and any
         * other value sends the selected mode at the current speed.
         */
        @Override
        public void onItemClick(View itemView, int position) {
            if (mAdapter.getOldPositon() == -1){
                stop();
            }else{
                call();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes send a command, so setProgress during initView does not.
        if (fromUser){
            call();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        call();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        call();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_light_dynamic;
    }
}
