/*
 * Wires the close, open and change text views of the function picker to the target's
 * onClickEnable. Each view gets its own debouncing click listener, which passes the clicked view
 * so the target can tell the three apart by id. All three views are looked up as required, so a
 * layout missing one of them fails the bind. No fields are bound, so unbind has nothing to clear.
 */
package com.draletro.mesh.smart.ui.fragment.alarm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class AlarmSelectFunctionFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.alarm.AlarmSelectFunctionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.adapter_alarm_select_enable_tv_close, "method 'onClickEnable'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickEnable(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.adapter_alarm_select_enable_tv_open, "method 'onClickEnable'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickEnable(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.adapter_alarm_select_enable_tv_change, "method 'onClickEnable'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickEnable(clicked);
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
