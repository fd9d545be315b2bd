/*
 * Looks up the three test-setting switches of SettingsForTestFragment by id and assigns them to
 * its fields, then clears them on unbind.
 */
package com.draletro.mesh.smart.ui.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class SettingsForTestFragment$$ViewBinder<T extends SettingsForTestFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup throws, naming the field, if the layout lacks the id, so the fragment's switch
    // fields are non-null after bind returns.
    view = finder.findRequiredView(source, R.id.fragment_settings_for_test_switch_kqxglxrk, "field 'sctXglx'");
    target.sctXglx = finder.castView(view, R.id.fragment_settings_for_test_switch_kqxglxrk, "field 'sctXglx'");
    view = finder.findRequiredView(source, R.id.fragment_settings_for_test_switch_kqsjmlrk, "field 'sctSjml'");
    target.sctSjml = finder.castView(view, R.id.fragment_settings_for_test_switch_kqsjmlrk, "field 'sctSjml'");
    view = finder.findRequiredView(source, R.id.fragment_settings_for_test_switch_kqsdxsrk, "field 'sctSdxs'");
    target.sctSdxs = finder.castView(view, R.id.fragment_settings_for_test_switch_kqsdxsrk, "field 'sctSdxs'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields lets the switch views be collected once the view tree is gone.
    target.sctXglx = null;
    target.sctSjml = null;
    target.sctSdxs = null;
  }
}
