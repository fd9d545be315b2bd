/*
 * Offers a fixed list of six MeshDelay choices, with the step header and next button hidden.
 * Picking one returns it to the caller with RESULT_OK under "bundle_mesh_delay" and closes the
 * page.
 */
package com.draletro.mesh.smart.ui.fragment.device.sensor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draletro.mesh.smart.bean.MeshDelay;
import com.draletro.mesh.smart.ui.fragment.step.BaseStepListFragment;

public class SensorSelectDelayFragment extends BaseStepListFragment<MeshDelay> {
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        stepHeader.setVisibility(View.GONE);
        stepNext.setVisibility(View.GONE);
        // Entries keep insertion order, so position 4 holds MeshDelay(0, 10 * 60).
        mAdapter.append2Bottom(new MeshDelay(0, 0));
        mAdapter.append2Bottom(new MeshDelay(0, 10));
        mAdapter.append2Bottom(new MeshDelay(0, 20));
        mAdapter.append2Bottom(new MeshDelay(0, 60));
        mAdapter.append2Bottom(new MeshDelay(0, 10 * 60));
        mAdapter.append2Bottom(new MeshDelay(0, 30 * 60));
    }

    @Override
    public String getMainTitleEx(int position) {
        // Each row title is the MeshDelay's own format text, the same text the fitter screen shows
        // as its tip.
        return mAdapter.getItem(position).format(getActivity());
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        MeshDelay md = mAdapter.getItem(position);
        Intent data = new Intent();
        data.putExtra("bundle_mesh_delay", md);
        getActivity().setResult(Activity.RESULT_OK, data);
        // Finishing hands the result set just above back to whoever started this page for a
        // result.
        getActivity().finish();
    }
}
