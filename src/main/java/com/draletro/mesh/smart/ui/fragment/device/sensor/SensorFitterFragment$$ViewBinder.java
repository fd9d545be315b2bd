/*
 * Connects the four selector rows of SensorFitterFragment's layout to its fields, and sends clicks
 * on each row to onClickSensor through ButterKnife's Finder. bind must run before the fragment
 * touches those fields. unbind clears them again.
 */
package com.draletro.mesh.smart.ui.fragment.device.sensor;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.SelectGuideView2;

public class SensorFitterFragment$$ViewBinder<T extends SensorFitterFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout, and its error names the field
    // and click method from this description string.
    view = finder.findRequiredView(source, R.id.fragment_sensor_sgv_control, "field 'sgvControl' and method 'onClickSensor'");
    target.sgvControl = finder.castView(view, R.id.fragment_sensor_sgv_control, "field 'sgvControl'");
    // DebouncingOnClickListener ignores rapid repeat clicks. All four rows share onClickSensor,
    // which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSensor(v);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_sensor_sgv_delay, "field 'sgvDelay' and method 'onClickSensor'");
    target.sgvDelay = finder.castView(view, R.id.fragment_sensor_sgv_delay, "field 'sgvDelay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSensor(v);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_sensor_sgv_sensor, "field 'sgvSensor' and method 'onClickSensor'");
    target.sgvSensor = finder.castView(view, R.id.fragment_sensor_sgv_sensor, "field 'sgvSensor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSensor(v);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_sensor_sgv_cooling, "field 'sgvCooling' and method 'onClickSensor'");
    target.sgvCooling = finder.castView(view, R.id.fragment_sensor_sgv_cooling, "field 'sgvCooling'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSensor(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields stops the fragment from holding onto views after they are released. Any
    // later setter call on the fragment would then fail on a null field.
    target.sgvControl = null;
    target.sgvDelay = null;
    target.sgvSensor = null;
    target.sgvCooling = null;
  }
}
