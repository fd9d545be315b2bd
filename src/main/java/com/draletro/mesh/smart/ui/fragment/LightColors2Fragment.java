/*
 * Drives one mesh light from a color screen that has a color picker, a CCT seek bar with plus and
 * minus steps, and a brightness seek bar. Each change becomes a meshBle command aimed at the
 * agent's short address and main type. The MeshAgent comes from the arguments set by getInstance,
 * and the handlers write the new CCT, color, level or state back into it. Only the color picker is
 * in the switchable list, so the arrow buttons are hidden and changeView keeps index 0 shown.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.ui.base.XFragment;
import com.draletro.mesh.smart.ui.widgets.CctView;
import com.draletro.mesh.smart.ui.widgets.ColorLumpView;
import com.draletro.mesh.smart.ui.widgets.ColorPickerView;
import com.draletro.mesh.smart.ui.widgets.HopSeekBar;

import java.util.ArrayList;
import java.util.List;

public class LightColors2Fragment extends XFragment implements CctView.OnCctViewListener, ColorPickerView.ColorPickerViewListener, ColorLumpView.OnColorLumpListener, SeekBar.OnSeekBarChangeListener {

    private String TAG = "LightColors2Fragment";

    CctView cctview;
    ColorLumpView clView;
    ColorPickerView cpView;
    HopSeekBar sbarBright;
    ImageButton ibtLeft;
    ImageButton ibtRight;
    HopSeekBar cctBrightness;
    ImageView ivAdd;
    ImageView ivJian;
    private MeshAgent tagAgent;
    /**
     * Index into colorView of the one view currently shown.
     */
    private int viewIndex = 0;
    private List<View> colorView = null;

    /**
     * Stores the agent under "tag_device", the key onCreateView reads it back from.
     */
    public static LightColors2Fragment getInstance(MeshAgent tagDevice) {
        LightColors2Fragment fragment = new LightColors2Fragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_device", tagDevice);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_colors2, container, false);
        ButterKnife.bind(this, view);
        // Arguments are expected from getInstance; without them getArguments() returns null here.
        tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");
        if (tagAgent == null) {
            // Without an agent there is nothing to control, so the host activity is closed and no
            // view is returned.
            mBaseActivity.finish();
            return null;
        }
        sbarBright.setOnSeekBarChangeListener(this);
        // The stored CCT is restored before the listener is attached, so opening the page sends
        // nothing. The listener ignores fromUser: every later change, including setProgress from
        // the +/- buttons, stores the CCT and sends it to the device.
        cctBrightness.setProgress(tagAgent.getCct());
        cctBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tagAgent.setCct(seekBar.getProgress());
                meshBle.callSwitchAndCct(tagAgent.getShortAddr(),tagAgent.getMainType(), true, seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tagAgent.setCct(seekBar.getProgress());
                meshBle.callSwitchAndCct(tagAgent.getShortAddr(),tagAgent.getMainType(), true, seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tagAgent.setCct(seekBar.getProgress());
                meshBle.callSwitchAndCct(tagAgent.getShortAddr(),tagAgent.getMainType(), true, seekBar.getProgress());
            }
        });
        cpView.setListener(this);
        cctview.setCctViewListener(this);
        clView.setListener(this);
        // The list is rebuilt on each onCreateView, so a recreated view does not keep old entries.
        colorView = new ArrayList<>();
        viewIndex = 0;
        // With a single entry the arrows could only wrap back to the same view, so they are
        // hidden.
        ibtLeft.setVisibility(View.INVISIBLE);
        ibtRight.setVisibility(View.INVISIBLE);
        colorView.add(cpView);//RGB
        cctview.setProgress(tagAgent.getCct());

        changeView(viewIndex);
        // sbarBright's listener skips non-user changes, so restoring the level sends nothing.
        sbarBright.setProgress(tagAgent.getLevel());

        return view;
    }

    /**
     * 切换颜色、颜色灯、色温
     *
     * @param index index
     */
    private void changeView(int index) {
        // Out-of-range indexes are ignored, and views not in colorView keep whatever visibility
        // the layout gives them.
        if (index < 0 || index >= colorView.size()) return;
        for (int i = 0; i < colorView.size(); i++) {
            colorView.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Left and right wrap around. With three views, left from 0 goes to 2 and right from 2 goes to
     * 0; this list holds one view, so both land on 0.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fragment_light_color_ibt_left:
                viewIndex--;
                if (viewIndex < 0) {
                    viewIndex = colorView.size() - 1;
                }
                changeView(viewIndex);
                break;
            case R.id.fragment_light_color_ibt_right:
                viewIndex++;
                if (viewIndex >= colorView.size()) {
                    viewIndex = 0;
                }
                changeView(viewIndex);
                break;
            case R.id.ivAdd:
                // Steps up by 3 only while the value is below 253: 250 becomes 253 and 252 becomes
                // 255, but 253 stays 253.
                int progress = cctBrightness.getProgress();
                if (progress < 253) progress += 3;
                cctBrightness.setProgress(progress);
                break;
            case R.id.ivJian:
                progress = cctBrightness.getProgress();
                // Steps down by 3 only above 2: 5 becomes 2 and 3 becomes 0, while 2 stays 2.
                if (progress > 2) progress -= 3;
                cctBrightness.setProgress(progress);
                break;
        }
    }

    @Override
    public void onCctChanged(CctView cctview, int cct) {
        tagAgent.setCct(cctview.getProgress());
        meshBle.callSwitchAndCct(tagAgent.getShortAddr(),tagAgent.getMainType(), true, cctview.getProgress());
    }

    @Override
    public void onCctStart(CctView cctview) {
        tagAgent.setCct(cctview.getProgress());
        meshBle.callSwitchAndCct(tagAgent.getShortAddr(),tagAgent.getMainType(), true, cctview.getProgress());
    }

    @Override
    public void onCctStop(CctView cctview) {
        tagAgent.setCct(cctview.getProgress());
        meshBle.callSwitchAndCct(tagAgent.getShortAddr(),tagAgent.getMainType(), true, cctview.getProgress());
    }

    @Override
    public void pickerStart(ColorPickerView v) {
        // Sends the picker's current color at touch start without storing it in the agent.
        meshBle.callSwitchAndColor(tagAgent.getShortAddr(),tagAgent.getMainType(), true, v.getColor());
    }

    @Override
    public void pickerMove(ColorPickerView v, int color) {
        // The agent is updated on every move, so it holds the last color sent.
        tagAgent.setColor(color);
        meshBle.callSwitchAndColor(tagAgent.getShortAddr(),tagAgent.getMainType(), true, color);
    }

    @Override
    public void pickerStop(ColorPickerView v) {
        // Sets state to 1 and resends the picker's final color; the color itself was already
        // stored during the moves.
        tagAgent.setState(1);
        meshBle.callSwitchAndColor(tagAgent.getShortAddr(),tagAgent.getMainType(), true, v.getColor());

    }

    @Override
    public void onColorLumpClick(int color) {
        tagAgent.setColor(color);
        meshBle.callSwitchAndColor(tagAgent.getShortAddr(),tagAgent.getMainType(), true, color);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags send while the bar moves; the level is saved to the agent only when the
        // drag ends.
        if (fromUser) {
            meshBle.callSwitchAndLevel(tagAgent.getShortAddr(),tagAgent.getMainType(), true, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        meshBle.callSwitchAndLevel(tagAgent.getShortAddr(),tagAgent.getMainType(), true, seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Level and state reach the agent only here; the touch start and moves only send the
        // value.
        tagAgent.setLevel(seekBar.getProgress());
        tagAgent.setState(1);
        meshBle.callSwitchAndLevel(tagAgent.getShortAddr(),tagAgent.getMainType(), true, seekBar.getProgress());
    }
}
