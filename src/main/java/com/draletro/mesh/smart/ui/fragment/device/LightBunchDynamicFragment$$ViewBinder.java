/*
 * ButterKnife binder for the bunch dynamic-mode fragment. It binds the mode guide view, the style
 * radio group and the speed view into the fragment's fields. Clicks on the guide view are routed
 * to onClickSelectMode, and unbind nulls all three fields.
 */
package com.draletro.mesh.smart.ui.fragment.device;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.SelectGuideView;
import com.draletro.mesh.smart.ui.widgets.SpeedView;

public class LightBunchDynamicFragment$$ViewBinder<T extends LightBunchDynamicFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails with an error naming the field and method if the id is missing from the bunch layout.
    view = finder.findRequiredView(source, R.id.fragment_light_bunch_dynamic_sgview, "field 'selectGuideView' and method 'onClickSelectMode'");
    target.selectGuideView = (SelectGuideView) finder.castView(view, R.id.fragment_light_bunch_dynamic_sgview, "field 'selectGuideView'");
    // Debounced so a quick double tap opens the mode picker once. The clicked view is not passed
    // on, because onClickSelectMode takes no argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectMode();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_light_bunch_dynamic_rgp_mode_style, "field 'rgpStyle'");
    target.rgpStyle = (RadioGroup) finder.castView(view, R.id.fragment_light_bunch_dynamic_rgp_mode_style, "field 'rgpStyle'");
    view = finder.findRequiredView(source, R.id.fragment_light_bunch_dynamic_speedview, "field 'speedView'");
    target.speedView = (SpeedView) finder.castView(view, R.id.fragment_light_bunch_dynamic_speedview, "field 'speedView'");
  }

  @Override
  public void unbind(T target) {
    target.selectGuideView = null;
    target.rgpStyle = null;
    target.speedView = null;
  }
}
