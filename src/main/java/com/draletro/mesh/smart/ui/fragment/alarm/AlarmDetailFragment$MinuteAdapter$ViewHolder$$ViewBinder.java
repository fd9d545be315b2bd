/*
 * Finds the minute wheel row's text view by id and stores it in the view holder's name field,
 * which the minute adapter fills with the two-digit minute; unbind sets that field back to null.
 */
package com.draletro.mesh.smart.ui.fragment.alarm;

import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class AlarmDetailFragment$MinuteAdapter$ViewHolder$$ViewBinder<T extends AlarmDetailFragment.MinuteAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.adapter_alarm_minute_text, "field 'name'");
    target.name = finder.castView(view, R.id.adapter_alarm_minute_text, "field 'name'");
  }

  @Override public void unbind(T target) {
    target.name = null;
  }
}
