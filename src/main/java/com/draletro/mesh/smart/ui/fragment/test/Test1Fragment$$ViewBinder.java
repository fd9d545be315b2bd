/*
 * Wires Test1Fragment's layoutTune field to the required RecyclerView with id layout_tune when
 * ButterKnife binds. Unbind sets the field back to null, so the fragment keeps no reference to a
 * destroyed view.
 */
package com.draletro.mesh.smart.ui.fragment.test;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class Test1Fragment$$ViewBinder<T extends Test1Fragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_tune, "field 'layoutTune'");
    target.layoutTune = (RecyclerView) finder.castView(view, R.id.layout_tune, "field 'layoutTune'");
  }

  @Override
  public void unbind(T target) {
    target.layoutTune = null;
  }
}
