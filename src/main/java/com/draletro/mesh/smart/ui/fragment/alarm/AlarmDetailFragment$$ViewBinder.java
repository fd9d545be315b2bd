/*
 * Connects the alarm detail screen's fields to the views in its inflated layout and sends clicks
 * to its handler. bind finds each view by resource id, casts it to the field's declared type and
 * stores it on the target. The seven weekday buttons and the add view also get a click listener
 * that passes the clicked view to onAlarmDetailClick, which tells them apart by id. unbind only
 * nulls the fields, so it pairs with an earlier bind on the same target.
 */
package com.draletro.mesh.smart.ui.fragment.alarm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class AlarmDetailFragment$$ViewBinder<T extends AlarmDetailFragment> implements ButterKnife.ViewBinder<T> {

  /**
   * source is the root the finder searches, and target is the fragment whose package-private
   * fields are written, which is why this class sits in the fragment's package.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception whose message includes the description string when the
    // id is absent, so every id below must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_sct_alarm_enable, "field 'alarmEnable'");
    target.alarmEnable = finder.castView(view, R.id.fragment_alarm_detail_sct_alarm_enable, "field 'alarmEnable'");
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_wvw_hour, "field 'wvwHour'");
    target.wvwHour = finder.castView(view, R.id.fragment_alarm_detail_wvw_hour, "field 'wvwHour'");
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_wvw_minute, "field 'wvwMinute'");
    target.wvwMinute = finder.castView(view, R.id.fragment_alarm_detail_wvw_minute, "field 'wvwMinute'");
    // The description names both the field and the method because one view serves both; the cast
    // below uses a shorter description, shown only if the view is not of the field's type.
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_btn_sun, "field 'btnSun' and method 'onAlarmDetailClick'");
    target.btnSun = finder.castView(view, R.id.fragment_alarm_detail_btn_sun, "field 'btnSun'");
    // DebouncingOnClickListener filters rapid repeated clicks before calling doClick, so a quick
    // double tap reaches onAlarmDetailClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAlarmDetailClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_btn_mon, "field 'btnMon' and method 'onAlarmDetailClick'");
    target.btnMon = finder.castView(view, R.id.fragment_alarm_detail_btn_mon, "field 'btnMon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAlarmDetailClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_btn_tue, "field 'btnTue' and method 'onAlarmDetailClick'");
    target.btnTue = finder.castView(view, R.id.fragment_alarm_detail_btn_tue, "field 'btnTue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAlarmDetailClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_btn_wed, "field 'btnWed' and method 'onAlarmDetailClick'");
    target.btnWed = finder.castView(view, R.id.fragment_alarm_detail_btn_wed, "field 'btnWed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAlarmDetailClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_btn_thu, "field 'btnThu' and method 'onAlarmDetailClick'");
    target.btnThu = finder.castView(view, R.id.fragment_alarm_detail_btn_thu, "field 'btnThu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAlarmDetailClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_btn_fri, "field 'btnFri' and method 'onAlarmDetailClick'");
    target.btnFri = finder.castView(view, R.id.fragment_alarm_detail_btn_fri, "field 'btnFri'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAlarmDetailClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_btn_sat, "field 'btnSat' and method 'onAlarmDetailClick'");
    target.btnSat = finder.castView(view, R.id.fragment_alarm_detail_btn_sat, "field 'btnSat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAlarmDetailClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_alarm_list, "field 'rvwAlarmList'");
    target.rvwAlarmList = finder.castView(view, R.id.fragment_alarm_detail_alarm_list, "field 'rvwAlarmList'");
    // The add view has no field, so it is looked up only to attach its listener and leaves nothing
    // to clear in unbind.
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_tvw_add, "method 'onAlarmDetailClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAlarmDetailClick(p0);
      }
    });
  }

  /**
   * Listeners set in bind stay attached to the views; only the fragment's references to the views
   * are dropped here.
   */
  @Override public void unbind(T target) {
    target.alarmEnable = null;
    target.wvwHour = null;
    target.wvwMinute = null;
    target.btnSun = null;
    target.btnMon = null;
    target.btnTue = null;
    target.btnWed = null;
    target.btnThu = null;
    target.btnFri = null;
    target.btnSat = null;
    target.rvwAlarmList = null;
  }
}
