/*
 * Binds nine views of the one-key summary screen into the finish fragment's fields by id. Clicks
 * on the finish button and on the short-click and long-click rows all go to the fragment's single
 * onClickRoot handler. bind needs the inflated layout. unbind nulls the fields, so they must not
 * be used after the view is torn down.
 */
package com.draletro.mesh.smart.ui.fragment.onekey;

import android.view.View;

import com.draletro.mesh.smart.R;

public class OneKeySelectFinishFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.onekey.OneKeySelectFinishFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup throws if its id is missing, and castView throws if the view does not
    // fit the field's type. The layout must therefore provide all nine views with matching types.
    view = finder.findRequiredView(source, R.id.fragment_one_key_select_finish_tv_shortclick_object, "field 'tvShortClickObject'");
    target.tvShortClickObject = finder.castView(view, R.id.fragment_one_key_select_finish_tv_shortclick_object, "field 'tvShortClickObject'");
    view = finder.findRequiredView(source, R.id.fragment_one_key_select_finish_tv_shortclick_action, "field 'tvShortClickAction'");
    target.tvShortClickAction = finder.castView(view, R.id.fragment_one_key_select_finish_tv_shortclick_action, "field 'tvShortClickAction'");
    // The ivw ids hold ImageViews, which are stored in the fields whose names begin with tvw.
    view = finder.findRequiredView(source, R.id.fragment_one_key_select_finish_ivw_shortclick_point, "field 'tvwShortclickPoint'");
    target.tvwShortclickPoint = finder.castView(view, R.id.fragment_one_key_select_finish_ivw_shortclick_point, "field 'tvwShortclickPoint'");
    view = finder.findRequiredView(source, R.id.fragment_one_key_select_finish_tv_longclick_object, "field 'tvLongClickObject'");
    target.tvLongClickObject = finder.castView(view, R.id.fragment_one_key_select_finish_tv_longclick_object, "field 'tvLongClickObject'");
    view = finder.findRequiredView(source, R.id.fragment_one_key_select_finish_tv_longclick_action, "field 'tvLongClickAction'");
    target.tvLongClickAction = finder.castView(view, R.id.fragment_one_key_select_finish_tv_longclick_action, "field 'tvLongClickAction'");
    view = finder.findRequiredView(source, R.id.fragment_one_key_select_finish_ivw_longclick_point, "field 'tvwLongclickPoint'");
    target.tvwLongclickPoint = finder.castView(view, R.id.fragment_one_key_select_finish_ivw_longclick_point, "field 'tvwLongclickPoint'");
    // The finish button is both stored in a field and given a click listener.
    view = finder.findRequiredView(source, R.id.fragment_one_key_select_finish_btn_finish, "field 'btnFinish' and method 'onClickRoot'");
    target.btnFinish = finder.castView(view, R.id.fragment_one_key_select_finish_btn_finish, "field 'btnFinish'");
    // The debouncing listener ignores a click that arrives right after another click on any
    // debounced view, so a quick double tap runs onClickRoot once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View clicked
      ) {
        // Passing the clicked view lets the fragment's listener tell the finish button and the two
        // rows apart.
        target.onClickRoot(clicked);
      }
    });
    // The short-click row shares the same handler as the finish button; only the view passed along
    // differs.
    view = finder.findRequiredView(source, R.id.fragment_one_key_select_shortclick_root, "field 'shortclickRoot' and method 'onClickRoot'");
    target.shortclickRoot = finder.castView(view, R.id.fragment_one_key_select_shortclick_root, "field 'shortclickRoot'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View clicked
      ) {
        target.onClickRoot(clicked);
      }
    });
    // The long-click row is wired the same way, making three click sources for one handler.
    view = finder.findRequiredView(source, R.id.fragment_one_key_select_longclick_root, "field 'longclickRoot' and method 'onClickRoot'");
    target.longclickRoot = finder.castView(view, R.id.fragment_one_key_select_longclick_root, "field 'longclickRoot'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View clicked
      ) {
        target.onClickRoot(clicked);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listeners stay attached to the views.
    target.tvShortClickObject = null;
    target.tvShortClickAction = null;
    target.tvwShortclickPoint = null;
    target.tvLongClickObject = null;
    target.tvLongClickAction = null;
    target.tvwLongclickPoint = null;
    target.btnFinish = null;
    target.shortclickRoot = null;
    target.longclickRoot = null;
  }
}
