/*
 * Attaches IllustrateFragment's RecyclerView to its xRecyclerView field on bind and clears the
 * field on unbind.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

// Generated code from Butter Knife. Do not modify!
public class IllustrateFragment$$ViewBinder<T extends IllustrateFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout has no view with this id, and its message names the
    // field.
    view = finder.findRequiredView(source, R.id.fragment_illustrate_recyclerView, "field 'xRecyclerView'");
    target.xRecyclerView = finder.castView(view, R.id.fragment_illustrate_recyclerView, "field 'xRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.xRecyclerView = null;
  }
}
