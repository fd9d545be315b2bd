/*
 * Connects LightSettingFragment to its layout: bind looks up each view by ID, casts it into the
 * matching field of the target and, for clickable views, attaches a debounced listener that
 * forwards to onClickTestBtn; unbind clears those fields again. bind must run once the view exists
 * and before the fragment reads the fields, and unbind ends that window. Five views send their
 * clicks to the same handler, which tells them apart by ID.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class LightSettingFragment$$ViewBinder<T extends LightSettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the ID is missing from the layout, and the quoted description
    // names the field and method in that error, so a layout change that drops this view fails at
    // bind time rather than on first use.
    view = finder.findRequiredView(source, R.id.fragment_light_setting_tv_ota, "field 'fragmentLightSettingTvOta' and method 'onClickTestBtn'");
    target.fragmentLightSettingTvOta = finder.castView(view, R.id.fragment_light_setting_tv_ota, "field 'fragmentLightSettingTvOta'");
    // The debouncing listener drops rapid repeat clicks, so a double tap on the OTA label reaches
    // onClickTestBtn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTestBtn(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion' and method 'onClickTestBtn'");
    target.tvVersion = finder.castView(view, R.id.tv_version, "field 'tvVersion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTestBtn(p0);
      }
    });
    // Views without click handling only need lookup and cast; castView raises an error naming the
    // field if the view's class does not fit the field type.
    target.sBarSwitch = finder.castView(finder.findRequiredView(source, R.id.fragment_light_setting_switch_memory, "field 'sBarSwitch'"), R.id.fragment_light_setting_switch_memory, "field 'sBarSwitch'");
    target.tvMemory = finder.castView(finder.findRequiredView(source, R.id.fragment_light_setting_tv_memory, "field 'tvMemory'"), R.id.fragment_light_setting_tv_memory, "field 'tvMemory'");
    target.tvDes = finder.castView(finder.findRequiredView(source, R.id.fragment_light_setting_des_lable, "field 'tvDes'"), R.id.fragment_light_setting_des_lable, "field 'tvDes'");
    target.layoutTest = finder.castView(finder.findRequiredView(source, R.id.fragment_light_setting_test_timing_root, "field 'layoutTest'"), R.id.fragment_light_setting_test_timing_root, "field 'layoutTest'");
    target.tvSj = finder.castView(finder.findRequiredView(source, R.id.fragment_light_setting_test_timing_tvw_sj, "field 'tvSj'"), R.id.fragment_light_setting_test_timing_tvw_sj, "field 'tvSj'");
    view = finder.findRequiredView(source, R.id.fragment_light_setting_btn_modify_device_type, "field 'btnModifyDeviceTypeEnter' and method 'onClickTestBtn'");
    target.btnModifyDeviceTypeEnter = finder.castView(view, R.id.fragment_light_setting_btn_modify_device_type, "field 'btnModifyDeviceTypeEnter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTestBtn(p0);
      }
    });
    target.mBeltPointsSetLL = finder.castView(finder.findRequiredView(source, R.id.belt_points_setting_ll, "field 'mBeltPointsSetLL'"), R.id.belt_points_setting_ll, "field 'mBeltPointsSetLL'");
    target.mLightStringPointsTv = finder.castView(finder.findRequiredView(source, R.id.light_string_points, "field 'mLightStringPointsTv'"), R.id.light_string_points, "field 'mLightStringPointsTv'");
    // The two test timing buttons are looked up only to attach listeners; the fragment keeps no
    // field for them, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.fragment_light_setting_test_timing_btn_dq, "method 'onClickTestBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTestBtn(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_light_setting_test_timing_btn_xs, "method 'onClickTestBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTestBtn(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulls the ten fields set in bind so the fragment holds no view references after its view is
    // destroyed; the listeners stay on the views themselves.
    target.fragmentLightSettingTvOta = null;
    target.tvVersion = null;
    target.sBarSwitch = null;
    target.tvMemory = null;
    target.tvDes = null;
    target.layoutTest = null;
    target.tvSj = null;
    target.btnModifyDeviceTypeEnter = null;
    target.mBeltPointsSetLL = null;
    target.mLightStringPointsTv = null;
  }
}
