/*
 * Binds the ViewHolder's name field to the TextView with id adapter_alarm_hour_text found in the
 * source view, and clears that field on unbind.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class NumberWheel$NumberAdapter$ViewHolder$$ViewBinder<T extends NumberWheel.NumberAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field text appears in the error that ButterKnife raises when the required view is
    // missing.
    view = finder.findRequiredView(source, R.id.adapter_alarm_hour_text, "field 'name'");
    target.name = finder.castView(view, R.id.adapter_alarm_hour_text, "field 'name'");
  }

  @Override public void unbind(T target) {
    target.name = null;
  }
}
