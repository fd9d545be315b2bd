/*
 * Lets the user pick a dynamic light effect for one mesh target, set its speed, and choose whether
 * colors jump or fade. Each change is sent straight to the device through meshBle.callMode. The
 * target MeshAgent comes from the arguments. initView restores the list selection, slider and
 * switch from the agent's mode id, fade time and switch time. Every later change runs call(),
 * which writes those three values back into the same agent. The complete menu item hands that
 * agent to the view listener.
 */
package com.draletro.mesh.smart.ui.fragment.onekey;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterDynamic;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.Dynamic;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.draletro.mesh.smart.ui.widgets.HopSeekBar;
import com.recycler.RecycleViewDivider;

public class OneKeySelectDynamicFragment extends SingleBackFragmentEx implements SeekBar.OnSeekBarChangeListener {
    public static final String BUNDLE_DYNAMIC_TAGER = "bundle_dynamic_tager";
    private static final int PROGRESS_MAX = 100;//用于范围控制

    Switch dynamicMode;
    RecyclerView dynamicList;
    HopSeekBar dynamicSpeed;
    TextView tvModeShade;
    TextView tvModeJump;
    LinearLayout rootLayout;

    private AdapterDynamic mAdapter;
    private MeshAgent tagAgent;//目标对象
    private boolean hasCall = false;
    /**
     * Selected list position, or -1 when nothing is selected; it decides whether the complete item
     * is shown.
     */
    private int selectId = -1;

    public static OneKeySelectDynamicFragment getInstance(MeshAgent agent) {
        OneKeySelectDynamicFragment fragmentEx = new OneKeySelectDynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_device", agent);
        fragmentEx.setArguments(bundle);
        return fragmentEx;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one_key_select_dynamic;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.complete, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_complete);
        // This runs after each invalidateOptionsMenu, so the complete item appears only once an
        // effect is selected.
        item.setVisible(selectId != -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_complete) {
            if (mViewListener != null) {
                // The listener receives only a view, so the agent travels as that view's tag under
                // this key.
                rootLayout.setTag(R.id.onekey_select_dynamic, tagAgent);
                mViewListener.OnFragmentClick(rootLayout);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");
        int of = 50;
        dynamicSpeed.setOnSeekBarChangeListener(this);
        dynamicSpeed.setMax(PROGRESS_MAX);//大到小 -- > 快到慢
        mAdapter = new AdapterDynamic(getContext(), new DynamicClick());
        // The RGB flag or main type 6 chooses which default effect list is loaded.
        mAdapter.reload(Dynamic.getDefaults(tagAgent.isRGBLight() || tagAgent.getMainType() == 6));
        dynamicList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        dynamicList.addItemDecoration(new RecycleViewDivider(getContext(),
                LinearLayoutManager.VERTICAL,
                (int) getResources().getDimension(R.dimen.list_item_grid_div_v),
                getResources().getColor(R.color.white)));
        dynamicList.addItemDecoration(new RecycleViewDivider(getContext(),
                LinearLayoutManager.HORIZONTAL,
                (int) getResources().getDimension(R.dimen.list_item_grid_div_h),
                getResources().getColor(R.color.white)));
        dynamicList.setAdapter(mAdapter);
        int modeId = tagAgent.getModeId();
        boolean iscross = false;
        // A saved mode id of 0 means no effect. Otherwise the list position is modeId - 1, and the
        // slider is derived from the saved time.
        if (modeId > 0) {
            mAdapter.setOldPositon(modeId - 1);
            selectId = modeId - 1;
            getActivity().invalidateOptionsMenu();
            iscross = tagAgent.getFaddTime() == 0;
            // This is the inverse of the mapping in call(). A saved time of 1785 has a fourth root
            // just under 6.5, so (10 - 6.5) / 7 * 100 gives 50. Times above 10000 or below 81
            // would fall outside 0..100, hence the clamps.
            int progress = (int) ((10 - Math.pow(tagAgent.getSwitchTime(), 0.25)) / 7 * 100);
            if (progress > PROGRESS_MAX) progress = PROGRESS_MAX;
            if (progress < 0) progress = 0;
            of = progress;
        }
        // The switch is set before its listener exists, and setProgress is not from the user, so
        // restoring state sends no command.
        checkMode(!iscross, iscross);
        dynamicMode.setChecked(iscross);
        dynamicSpeed.setProgress(of);
        dynamicMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkMode(!isChecked, isChecked);
                call();
            }
        });
    }

    private void checkMode(boolean isShade, boolean isJump) {
        tvModeShade.setSelected(isShade);
        tvModeJump.setSelected(isJump);
    }

    /**
     * 调取服务接口
     */
    private void call() {
        hasCall = true;
        // Progress p maps to time (10 - p/100*7)^4. For example, p 0 gives 10000, p 50 gives 1785
        // and p 100 gives 81, so a higher slider means a shorter time.
        int time = (int) Math.pow(10 - (float) dynamicSpeed.getProgress() / PROGRESS_MAX * 7, 4);
        // A checked switch means jump and is sent as 0; unchecked means fade and is sent as 255.
        int cross = dynamicMode.isChecked() ? 0 : 255;
        int id = 0;
        // Without a selection nothing is sent, but the agent is still updated below, recording
        // mode id 0.
        if (mAdapter.getOldPositon() != -1) {
            id = mAdapter.getItem(mAdapter.getOldPositon()).getModeId();
            meshBle.callMode(tagAgent.getShortAddr(), id, time, cross);
        }
        tagAgent.setFaddTime(cross);
        tagAgent.setModeId(id);
        tagAgent.setSwitchTime(time);
    }

    /**
     * Clearing the saved mode makes a later reopen start with nothing selected.
     */
    private void stop() {
        tagAgent.setModeId(0);
        tagAgent.setFaddTime(0);
        tagAgent.setSwitchTime(0);
        meshBle.stopMode(tagAgent.getShortAddr());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser)
            call();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A drag therefore sends at touch start, at each user move, and at release.
        call();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        call();
    }

    private class DynamicClick implements MeshBaseHolder.OnItemClick {

        @Override
        public void onItemClick(View item, int position) {
            // The adapter's old position is read here; -1 is taken as deselection and stops the
            // effect.
            if (mAdapter.getOldPositon() == -1) {
                selectId = -1;
                stop();
            } else {
                selectId = position;
                call();
            }
            getActivity().invalidateOptionsMenu();
        }
    }
}
