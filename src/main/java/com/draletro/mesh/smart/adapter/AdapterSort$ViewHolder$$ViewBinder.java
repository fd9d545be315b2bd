/*
 * Finds the name text view and the check button in an AdapterSort row and assigns them to the
 * holder's fields. If a required view is absent, it fails with the quoted field name. unbind
 * clears both fields.
 */
package com.draletro.mesh.smart.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class AdapterSort$ViewHolder$$ViewBinder<T extends AdapterSort.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.adapter_sort_name, "field 'sortName'");
    target.sortName = finder.castView(view, R.id.adapter_sort_name, "field 'sortName'");
    view = finder.findRequiredView(source, R.id.adapter_sort_check, "field 'sortCheck'");
    target.sortCheck = finder.castView(view, R.id.adapter_sort_check, "field 'sortCheck'");
  }

  @Override
  public void unbind(T target) {
    target.sortName = null;
    target.sortCheck = null;
  }
}
