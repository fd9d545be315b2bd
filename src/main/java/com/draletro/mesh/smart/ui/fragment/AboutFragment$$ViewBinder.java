/*
 * Binds the About screen's QR image and version text into the fragment's fields, with the finder
 * failing if either view is missing or of another type, and sets both fields to null on unbind.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class AboutFragment$$ViewBinder<T extends AboutFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_about_ivw_qr, "field 'qrLogo'");
        target.qrLogo = (ImageView) finder.castView(view, R.id.fragment_about_ivw_qr, "field 'qrLogo'");
        view = finder.findRequiredView(source, R.id.fragment_about_tv_appversion, "field 'tvVersion'");
        target.tvVersion = (TextView) finder.castView(view, R.id.fragment_about_tv_appversion, "field 'tvVersion'");
    }

    @Override
    public void unbind(T target) {
        target.qrLogo = null;
        target.tvVersion = null;
    }

}
