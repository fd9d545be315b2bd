/*
 * Binds the four views of the fragment_search layout to ScanFragment's fields and clears them
 * again. bind looks up each view by id, failing with the quoted field name if it is absent, and
 * casts it to the field's type. unbind nulls the same fields so the fragment no longer holds those
 * views.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class ScanFragment$$ViewBinder<T extends ScanFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_search_recyclerView, "field 'xRecyclerView'");
    target.xRecyclerView = finder.castView(view, R.id.fragment_search_recyclerView, "field 'xRecyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_search_tbtn_search, "field 'btnSearch'");
    target.btnSearch = finder.castView(view, R.id.fragment_search_tbtn_search, "field 'btnSearch'");
    view = finder.findRequiredView(source, R.id.fragment_search_ivw_rotate, "field 'ivwRotate'");
    target.ivwRotate = finder.castView(view, R.id.fragment_search_ivw_rotate, "field 'ivwRotate'");
    view = finder.findRequiredView(source, R.id.fragment_search_tv_search_hint, "field 'tvHint'");
    target.tvHint = finder.castView(view, R.id.fragment_search_tv_search_hint, "field 'tvHint'");
  }

  /**
   * Must clear the same four fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.xRecyclerView = null;
    target.btnSearch = null;
    target.ivwRotate = null;
    target.tvHint = null;
  }
}
