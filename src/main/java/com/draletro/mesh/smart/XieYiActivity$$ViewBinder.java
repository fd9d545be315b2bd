/*
 * Wires the agreement screen's views into its activity fields once the layout is inflated, and
 * releases them on unbind. bind looks up each view by id with findRequiredView, which fails if the
 * id is absent from the layout, and casts it into the matching field. It also hooks clicks on the
 * left title view to onViewClicked. unbind nulls the same five fields so the binder no longer
 * holds the activity's views.
 */
package com.draletro.mesh.smart;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class XieYiActivity$$ViewBinder<T extends XieYiActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle' and method 'onViewClicked'");
        target.tvLeftTitle = finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
        // The debouncing listener drops a rapid repeat tap, so onViewClicked runs once per burst
        // instead of finishing the activity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = (View) finder.findRequiredView(source, R.id.rl_titleBar_title, "field 'rlTitleBarTitle'");
        target.rlTitleBarTitle = finder.castView(view, R.id.rl_titleBar_title, "field 'rlTitleBarTitle'");
        view = (View) finder.findRequiredView(source, R.id.tv_protocol, "field 'tvProtocol'");
        target.tvProtocol = finder.castView(view, R.id.tv_protocol, "field 'tvProtocol'");
        view = (View) finder.findRequiredView(source, R.id.ll_titleBar_title, "field 'llTitleBarTitle'");
        target.llTitleBarTitle = finder.castView(view, R.id.ll_titleBar_title, "field 'llTitleBarTitle'");
    }

    @Override
    public void unbind(T target) {
        target.tvLeftTitle = null;
        target.tvTitle = null;
        target.rlTitleBarTitle = null;
        target.tvProtocol = null;
        target.llTitleBarTitle = null;
    }
}
