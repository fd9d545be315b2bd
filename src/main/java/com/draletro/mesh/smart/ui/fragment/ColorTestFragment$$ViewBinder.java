/*
 * Binds the level and fade seek bars of the color test layout onto a ColorTestFragment and routes
 * both the start and the stop button to its single test method, which tells them apart by view id.
 * Only the seek bars are stored as fields, so unbind clears just those two.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class ColorTestFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.ColorTestFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_color_test_seekbar_level, "field 'seekBarLevel'");
    target.seekBarLevel = finder.castView(view, R.id.fragment_color_test_seekbar_level, "field 'seekBarLevel'");
    view = finder.findRequiredView(source, R.id.fragment_color_test_seekbar_fadetime, "field 'seekBarFade'");
    target.seekBarFade = finder.castView(view, R.id.fragment_color_test_seekbar_fadetime, "field 'seekBarFade'");
    // Both buttons are required even though no field keeps them, so a layout lacking either one
    // fails during bind.
    view = finder.findRequiredView(source, R.id.fragment_color_test_btn_start, "method 'test'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.test(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_color_test_btn_stop, "method 'test'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.test(clicked);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.seekBarLevel = null;
    target.seekBarFade = null;
  }
}
