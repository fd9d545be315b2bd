/*
 * Mode picker page. It lists bunch modes when opened with main type 8, which is also the default,
 * and belt modes for any other type. Each row shows the mode's name and icon. A tap returns the
 * chosen Dynamic to the caller as RESULT_OK and closes the page.
 */
package com.draletro.mesh.smart.ui.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.Dynamic;
import com.draletro.mesh.smart.ui.fragment.step.BaseStepListFragment;

public class LightSelectDynamicFragment extends BaseStepListFragment<Dynamic> {
    public static final String BUNDLE_DEVICE_MAIN_TYPE = "bundle_device_main_type";

    /**
     * Used when no arguments or no main-type key are given, so the bunch list is the fallback.
     */
    private int mainType = 8;

    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_mode);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mAdapter.setBigView(true);

        Bundle bunbdle = getArguments();
        if (bunbdle != null) {
            mainType = bunbdle.getInt(BUNDLE_DEVICE_MAIN_TYPE, 8);
        }
        if (mainType == 8) {
            mAdapter.append2Bottom(Dynamic.getBunchModes());
        } else {
            mAdapter.append2Bottom(Dynamic.getBeltModes());
        }

        // The step header and next button from the step-list base are hidden, since a single tap
        // finishes the page.
        stepHeader.setVisibility(View.GONE);
        stepNext.setVisibility(View.GONE);
    }

    @Override
    public String getMainTitleEx(int position) {
        return getResources().getString(mAdapter.getItem(position).getNameId());
    }

    @Override
    protected int getIconResIdEx(int position) {
        return mAdapter.getItem(position).getImgResId();
    }

    /**
     * The result extra key "bundle_dynamic" must match the key both dynamic fragments read in
     * onActivityResult.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent();
        intent.putExtra("bundle_dynamic", mAdapter.getItem(position));
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }
}
