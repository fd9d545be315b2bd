/*
 * Binds the device picker's recycler view into the target's recyclerView field. It also wires the
 * select-all text view to onClickAll through a DebouncingOnClickListener, which filters out rapid
 * repeated clicks. unbind clears only the recyclerView field, and the click listener stays on the
 * view.
 */
package com.draletro.mesh.smart.ui.fragment.alarm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class AlarmSelectDeviceFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.alarm.AlarmSelectDeviceFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_alarm_select_device_recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.fragment_alarm_select_device_recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_alarm_select_device_tv_select_all, "method 'onClickAll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickAll();
      }
    });
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
