/*
 * Wires LightColors2Fragment's nine views to its fields and routes clicks on the two arrow buttons
 * and the two plus/minus images to onViewClicked, which tells them apart by view id. bind must run
 * before the fragment reads any of these fields, and unbind sets them all back to null. Every view
 * is required, so a layout that lacks any of these ids fails at bind time.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

// Generated code from Butter Knife. Do not modify!
public class LightColors2Fragment$$ViewBinder<T extends LightColors2Fragment> implements ButterKnife.ViewBinder<T> {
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
    // The message names both the field and the click method, because this view feeds both of them.
    view = finder.findRequiredView(source, R.id.fragment_light_color_ibt_left, "field 'ibtLeft' and method 'onViewClicked'");
    target.ibtLeft = finder.castView(view, R.id.fragment_light_color_ibt_left, "field 'ibtLeft'");
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before the previous one
    // has been handled, so a fast double tap reaches onViewClicked once.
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
    // cctBrightness gets no click listener here; the fragment attaches its own seek listener to
    // it.
    view = finder.findRequiredView(source, R.id.cct_brightness, "field 'cctBrightness'");
    target.cctBrightness = finder.castView(view, R.id.cct_brightness, "field 'cctBrightness'");
    view = finder.findRequiredView(source, R.id.ivAdd, "field 'ivAdd' and method 'onViewClicked'");
    target.ivAdd = finder.castView(view, R.id.ivAdd, "field 'ivAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivJian, "field 'ivJian' and method 'onViewClicked'");
    target.ivJian = finder.castView(view, R.id.ivJian, "field 'ivJian'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.cctview = null;
    target.clView = null;
    target.cpView = null;
    target.sbarBright = null;
    target.ibtLeft = null;
    target.ibtRight = null;
    target.cctBrightness = null;
    target.ivAdd = null;
    target.ivJian = null;
  }
}
