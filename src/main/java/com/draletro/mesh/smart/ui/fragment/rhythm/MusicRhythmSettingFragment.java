/*
 * Edits the RhythmInfo returned by mAppContext: colour mode and change mode through a list picker
 * page, maximum brightness through a 0–255 seek bar, and a colour range through a range seek bar.
 * initView loads the label arrays and the RhythmInfo, configures the widgets and then calls
 * refreshUi to show the current values. User edits are written into that RhythmInfo object as they
 * happen. They are saved through appDb.updateRhythmInfo only when back is pressed.
 */
package com.draletro.mesh.smart.ui.fragment.rhythm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.rhythm.RhythmInfo;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.widgets.HopSeekBar;
import com.draletro.mesh.smart.ui.widgets.RangeSeekBar;

/**
 * 音乐律动设置界面
 */
public class MusicRhythmSettingFragment extends SingleBackFragmentEx implements SeekBar.OnSeekBarChangeListener, RangeSeekBar.OnRangeChangedListener {

    /**
     * These view fields are package-private so the generated ViewBinder can assign them. They are
     * null outside bind/unbind.
     */
    TextView tvColorMode;
    TextView tvChangeMode;
    HopSeekBar hsbBrightness;
    RangeSeekBar rangeSeekBar;

    /**
     * Label arrays indexed by the mode ids stored in RhythmInfo. They are null until initView
     * runs.
     */
    private String[] COLOR_MODE = null;
    private String[] CHANGE_MODE = null;

    /**
     * Request codes that let onActivityResult tell the two picker results apart.
     */
    private static final int RQ_SELECT_COLOR_MODE = 8;
    private static final int RQ_SELECT_CHANGE_MODE = 9;

    private RhythmInfo rhythmInfo;

    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_music_recythm_setting);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_rhythm_setting;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        COLOR_MODE = getResources().getStringArray(R.array.rhythm_color_mode);
        CHANGE_MODE = getResources().getStringArray(R.array.rhythm_chang_mode);
        rhythmInfo = mAppContext.getRhythmInfo();
        hsbBrightness.setCanHopDelay(false);
        hsbBrightness.setMax(255);
        // The listener is attached before setProgress, so the programmatic update reaches
        // onProgressChanged with fromUser false and is not written back.
        hsbBrightness.setOnSeekBarChangeListener(this);
        hsbBrightness.setProgress(rhythmInfo.getMaxBrightness());

        rangeSeekBar.setValue(rhythmInfo.getColorRangeMin(), rhythmInfo.getColorRangeMax());
        // Attached after setValue, so the initial range is not echoed into rhythmInfo.
        rangeSeekBar.setOnRangeChangedListener(this);
        refreshUi();
    }

    /**
     * 刷新界面
     */
    private void refreshUi() {
        // Mode ids are used directly as array indexes. For example, a colour mode id of 2 shows
        // the third entry of rhythm_color_mode.
        if (rhythmInfo != null) {
            //颜色模式
            tvColorMode.setText(COLOR_MODE[rhythmInfo.getColorModeId()]);
            //变化模式
            tvChangeMode.setText(CHANGE_MODE[rhythmInfo.getChangeModeId()]);
            hsbBrightness.setProgress(rhythmInfo.getMaxBrightness());
            rangeSeekBar.setValue(rhythmInfo.getColorRangeMin(), rhythmInfo.getColorRangeMax());
        }
    }

    /**
     * 选择颜色模式
     */
    public void onClickColorMode() {
        Bundle bundle = new Bundle();
        // The page title is the label string with every ':' removed. The full label array goes to
        // the picker to display.
        bundle.putString("bundle_title", getString(R.string.lable_music_rhythm_setting_mode_color).replace(":", ""));
        bundle.putStringArray("bundle_datas", COLOR_MODE);
        // The picker page reports the chosen row back as the int extra "back_index", read in
        // onActivityResult.
        SingleBackActivity.showSimpleBackForResult(this, RQ_SELECT_COLOR_MODE, SingleBackPage.SINGLE_BACK_LIST, bundle);
    }

    /**
     * 选择变化模式
     */
    public void onClickChangeMode() {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_title", getString(R.string.lable_music_rhythm_setting_mode_change).replace(":", ""));
        bundle.putStringArray("bundle_datas", CHANGE_MODE);
        SingleBackActivity.showSimpleBackForResult(this, RQ_SELECT_CHANGE_MODE, SingleBackPage.SINGLE_BACK_LIST, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RQ_SELECT_COLOR_MODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The default of -1 makes a missing extra fail the range check. With a
                        // three-entry array, only indexes 0 to 2 are accepted.
                        int position = data.getIntExtra("back_index", -1);
                        if (position >= 0 && position < COLOR_MODE.length) {
                            rhythmInfo.setColorModeId(position);
                            refreshUi();
                        }
                    }

                }
                break;
            case RQ_SELECT_CHANGE_MODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Same guard as the colour branch, applied against the change-mode array
                        // length.
                        int position = data.getIntExtra("back_index", -1);
                        if (position >= 0 && position < CHANGE_MODE.length) {
                            Log.i("音乐模式", "值：" + position);
                            rhythmInfo.setChangeModeId(position);
                            refreshUi();
                        }
                    }

                }
                break;
            default:
                // Unrecognised request codes go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are stored. Programmatic setProgress calls from initView and refreshUi
        // are ignored.
        if (fromUser) {
            rhythmInfo.setMaxBrightness(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The start and stop of a touch also store the current progress, so the final position is
        // recorded even if the last progress event was skipped.
        rhythmInfo.setMaxBrightness(seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        rhythmInfo.setMaxBrightness(seekBar.getProgress());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Persisting happens only here. Mode, brightness and range edits live only in the
        // RhythmInfo object until back is pressed.
        appDb.updateRhythmInfo(rhythmInfo);
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float minValue, float maxValue, boolean isFromUser) {
        if (isFromUser) {
            // Float values are truncated to int, so a drag ending at 12.8 is stored as 12.
            rhythmInfo.setColorRange((int) minValue, (int) maxValue);
        }
    }
}
