/*
 * Binds the single RecyclerView of a GroupEditFragment from its layout and clears it again on
 * unbind; the quoted description names the field in ButterKnife's error.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class GroupEditFragment$$ViewBinder<T extends GroupEditFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.fragment_select_device_recyclerView, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.fragment_select_device_recyclerView, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    // Dropping the reference lets the fragment outlive its view hierarchy without holding it.
    target.recyclerView = null;
  }
}
