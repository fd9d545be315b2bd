/*
 * Binds the detail fragment's list view: bind looks up the required view by its id, casts it and
 * stores it in the target's recyclerView field. unbind clears that field again so the fragment no
 * longer holds the view.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class PeripheralDetailFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.PeripheralDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_peripheral_detail_list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.fragment_peripheral_detail_list, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
  }
}
