/*
 * Binds SplashActivity's views for ButterKnife. bind looks up four required views by id, casts
 * them into the activity's fields, and gives the three clickable ones debouncing click listeners
 * that all forward to onViewClicked. unbind nulls those fields.
 */
package com.draletro.mesh.smart;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the layout. The description string names
    // the field and method in that error.
    view = finder.findRequiredView(source, R.id.btn_ex, "field 'btnEx' and method 'onViewClicked'");
    target.btnEx = finder.castView(view, R.id.btn_ex, "field 'btnEx'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so onViewClicked
    // receives one of them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_xieyi, "field 'tvXieyi' and method 'onViewClicked'");
    target.tvXieyi = finder.castView(view, R.id.tv_xieyi, "field 'tvXieyi'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_celve, "field 'tvCelve' and method 'onViewClicked'");
    target.tvCelve = finder.castView(view, R.id.tv_celve, "field 'tvCelve'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The checkbox gets no listener. SplashActivity only reads its checked state.
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkbox'");
    target.checkbox = finder.castView(view, R.id.checkbox, "field 'checkbox'");
  }

  @Override
  public void unbind(T target) {
    target.btnEx = null;
    target.tvXieyi = null;
    target.tvCelve = null;
    target.checkbox = null;
  }
}
