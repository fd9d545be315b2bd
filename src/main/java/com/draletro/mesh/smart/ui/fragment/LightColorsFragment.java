/*
 * Controls one mesh light's color, color temperature and brightness, turning picker, color lump,
 * CCT and seek bar changes into meshBle commands for the agent's short address and main type. The
 * new values are written back into the MeshAgent taken from the fragment arguments. onCreateView
 * chooses which color views can be switched between from the agent's main type and tag type, and
 * the arrow buttons cycle through that list with wrap-around. Brightness is only sent for user
 * drags, so restoring the saved level on open sends nothing.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

public class LightColorsFragment extends XFragment implements CctView.OnCctViewListener, ColorPickerView.ColorPickerViewListener, ColorLumpView.OnColorLumpListener, SeekBar.OnSeekBarChangeListener {

    CctView cctview;
    ColorLumpView clView;
    ColorPickerView cpView;
    HopSeekBar sbarBright;
    ImageButton ibtLeft;
    ImageButton ibtRight;
    private MeshAgent tagAgent;
    /**
     * Position in colorView of the view that is shown; onCreateView may start it at the last
     * entry.
     */
    private int viewIndex = 0;
    private List<View> colorView = null;

    public static LightColorsFragment getInstance(MeshAgent tagDevice) {
        LightColorsFragment fragment = new LightColorsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_device", tagDevice);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_colors, container, false);
        ButterKnife.bind(this, view);
        tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");
        if (tagAgent == null) {
            mBaseActivity.finish();
            return null;
        }
        sbarBright.setOnSeekBarChangeListener(this);
        cpView.setListener(this);
        cctview.setCctViewListener(this);
        clView.setListener(this);
        colorView = new ArrayList<>();
        ibtLeft.setVisibility(View.VISIBLE);
        ibtRight.setVisibility(View.VISIBLE);
        viewIndex = 0;
        // Main type 3 gets only the CCT view. Any other type gets the RGB picker and the color
        // lumps, plus the CCT view when the tag type is Integer.MAX_VALUE or the main type is 6.
        if (tagAgent.getMainType() != 3) {
            colorView.add(cpView);//RGB
            colorView.add(clView);//颜色灯
            if (tagAgent.getTagType() == Integer.MAX_VALUE || tagAgent.getMainType() == 6) {
                cctview.setProgress(tagAgent.getCct());
                colorView.add(cctview);//色温
                // Main type 6 opens on the CCT view: the list is picker, lumps, CCT, so viewIndex
                // becomes 2.
                if (tagAgent.getMainType() == 6) {
                    viewIndex = colorView.size() - 1;
                }
            }
        } else {
            // A single entry leaves nothing to switch to, so the arrows are hidden.
            ibtLeft.setVisibility(View.INVISIBLE);
            ibtRight.setVisibility(View.INVISIBLE);
            cctview.setProgress(tagAgent.getCct());
            colorView.add(cctview);
        }

        // changeView only changes views that are in colorView; for main type 3 the picker and
        // lumps keep their layout visibility.
        changeView(viewIndex);
        // This is set after the listener is attached, but onProgressChanged skips non-user
        // changes, so nothing is sent.
        sbarBright.setProgress(tagAgent.getLevel());
        return view;
    }

    /**
     * 切换颜色、颜色灯、色温
     *
     * @param index index
     */
    private void changeView(int index) {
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

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fragment_light_color_ibt_left:
                // Wraps around: with three views, left from 0 goes to 2 and right from 2 goes back
                // to 0.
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
        // Sends the current color at touch start without storing it.
        meshBle.callSwitchAndColor(tagAgent.getShortAddr(),tagAgent.getMainType(), true, v.getColor());
    }

    @Override
    public void pickerMove(ColorPickerView v, int color) {
        tagAgent.setColor(color);
        meshBle.callSwitchAndColor(tagAgent.getShortAddr(),tagAgent.getMainType(), true, color);
    }

    @Override
    public void pickerStop(ColorPickerView v) {
        // Sets state to 1 and resends the picker's final color; the color itself was stored during
        // the moves.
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
        // The level reaches the agent only when a drag ends; the touch start and moves only send
        // it.
        tagAgent.setLevel(seekBar.getProgress());
        tagAgent.setState(1);
        meshBle.callSwitchAndLevel(tagAgent.getShortAddr(),tagAgent.getMainType(), true, seekBar.getProgress());
    }
}
