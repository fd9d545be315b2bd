/*
 * Binds the alarm list fragment's recycler view: bind looks up the required view by its id and
 * stores it in the target's xRecyclerView field, and unbind sets that field back to null.
 */
package com.draletro.mesh.smart.ui.fragment.alarm;

import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class AlarmListFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.alarm.AlarmListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_alarm_list_recyclerView, "field 'xRecyclerView'");
    target.xRecyclerView = finder.castView(view, R.id.fragment_alarm_list_recyclerView, "field 'xRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.xRecyclerView = null;
  }
}
