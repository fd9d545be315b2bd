/*
 * Shows four selector rows: control, delay, sensor and cooling. It starts the delay, sensor and
 * cooling rows at zero seconds. Tapping the delay row opens the delay picker page for a result.
 * The returned MeshDelay replaces the delay row's tip. The setters dereference fields filled by
 * the view binder, so they need binding to have run first.
 */
package com.draletro.mesh.smart.ui.fragment.device.sensor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDelay;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.widgets.SelectGuideView2;

import java.util.Locale;

public class SensorFitterFragment extends SingleBackFragment {
    /**
     * The delay picker is started with this code, and onActivityResult matches it.
     */
    private static final int REQ_SELECT_DELAY = 0X43;
    private static final int REQ_SELECT_SENSOR = 0X44;
    private static final int REQ_SELECT_COOLING = 0X45;

    SelectGuideView2 sgvControl;
    SelectGuideView2 sgvDelay;
    SelectGuideView2 sgvSensor;
    SelectGuideView2 sgvCooling;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the complete menu's items to the menu the parent has already populated.
        inflater.inflate(R.menu.complete, menu);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sensor_fitter;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // With zero, each tip reads "0" followed by the localized second string.
        setCooling(0);
        setDelay(0);
        setSensor(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing intent leaves the delay tip as it was. The extra key
        // must match the one SensorSelectDelayFragment writes.
        if (requestCode == REQ_SELECT_DELAY && resultCode == Activity.RESULT_OK && data != null) {
            MeshDelay meshDelay = (MeshDelay) data.getSerializableExtra("bundle_mesh_delay");
            sgvDelay.setGuideTip(meshDelay.format(getContext()));
        }
    }

    public void onClickSensor(View view) {
        // Only the delay row opens a page; clicks on the control, sensor and cooling rows do
        // nothing here.
        if (view.getId() == R.id.fragment_sensor_sgv_delay) {
            SingleBackActivity.showSimpleBackForResult(this,REQ_SELECT_DELAY,
                    SingleBackPage.FITTER_SENSOR_DELAY,new Bundle());
        }
    }

    public void setControl(String control) {
        // Control is shown as selected text, while the other rows use the guide tip.
        sgvControl.setTvSelect(control);
    }

    public void setDelay(int delay) {
        // The default locale decides the digits, so 10 shows as "10" plus the second string.
        sgvDelay.setGuideTip(String.format(Locale.getDefault(), "%d%s", delay, getString(R.string.second)));
    }

    public void setSensor(int sensor) {
        sgvSensor.setGuideTip(String.format(Locale.getDefault(), "%d%s", sensor, getString(R.string.second)));
    }

    public void setCooling(int cooling) {
        sgvCooling.setGuideTip(String.format(Locale.getDefault(), "%d%s", cooling, getString(R.string.second)));
    }
}
