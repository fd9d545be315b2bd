/*
 * Copies six views from the inflated layout into the dynamic-selection fragment's fields by
 * resource id, and clears those fields again on unbind. bind must run after the layout exists and
 * before the fragment touches any of these fields. After unbind the fields are null, so any later
 * use of them fails.
 */
package com.draletro.mesh.smart.ui.fragment.onekey;

import android.view.View;

import com.draletro.mesh.smart.R;

public class OneKeySelectDynamicFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.onekey.OneKeySelectDynamicFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field, when the id is absent, and castView throws when
    // the view's type does not fit the field, so the layout must hold all six views.
    view = finder.findRequiredView(source, R.id.fragment_light_dynamic_mode, "field 'dynamicMode'");
    target.dynamicMode = finder.castView(view, R.id.fragment_light_dynamic_mode, "field 'dynamicMode'");
    view = finder.findRequiredView(source, R.id.fragment_light_dynamic_list, "field 'dynamicList'");
    target.dynamicList = finder.castView(view, R.id.fragment_light_dynamic_list, "field 'dynamicList'");
    view = finder.findRequiredView(source, R.id.fragment_light_dynamic_speed, "field 'dynamicSpeed'");
    target.dynamicSpeed = finder.castView(view, R.id.fragment_light_dynamic_speed, "field 'dynamicSpeed'");
    view = finder.findRequiredView(source, R.id.fragment_light_dynamic_mode_shade, "field 'tvModeShade'");
    target.tvModeShade = finder.castView(view, R.id.fragment_light_dynamic_mode_shade, "field 'tvModeShade'");
    view = finder.findRequiredView(source, R.id.fragment_light_dynamic_mode_jump, "field 'tvModeJump'");
    target.tvModeJump = finder.castView(view, R.id.fragment_light_dynamic_mode_jump, "field 'tvModeJump'");
    view = finder.findRequiredView(source, R.id.fragment_onekey_select_dynamic_root, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.fragment_onekey_select_dynamic_root, "field 'rootLayout'");
  }

  @Override
  public void unbind(T target) {
    // Only the references are dropped; the views themselves are left as they are.
    target.dynamicMode = null;
    target.dynamicList = null;
    target.dynamicSpeed = null;
    target.tvModeShade = null;
    target.tvModeJump = null;
    target.rootLayout = null;
  }
}
