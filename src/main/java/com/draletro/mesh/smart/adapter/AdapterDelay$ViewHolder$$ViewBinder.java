/*
 * Fills AdapterDelay.ViewHolder's name text, check button and root layout from one inflated row,
 * and clears them again on unbind; the holder's constructor reaches this through ButterKnife.bind.
 */
package com.draletro.mesh.smart.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class AdapterDelay$ViewHolder$$ViewBinder<T extends AdapterDelay.ViewHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is absent from the row layout,
    // and the quoted field name labels that error.
    view = finder.findRequiredView(source, R.id.adapter_delay_name, "field 'sortName'");
    target.sortName = (TextView) finder.castView(view, R.id.adapter_delay_name, "field 'sortName'");
    view = finder.findRequiredView(source, R.id.adapter_delay_check, "field 'sortCheck'");
    target.sortCheck = (ImageButton) finder.castView(view, R.id.adapter_delay_check, "field 'sortCheck'");
    view = finder.findRequiredView(source, R.id.adapter_delay_root, "field 'root'");
    target.root = (LinearLayout) finder.castView(view, R.id.adapter_delay_root, "field 'root'");
  }

  @Override public void unbind(T target) {
    target.sortName = null;
    target.sortCheck = null;
    target.root = null;
  }
}
