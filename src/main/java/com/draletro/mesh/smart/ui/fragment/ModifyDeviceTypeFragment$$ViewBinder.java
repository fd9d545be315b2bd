/*
 * Connects a ModifyDeviceTypeFragment to its inflated layout. bind finds the two radio groups and
 * the modify button in the source view, stores the groups in the target's fields, and sends button
 * clicks to onClickModify. unbind clears the two fields again.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class ModifyDeviceTypeFragment$$ViewBinder<T extends ModifyDeviceTypeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.modifyDeviceMainType = finder.castView((View) finder.findRequiredView(source, R.id.modify_device_main_type, "field 'modifyDeviceMainType'"), R.id.modify_device_main_type, "field 'modifyDeviceMainType'");
    target.modifyDeviceSecondType = finder.castView((View) finder.findRequiredView(source, R.id.modify_device_second_type, "field 'modifyDeviceSecondType'"), R.id.modify_device_second_type, "field 'modifyDeviceSecondType'");
    View view;
    // The modify button is not stored in a field. Only its click listener holds a reference to the
    // target.
    view = (View) finder.findRequiredView(source, R.id.modify_device_btn_modify, "method 'onClickModify'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickModify();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the two fields are cleared here. The button's listener stays attached to the view.
    target.modifyDeviceMainType = null;
    target.modifyDeviceSecondType = null;
  }
}
