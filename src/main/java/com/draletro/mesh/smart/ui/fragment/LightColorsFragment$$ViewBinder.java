/*
 * Wires LightColorsFragment's six views to its fields and sends clicks on the left and right arrow
 * buttons to onViewClicked, which picks the color view to show. Every view is required, so a
 * missing id fails during bind, and unbind sets all six fields back to null.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

// Generated code from Butter Knife. Do not modify!
public class LightColorsFragment$$ViewBinder<T extends LightColorsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_light_color_cctview, "field 'cctview'");
    target.cctview = finder.castView(view, R.id.fragment_light_color_cctview, "field 'cctview'");
    view = finder.findRequiredView(source, R.id.fragment_light_color_clview, "field 'clView'");
    target.clView = finder.castView(view, R.id.fragment_light_color_clview, "field 'clView'");
    view = finder.findRequiredView(source, R.id.fragment_light_color_cpview, "field 'cpView'");
    target.cpView = finder.castView(view, R.id.fragment_light_color_cpview, "field 'cpView'");
    view = finder.findRequiredView(source, R.id.fragment_light_color_sbar_brightness, "field 'sbarBright'");
    target.sbarBright = finder.castView(view, R.id.fragment_light_color_sbar_brightness, "field 'sbarBright'");
    view = finder.findRequiredView(source, R.id.fragment_light_color_ibt_left, "field 'ibtLeft' and method 'onViewClicked'");
    target.ibtLeft = finder.castView(view, R.id.fragment_light_color_ibt_left, "field 'ibtLeft'");
    // The debouncing listener lets a fast double tap through only once, so one tap moves the shown
    // view by one step.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_light_color_ibt_right, "field 'ibtRight' and method 'onViewClicked'");
    target.ibtRight = finder.castView(view, R.id.fragment_light_color_ibt_right, "field 'ibtRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears the fields but leaves the click listeners attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.cctview = null;
    target.clView = null;
    target.cpView = null;
    target.sbarBright = null;
    target.ibtLeft = null;
    target.ibtRight = null;
  }
}
