/*
 * Edits the colour and brightness of an Atmosphere for one mesh device, sending each change to the
 * device as it happens. initView reads the Atmosphere and the MeshAgent from the fragment
 * arguments and styles the host toolbar. It then fills the preview, colour picker and seek bar
 * from the Atmosphere and registers this fragment as their listener. Picker and seek-bar callbacks
 * send colour or switch-and-level commands through meshBle, addressed by the agent's short address
 * and main type. The complete menu item copies the current widget values into the Atmosphere and
 * returns it to the host activity as an OK result.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.Atmosphere;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.widgets.ColorPickerView;
import com.draletro.mesh.smart.ui.widgets.HopSeekBar;

public class EditAtmosphereFragment extends SingleBackFragment
        implements ColorPickerView.ColorPickerViewListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The same key reads the Atmosphere from the arguments and carries the edited one back in the
     * result intent.
     */
    public static final String TAGER_ATMOSPHERE = "Tager_Atmosphere";
    ColorPickerView mColorPickerView;
    View mPreviewView;
    HopSeekBar mSeekBar;
    /**
     * The device that receives live commands; it is read from the "tag_device" argument.
     */
    private MeshAgent tagAgent;
    private Atmosphere mAtmosphere;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the complete item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Both arguments are required; if either is missing the activity finishes before any
        // listener is set, so no command can reach meshBle.
        mAtmosphere = getArguments().getParcelable(TAGER_ATMOSPHERE);
        if (mAtmosphere == null) {
            getActivity().finish();
            return;
        }
        tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");

        if (tagAgent == null) {
            getActivity().finish();
            return;
        }

        // Toolbar styling is skipped when there is no tagActivity; the rest of the setup still
        // runs.
        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackground(getResources().getDrawable(R.drawable.sharp_title));
            toolbar.setNavigationIcon(R.drawable.selector_nav_white_clear);
            tagActivity.tvTitle.setSupportGradient(false);
            tagActivity.tvTitle.setTextColor(getResources().getColor(R.color.white));
            tagActivity.tvTitle.setText(mAtmosphere.getNameId());
        }

        mPreviewView.setBackgroundColor(mAtmosphere.getColor());
        mColorPickerView.setColorBitmap(mAtmosphere.getResId(), false);
        mColorPickerView.setListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        // The listener is already attached here, so this programmatic setProgress also calls
        // onProgressChanged, but with fromUser false.
        mSeekBar.setProgress(mAtmosphere.getLevel());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.complete, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item=menu.findItem(R.id.menu_complete);
        if (item!=null){
            item.setIcon(R.drawable.selector_menu_complete_white);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_complete)
            return super.onOptionsItemSelected(item);
        // The saved values come from the widgets, not from tagAgent, so the last picked colour and
        // seek-bar position win.
        mAtmosphere.setColor(mColorPickerView.getColor());
        mAtmosphere.setLevel(mSeekBar.getProgress());
        Intent intent = new Intent();
        intent.putExtra(TAGER_ATMOSPHERE, mAtmosphere);
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
        return true;
    }

    @Override
    public void pickerStart(ColorPickerView colorPickerView) {
        // Sends the picker's current colour as soon as a touch begins, so the device matches the
        // preview before any move.
        mPreviewView.setBackgroundColor(colorPickerView.getColor());
        meshBle.callColor(tagAgent.getShortAddr(), tagAgent.getMainType(),
                colorPickerView.getColor());
    }

    @Override
    public void pickerMove(ColorPickerView colorPickerView, int color) {
        // Each move event sends one colour command, so a drag produces a stream of commands rather
        // than a single one at the end.
        tagAgent.setState(1);
        mPreviewView.setBackgroundColor(color);
        meshBle.callColor(tagAgent.getShortAddr(), tagAgent.getMainType(), color);
    }

    @Override
    public void pickerStop(ColorPickerView colorPickerView) {
        tagAgent.setState(1);
        // The final colour is sent again on release, so the device ends on the value the picker
        // shows.
        mPreviewView.setBackgroundColor(colorPickerView.getColor());
        meshBle.callColor(tagAgent.getShortAddr(), tagAgent.getMainType(),
                colorPickerView.getColor());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_atmosphere;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only user-driven changes send a command; the initial setProgress in initView passes
        // false and stays local.
        if (b) {
            meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), true, i);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Sends the current level when a drag starts, switching the device on even if the position
        // has not moved yet.
        meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), true,
                seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The final level is recorded on tagAgent only on release; intermediate values during a
        // drag are sent but not stored.
        tagAgent.setState(1);
        tagAgent.setLevel(seekBar.getProgress());
        meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), true,
                seekBar.getProgress());
    }
}
