/*
 * Fills TuneTipsFragment's two tip text fields from a view tree by resource id and nulls them
 * again; the fragment binds in onCreateView and unbinds in onDestroyView.
 */
package com.draletro.mesh.smart.ui.fragment.tune;

import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class TuneTipsFragment$$ViewBinder<T extends TuneTipsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the field in its message, when the id is absent from the
    // tree.
    view = finder.findRequiredView(source, R.id.fragment_tune_tips1, "field 'tips1'");
    target.tips1 = finder.castView(view, R.id.fragment_tune_tips1, "field 'tips1'");
    view = finder.findRequiredView(source, R.id.fragment_tune_tips2, "field 'tips2'");
    target.tips2 = finder.castView(view, R.id.fragment_tune_tips2, "field 'tips2'");
  }

  @Override
  public void unbind(T target) {
    target.tips1 = null;
    target.tips2 = null;
  }
}
