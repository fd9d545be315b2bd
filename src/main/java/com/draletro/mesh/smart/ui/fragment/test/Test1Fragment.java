/*
 * Test page that inflates fragment_test1. Its view binder fills layoutTune, and initView only
 * calls the base fragment.
 */
package com.draletro.mesh.smart.ui.fragment.test;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;

public class Test1Fragment extends SingleBackFragmentEx {

    /**
     * Assigned by the generated view binder after inflation; null before bind and after unbind.
     */
    RecyclerView layoutTune;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_test1;
    }
}
