/*
 * ButterKnife binder for the belt dynamic-mode fragment. It looks up nine views in the inflated
 * layout, casts each to its widget type and stores it in the fragment's package-private fields. It
 * also wires the mode guide view's clicks to the fragment's click handler. The fragment's view
 * setup relies on these fields, so bind must run before it; unbind clears them again so the
 * fragment holds no views once its layout is gone.
 */
package com.draletro.mesh.smart.ui.fragment.device;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.DynamicSelectColorView;
import com.draletro.mesh.smart.ui.widgets.SelectGuideView;
import com.draletro.mesh.smart.ui.widgets.SpeedView;

public class LightBeltDynamicFragment$$ViewBinder<T extends LightBeltDynamicFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming this field and method if the id is absent from
    // the layout, so a renamed or removed layout id shows up as soon as the view is bound.
    view = finder.findRequiredView(source, R.id.fragment_light_belt_dynamic_sgv, "field 'selectGuideView' and method 'onClickDynamicBelt'");
    target.selectGuideView = (SelectGuideView) finder.castView(view, R.id.fragment_light_belt_dynamic_sgv, "field 'selectGuideView'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so a double tap opens the mode picker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDynamicBelt(p0);
      }
    });
    // The rest are plain field bindings with no listener; the fragment attaches its own listeners
    // to them in initView.
    view = finder.findRequiredView(source, R.id.fragment_light_belt_dynamic_select_color, "field 'selectColorView'");
    target.selectColorView = (DynamicSelectColorView) finder.castView(view, R.id.fragment_light_belt_dynamic_select_color, "field 'selectColorView'");
    view = finder.findRequiredView(source, R.id.fragment_light_belt_dynamic_rgp_mode_style, "field 'rgpStyle'");
    target.rgpStyle = (RadioGroup) finder.castView(view, R.id.fragment_light_belt_dynamic_rgp_mode_style, "field 'rgpStyle'");
    view = finder.findRequiredView(source, R.id.fragment_light_belt_dynamic_rgp_mode_direction, "field 'rgpDirection'");
    target.rgpDirection = (RadioGroup) finder.castView(view, R.id.fragment_light_belt_dynamic_rgp_mode_direction, "field 'rgpDirection'");
    view = finder.findRequiredView(source, R.id.fragment_light_belt_dynamic_rbt_mode_direction_forward, "field 'mForwardRadioButton'");
    target.mForwardRadioButton = (RadioButton) finder.castView(view, R.id.fragment_light_belt_dynamic_rbt_mode_direction_forward, "field 'mForwardRadioButton'");
    view = finder.findRequiredView(source, R.id.fragment_light_belt_dynamic_rbt_mode_direction_reverse, "field 'mReverseRadioButton'");
    target.mReverseRadioButton = (RadioButton) finder.castView(view, R.id.fragment_light_belt_dynamic_rbt_mode_direction_reverse, "field 'mReverseRadioButton'");
    view = finder.findRequiredView(source, R.id.fragment_light_belt_dynamic_rbt_mode_style_point1, "field 'mRbtPoint1Rb'");
    target.mRbtPoint1Rb = (RadioButton) finder.castView(view, R.id.fragment_light_belt_dynamic_rbt_mode_style_point1, "field 'mRbtPoint1Rb'");
    view = finder.findRequiredView(source, R.id.fragment_light_belt_dynamic_rbt_mode_style_point3, "field 'mRbtPoint3Rb'");
    target.mRbtPoint3Rb = (RadioButton) finder.castView(view, R.id.fragment_light_belt_dynamic_rbt_mode_style_point3, "field 'mRbtPoint3Rb'");
    view = finder.findRequiredView(source, R.id.fragment_light_belt_dynamic_speedview, "field 'speedView'");
    target.speedView = (SpeedView) finder.castView(view, R.id.fragment_light_belt_dynamic_speedview, "field 'speedView'");
  }

  /**
   * Nulls every field set in bind, including the two radio buttons that bind only reads for
   * restoring state.
   */
  @Override
  public void unbind(T target) {
    target.selectGuideView = null;
    target.selectColorView = null;
    target.rgpStyle = null;
    target.rgpDirection = null;
    target.mForwardRadioButton = null;
    target.mReverseRadioButton = null;
    target.mRbtPoint1Rb = null;
    target.mRbtPoint3Rb = null;
    target.speedView = null;
  }
}
