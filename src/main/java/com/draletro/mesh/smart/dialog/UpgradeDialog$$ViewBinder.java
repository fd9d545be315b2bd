/*
 * ButterKnife binder that finds the view with id tv in the upgrade layout, assigns it to the
 * dialog's textView field, and clears the field on unbind.
 */
package com.draletro.mesh.smart.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class UpgradeDialog$$ViewBinder<T extends UpgradeDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv, "field 'textView'");
    target.textView = finder.castView(view, R.id.tv, "field 'textView'");
  }

  @Override public void unbind(T target) {
    target.textView = null;
  }
}
