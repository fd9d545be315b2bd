/*
 * Binds the four views of the base select layout onto a BaseSelectFragment and wires its next
 * button to onClickNext, then clears those references on unbind. bind looks each view up by id
 * through the Finder, casts it to the field's type and assigns it, so a missing or wrongly typed
 * view fails here with the quoted field description.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class BaseSelectFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.BaseSelectFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_base_select_lable, "field 'tvLable'");
    target.tvLable = finder.castView(view, R.id.fragment_base_select_lable, "field 'tvLable'");
    view = finder.findRequiredView(source, R.id.fragment_base_select_recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.fragment_base_select_recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_base_select_other_layout, "field 'otherLayout'");
    target.otherLayout = finder.castView(view, R.id.fragment_base_select_other_layout, "field 'otherLayout'");
    view = finder.findRequiredView(source, R.id.fragment_base_select_btn_next, "field 'btnNext' and method 'onClickNext'");
    target.btnNext = finder.castView(view, R.id.fragment_base_select_btn_next, "field 'btnNext'");
    // The listener goes on the same view just stored as btnNext; DebouncingOnClickListener ignores
    // rapid repeat clicks, so a burst of taps reaches onClickNext once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickNext(clicked);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling these lets the destroyed view hierarchy be collected while the fragment lives on;
    // BaseSelectFragment triggers this through ButterKnife.unbind in onDestroyView.
    target.tvLable = null;
    target.recyclerView = null;
    target.otherLayout = null;
    target.btnNext = null;
  }
}
