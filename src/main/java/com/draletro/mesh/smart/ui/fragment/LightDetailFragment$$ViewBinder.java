/*
 * Copies the tab strip and view pager from the light detail layout into the fragment's fields on
 * bind, and drops those references again on unbind.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.NoScrollViewPager;
import com.draletro.mesh.smart.ui.widgets.PagerSlidingTabStrip;

public class LightDetailFragment$$ViewBinder<T extends LightDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and its message names the
    // quoted field, so both views must exist in the layout.
    view = finder.findRequiredView(source, R.id.fragment_light_detail_psts_tab, "field 'tabStrip'");
    target.tabStrip = (PagerSlidingTabStrip) finder.castView(view, R.id.fragment_light_detail_psts_tab, "field 'tabStrip'");
    view = finder.findRequiredView(source, R.id.fragment_light_detail_viewpager, "field 'viewPager'");
    target.viewPager = (NoScrollViewPager) finder.castView(view, R.id.fragment_light_detail_viewpager, "field 'viewPager'");
  }

  @Override
  public void unbind(T target) {
    target.tabStrip = null;
    target.viewPager = null;
  }
}
