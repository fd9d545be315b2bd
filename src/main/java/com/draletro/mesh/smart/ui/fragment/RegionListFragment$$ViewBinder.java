/*
 * Connects the fragment's xRecyclerView field to the view with id
 * fragment_region_list_recyclerView when bound, using the field name in the error when that view
 * is missing, and sets the field back to null on unbind.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class RegionListFragment$$ViewBinder<T extends RegionListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_region_list_recyclerView, "field 'xRecyclerView'");
    target.xRecyclerView = finder.castView(view, R.id.fragment_region_list_recyclerView, "field 'xRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.xRecyclerView = null;
  }
}
