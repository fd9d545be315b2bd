/*
 * Binds and releases the recycler view of OneKeySettingsSelectTimeFragment through ButterKnife.
 */
package com.draletro.mesh.smart.ui.fragment.onekey;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class OneKeySettingsSelectTimeFragment$$ViewBinder<T extends OneKeySettingsSelectTimeFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView throws when the id is missing from the layout, so the target's
        // recyclerView is non-null once bind returns.
        target.recyclerView =
                (RecyclerView) finder.castView((View) finder.findRequiredView(source,
                        R.id.fragment_one_key_settings_selecttime_recyclerView, "field 'recyclerView'"),
                        R.id.fragment_one_key_settings_selecttime_recyclerView, "field 'recyclerView'");
    }

    @Override
    public void unbind(T target) {
        // Drops the reference so the fragment no longer holds the view after unbinding.
        target.recyclerView = null;
    }
}
