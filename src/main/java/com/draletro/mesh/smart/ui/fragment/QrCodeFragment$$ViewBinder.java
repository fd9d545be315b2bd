/*
 * Binds and unbinds the two views of the QR code screen on a QrCodeFragment. bind looks up each
 * required view by its layout id in the source and casts it into the matching field of the target,
 * and unbind sets both fields back to null so the fragment holds no views afterwards.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class QrCodeFragment$$ViewBinder<T extends QrCodeFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_qrcode_iv_qr, "field 'fragmentQrcodeIvQr'");
        target.fragmentQrcodeIvQr = finder.castView(view, R.id.fragment_qrcode_iv_qr, "field 'fragmentQrcodeIvQr'");
        view = finder.findRequiredView(source, R.id.fragment_qrcode_tv_context, "field 'fragmentQrcodeTvContext'");
        target.fragmentQrcodeTvContext = finder.castView(view, R.id.fragment_qrcode_tv_context, "field 'fragmentQrcodeTvContext'");
    }

    @Override
    public void unbind(T target) {
        target.fragmentQrcodeIvQr = null;
        target.fragmentQrcodeTvContext = null;
    }
}
