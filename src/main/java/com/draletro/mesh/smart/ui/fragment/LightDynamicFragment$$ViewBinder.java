/*
 * Copies the five views of the dynamic-mode layout (the mode switch, mode list, speed bar, and the
 * shade and jump labels) into the matching fields of LightDynamicFragment, and nulls them all
 * again on unbind.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.HopSeekBar;

/**
 * Typed on T so the same binder serves LightDynamicFragment and any subclass of it.
 */
public class LightDynamicFragment$$ViewBinder<T extends LightDynamicFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails if the id is missing from the layout, and castView fails if the view is
    // not of the field's type; both name the field in their message.
    view = finder.findRequiredView(source, R.id.fragment_light_dynamic_mode, "field 'dynamicMode'");
    target.dynamicMode = (Switch) finder.castView(view, R.id.fragment_light_dynamic_mode, "field 'dynamicMode'");
    view = finder.findRequiredView(source, R.id.fragment_light_dynamic_list, "field 'dynamicList'");
    target.dynamicList = (RecyclerView) finder.castView(view, R.id.fragment_light_dynamic_list, "field 'dynamicList'");
    view = finder.findRequiredView(source, R.id.fragment_light_dynamic_speed, "field 'dynamicSpeed'");
    target.dynamicSpeed = (HopSeekBar) finder.castView(view, R.id.fragment_light_dynamic_speed, "field 'dynamicSpeed'");
    view = finder.findRequiredView(source, R.id.fragment_light_dynamic_mode_shade, "field 'tvModeShade'");
    target.tvModeShade = (TextView) finder.castView(view, R.id.fragment_light_dynamic_mode_shade, "field 'tvModeShade'");
    view = finder.findRequiredView(source, R.id.fragment_light_dynamic_mode_jump, "field 'tvModeJump'");
    target.tvModeJump = (TextView) finder.castView(view, R.id.fragment_light_dynamic_mode_jump, "field 'tvModeJump'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field stops the fragment from holding views of a layout that has been
    // unbound.
    target.dynamicMode = null;
    target.dynamicList = null;
    target.dynamicSpeed = null;
    target.tvModeShade = null;
    target.tvModeJump = null;
  }
}
