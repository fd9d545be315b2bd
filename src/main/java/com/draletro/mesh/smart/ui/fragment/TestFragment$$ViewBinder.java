/*
 * Finds the required RecyclerView by id and puts it in TestFragment.recyclerList for initView to
 * use, and sets that field back to null on unbind.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class TestFragment$$ViewBinder<T extends TestFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.recyclerList = finder.castView(finder.<View>findRequiredView(source, R.id.test_recyclerView, "field 'recyclerList'"), R.id.test_recyclerView, "field 'recyclerList'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerList = null;
  }
}
