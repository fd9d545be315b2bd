/*
 * Finds the required RecyclerView by id and stores it in SingleBackListFragment.mList, then clears
 * that field on unbind so the fragment keeps no view reference.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class SingleBackListFragment$$ViewBinder<T extends SingleBackListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.mList = finder.castView(finder.<View>findRequiredView(source, R.id.fragment_single_back_recyclerView, "field 'mList'"), R.id.fragment_single_back_recyclerView, "field 'mList'");
  }

  @Override
  public void unbind(T target) {
    target.mList = null;
  }
}
