/*
 * Fills the two view fields of MenuPop.AdapterMenuPop.ViewHolder from a row view by id, and unbind
 * sets them back to null.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class MenuPop$AdapterMenuPop$ViewHolder$$ViewBinder<T extends MenuPop.AdapterMenuPop.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when the id is absent, and castView checks the type; the quoted field
   * name is used in those error messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.adapter_menu_pop_tv_des, "field 'tvMenuDes'");
    target.tvMenuDes = (TextView) finder.castView(view, R.id.adapter_menu_pop_tv_des, "field 'tvMenuDes'");
    view = (View) finder.findRequiredView(source, R.id.adapter_menu_pop_ibt_check, "field 'ibtMenuCheck'");
    target.ibtMenuCheck = (ImageButton) finder.castView(view, R.id.adapter_menu_pop_ibt_check, "field 'ibtMenuCheck'");
  }

  @Override public void unbind(T target) {
    target.tvMenuDes = null;
    target.ibtMenuCheck = null;
  }
}
