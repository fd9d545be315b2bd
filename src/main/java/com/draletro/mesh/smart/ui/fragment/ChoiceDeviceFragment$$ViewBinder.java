/*
 * Finds the required choice-device list by id, casts it and stores it in the fragment's
 * xRecycleView field on bind, and clears that field on unbind so the destroyed view can be
 * released.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class ChoiceDeviceFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.ChoiceDeviceFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_choice_device_list, "field 'xRecycleView'");
    target.xRecycleView = finder.castView(view, R.id.fragment_choice_device_list, "field 'xRecycleView'");
  }

  @Override
  public void unbind(T target) {
    target.xRecycleView = null;
  }
}
