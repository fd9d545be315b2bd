/*
 * Looks up each view of the one-key detail layout by resource id in the source and casts it into
 * the target fragment's package-private TextView fields. It also routes clicks on the settings row
 * to the fragment's onClickSet. unbind nulls the same eight fields that bind filled.
 */
package com.draletro.mesh.smart.ui.fragment.onekey;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class OneKeyDetailFragment$$ViewBinder<T extends OneKeyDetailFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from the
        // layout, so every id here must exist in the inflated view.
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_tv_device_name, "field 'tvDeviceName'");
        // castView converts the found View to the field's declared type, here TextView.
        target.tvDeviceName = finder.castView(view, R.id.fragment_onekey_detail_tv_device_name, "field 'tvDeviceName'");
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_tv_device_des, "field 'tveDeviceDes'");
        target.tveDeviceDes = finder.castView(view, R.id.fragment_onekey_detail_tv_device_des, "field 'tveDeviceDes'");
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_tv_shortclick_object, "field 'tvShortClickObject'");
        target.tvShortClickObject = finder.castView(view, R.id.fragment_onekey_detail_tv_shortclick_object, "field 'tvShortClickObject'");
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_tv_shortclick_action, "field 'tvShortClickAction'");
        target.tvShortClickAction = finder.castView(view, R.id.fragment_onekey_detail_tv_shortclick_action, "field 'tvShortClickAction'");
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_tv_longclick_object, "field 'tvLongClickObject'");
        target.tvLongClickObject = finder.castView(view, R.id.fragment_onekey_detail_tv_longclick_object, "field 'tvLongClickObject'");
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_tv_longclick_action, "field 'tvLongClickAction'");
        target.tvLongClickAction = finder.castView(view, R.id.fragment_onekey_detail_tv_longclick_action, "field 'tvLongClickAction'");
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_tv_online, "field 'tvOnline'");
        target.tvOnline = finder.castView(view, R.id.fragment_onekey_detail_tv_online, "field 'tvOnline'");
        // The banner id has no tv prefix but still fills tvBannerContent, the view initView makes
        // scrollable.
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_banner_content, "field 'tvBannerContent'");
        target.tvBannerContent = finder.castView(view, R.id.fragment_onekey_detail_banner_content, "field 'tvBannerContent'");
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_layout_set, "method 'onClickSet'");
        // The debouncing listener drops a click that arrives right after another one, so a quick
        // double tap calls onClickSet once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSet();
            }
        });
    }

    /**
     * Only the field references are cleared here; the click listener set in bind stays on the
     * settings view.
     */
    @Override
    public void unbind(T target) {
        target.tvDeviceName = null;
        target.tveDeviceDes = null;
        target.tvShortClickObject = null;
        target.tvShortClickAction = null;
        target.tvLongClickObject = null;
        target.tvLongClickAction = null;
        target.tvOnline = null;
        target.tvBannerContent = null;
    }
}
