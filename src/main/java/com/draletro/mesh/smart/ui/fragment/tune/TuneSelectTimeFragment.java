/*
 * Lets the user pick a tune length of up to 9 minutes 59 seconds on a two-wheel picker. It writes
 * that length in milliseconds into the MeshTune from the arguments and opens the tune details
 * page. The left wheel holds minutes and the right wheel seconds, and the next button is disabled
 * at 0:00.
 */
package com.draletro.mesh.smart.ui.fragment.tune;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.tune.MeshTune;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.fragment.step.BaseStepFragment;
import com.draletro.mesh.smart.ui.widgets.NumberWheel;
import com.draletro.mesh.smart.ui.widgets.TimeWheel;

/**
 * 普通调光-选择调光时间length
 */
public class TuneSelectTimeFragment extends BaseStepFragment implements NumberWheel.OnNumberWheelChangedListener {
    private TimeWheel timeWidget = null;
    /**
     * Left wheel range in minutes, read back through getHour.
     */
    private static final int TUNE_TIME_MINUTE_MIN = 0;
    private static final int TUNE_TIME_MINUTE_MAX = 9;

    /**
     * Right wheel range in seconds, read back through getMintue.
     */
    private static final int TUNE_TIME_SECOND_MIN = 0;
    private static final int TUNE_TIME_SECOND_MAX = 59;


    @Override
    public String getTitle() {
        return getString(R.string.title_tune);
    }

    @Override
    public String getHeaderTitle() {
        return getString(R.string.tune_lable_select_tune_time_length);
    }

    @Override
    public View getContainerView(ViewGroup parent) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_time_wheel, parent, false);
        timeWidget = (TimeWheel) contentView.findViewById(R.id.layout_time_wheel);
        timeWidget.setOnNumberWheelChangedListener(this);
        timeWidget.resetLeftRegion(TUNE_TIME_MINUTE_MIN, TUNE_TIME_MINUTE_MAX);
        timeWidget.resetRightRegion(TUNE_TIME_SECOND_MIN, TUNE_TIME_SECOND_MAX);

        return contentView;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Starts the wheels at their maximum, 9 minutes 59 seconds: setMintue sets the right wheel
        // and setHour the left.
        timeWidget.setMintue(59);
        timeWidget.setHour(9);
    }

    @Override
    public void onChanged(NumberWheel widget, int left, int right) {
        // Next is off only when both wheels read 0, so a zero length cannot be sent.
        boolean ret = (left == TUNE_TIME_MINUTE_MIN && right == TUNE_TIME_SECOND_MIN);
        stepNext.setEnabled(!ret);
    }

    /**
     * 获取当前选择的调光分钟
     */
    public int getMinute() {
        return timeWidget.getHour();
    }

    /**
     * 获取当前选择的调光秒数
     */
    public int getSecond() {
        return timeWidget.getMintue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.step_footer_btn:
                int min = getMinute();
                int sen = getSecond();

                MeshTune meshTune = (MeshTune) getArguments().getSerializable("bundle_mesh_tune");
                // Without a tune in the arguments the tap does nothing.
                if (meshTune != null) {
                    // Milliseconds: 2 minutes 30 seconds gives 120000 + 30000 = 150000, and the
                    // maximum 9:59 gives 599000.
                    meshTune.setTotalTime(min * 60 * 1000 + sen * 1000);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle_tune_detail", meshTune);
                    SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_DETAILS, bundle);
                }
                break;
        }
    }
}
