/*
 * Wires the peripheral list fragment to its layout. bind finds two required views by id, stores
 * the list and the empty placeholder in the target's fields, and attaches a debouncing click
 * listener to the placeholder that calls onClickPeripheralEmpty. unbind nulls both fields, though
 * the click listener stays set on the placeholder view.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class PeripheralFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.PeripheralFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_peripheral_recyclerView, "field 'xRecyclerView'");
    target.xRecyclerView = finder.castView(view, R.id.fragment_peripheral_recyclerView, "field 'xRecyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_peripheral_empty_view, "field 'emptyView' and method 'onClickPeripheralEmpty'");
    target.emptyView = finder.castView(view, R.id.fragment_peripheral_empty_view, "field 'emptyView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPeripheralEmpty();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.xRecyclerView = null;
    target.emptyView = null;
  }
}
