/*
 * Wires the two option labels of the tune function layout to
 * TuneSelectFunctionFragment.onClickEnable, which tells them apart by view id. Each label must
 * exist in the bound view, and the debouncing listener drops rapid repeat taps.
 */
package com.draletro.mesh.smart.ui.fragment.tune;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class TuneSelectFunctionFragment$$ViewBinder<T extends TuneSelectFunctionFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_tune_select_function_tv_close, "method 'onClickEnable'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickEnable(view);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_tune_select_function_tv_open, "method 'onClickEnable'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickEnable(view);
      }
    });
  }

  /**
   * No fields are bound, so there is nothing to release on unbind.
   */
  @Override
  public void unbind(T target) {
  }
}
