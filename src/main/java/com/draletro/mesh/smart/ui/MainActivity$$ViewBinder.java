/*
 * Binds MainActivity's layout views to its fields and wires the navigation-drawer items to
 * onMainActivityClick, after letting the XFragmentActivity binder handle the base class's own
 * views. bind looks up each id in source through the Finder, casts the view to the field's type
 * and assigns it. unbind calls the parent and then clears the same eight fields. bind must run
 * before the activity reads any of these fields, and after unbind they are null again.
 */
package com.draletro.mesh.smart.ui;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.base.XFragmentActivity$$ViewBinder;
import com.draletro.mesh.smart.ui.widgets.NoScrollViewPager;
import com.draletro.mesh.smart.ui.widgets.PagerSlidingTabStrip;

public class MainActivity$$ViewBinder<T extends MainActivity> extends XFragmentActivity$$ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// The parent binding runs first, so base-class fields are set before the subclass ones.
		super.bind(finder, target, source);

		// findRequiredView does not return null for a missing id. The description string names the
		// field in the error raised when the view is absent or has the wrong type, and castView
		// checks that type.
		target.acitityMainViewpager = (NoScrollViewPager) finder.castView((View) finder.findRequiredView(source, R.id.acitity_main_viewpager, "field 'acitityMainViewpager'"), R.id.acitity_main_viewpager, "field 'acitityMainViewpager'");
		target.acitityMainTabs = (PagerSlidingTabStrip) finder.castView((View) finder.findRequiredView(source, R.id.activity_main_psts_tab, "field 'acitityMainTabs'"), R.id.activity_main_psts_tab, "field 'acitityMainTabs'");
		target.drawerLayout = (DrawerLayout) finder.castView((View) finder.findRequiredView(source, R.id.acitity_main_drawerlayout, "field 'drawerLayout'"), R.id.acitity_main_drawerlayout, "field 'drawerLayout'");
		target.navLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.activity_main_llayout_nav, "field 'navLayout'"), R.id.activity_main_llayout_nav, "field 'navLayout'");
		View view;
		// One lookup serves both the tvwUpdate field and its click listener, so the view is held
		// in a local and reused for the later lookups.
		view = (View) finder.findRequiredView(source, R.id.acitity_main_tvw_nav_update, "field 'tvwUpdate' and method 'onMainActivityClick'");
		target.tvwUpdate = (TextView) finder.castView(view, R.id.acitity_main_tvw_nav_update, "field 'tvwUpdate'");
		// DebouncingOnClickListener suppresses rapid repeated clicks. It then hands the clicked
		// view on, so onMainActivityClick can switch on its id.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onMainActivityClick(p0);
			}
		});

		target.testList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.activity_main_test_list, "field 'testList'"), R.id.activity_main_test_list, "field 'testList'");
		target.testShow = (Button) finder.castView((View) finder.findRequiredView(source, R.id.activity_main_tv_show, "field 'testShow'"), R.id.activity_main_tv_show, "field 'testShow'");
		target.testClear = (Button) finder.castView((View) finder.findRequiredView(source, R.id.activity_main_tv_clear, "field 'testClear'"), R.id.activity_main_tv_clear, "field 'testClear'");
		// The remaining drawer items are click targets only, with no field. Every one routes to
		// the same onMainActivityClick handler.
		view = (View) finder.findRequiredView(source, R.id.acitity_main_tvw_nav_region, "method 'onMainActivityClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onMainActivityClick(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.acitity_main_tvw_nav_illustrate, "method 'onMainActivityClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onMainActivityClick(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.acitity_main_tvw_nav_about, "method 'onMainActivityClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onMainActivityClick(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.acitity_main_tvw_nav_alarm, "method 'onMainActivityClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onMainActivityClick(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.acitity_main_tvw_nav_tune, "method 'onMainActivityClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onMainActivityClick(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.acitity_main_tvw_nav_settings, "method 'onMainActivityClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onMainActivityClick(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.acitity_main_tvw_nav_cl, "method 'onMainActivityClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onMainActivityClick(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.acitity_main_tvw_nav_xieyi, "method 'onMainActivityClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onMainActivityClick(p0);
			}
		});
	}

	@Override
	public void unbind(T target) {
		// Base-class fields are cleared by the parent first.
		super.unbind(target);

		// Only the field references are cleared here. The click listeners set in bind stay
		// attached to their views.
		target.acitityMainViewpager = null;
		target.acitityMainTabs = null;
		target.drawerLayout = null;
		target.navLayout = null;
		target.tvwUpdate = null;
		target.testList = null;
		target.testShow = null;
		target.testClear = null;
	}
}
