/*
 * Attaches a debouncing click listener to the required test_btn3 view, so taps call
 * Test3Fragment.testOnClick while rapid repeat clicks are suppressed.
 */
package com.draletro.mesh.smart.ui.fragment.test;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class Test3Fragment$$ViewBinder<T extends Test3Fragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.test_btn3, "method 'testOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testOnClick();
      }
    });
  }

  /**
   * Nothing to clear, because bind assigns no field on the target.
   */
  @Override
  public void unbind(T target) {
  }
}
