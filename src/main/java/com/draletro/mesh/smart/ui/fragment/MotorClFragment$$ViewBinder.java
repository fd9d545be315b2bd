/*
 * Connects a MotorClFragment to its layout. bind finds the image, the seek bar and the start, stop
 * and close text views, stores all five in the target's fields, and sends clicks on the three text
 * views to one onViewClicked handler. That handler tells the views apart by id. unbind sets the
 * five fields back to null.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class MotorClFragment$$ViewBinder<T extends MotorClFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // castView casts the found view to the field's declared type and reports a mismatch using the
    // given description.
    target.ivCl = finder.castView((View) finder.findRequiredView(source, R.id.iv_cl, "field 'ivCl'"), R.id.iv_cl, "field 'ivCl'");
    target.sbarBright = finder.castView((View) finder.findRequiredView(source, R.id.fragment_cl_sbar_brightness, "field 'sbarBright'"), R.id.fragment_cl_sbar_brightness, "field 'sbarBright'");
    View view;
    // Each of the three buttons is both stored in a field and given a listener, so one lookup
    // serves both purposes.
    view = (View) finder.findRequiredView(source, R.id.tv_start, "field 'tvStart' and method 'onViewClicked'");
    target.tvStart = finder.castView(view, R.id.tv_start, "field 'tvStart'");
    // DebouncingOnClickListener drops further clicks until the one being handled has been
    // processed, so a fast double tap sends a single command.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_stop, "field 'tvStop' and method 'onViewClicked'");
    target.tvStop = finder.castView(view, R.id.tv_stop, "field 'tvStop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_close, "field 'tvClose' and method 'onViewClicked'");
    target.tvClose = finder.castView(view, R.id.tv_close, "field 'tvClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay on the views.
    target.ivCl = null;
    target.sbarBright = null;
    target.tvStart = null;
    target.tvStop = null;
    target.tvClose = null;
  }
}
