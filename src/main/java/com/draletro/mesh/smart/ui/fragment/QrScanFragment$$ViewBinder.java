/*
 * Wires the seven views of the scanning screen into a QrScanFragment. bind looks up the preview
 * surface, the top and bottom masks, the scan line, the crop frame, the container and the flash
 * icon by layout id, and casts each one into its field. findRequiredView throws if a view is
 * missing from the layout. unbind nulls the same seven fields, so the fragment keeps no view
 * references after its view is gone.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class QrScanFragment$$ViewBinder<T extends QrScanFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each view is cast to the declared type of its field; the quoted text names that field in
        // any error message.
        view = finder.findRequiredView(source, R.id.fragment_qrscan_preview, "field 'fragmentQrscanPreview'");
        target.fragmentQrscanPreview = finder.castView(view, R.id.fragment_qrscan_preview, "field 'fragmentQrscanPreview'");
        view = finder.findRequiredView(source, R.id.fragment_qrscan_mask_top, "field 'fragmentQrscanMaskTop'");
        target.fragmentQrscanMaskTop = finder.castView(view, R.id.fragment_qrscan_mask_top, "field 'fragmentQrscanMaskTop'");
        view = finder.findRequiredView(source, R.id.fragment_qrscan_scan_line, "field 'fragmentQrscanScanLine'");
        target.fragmentQrscanScanLine = finder.castView(view, R.id.fragment_qrscan_scan_line, "field 'fragmentQrscanScanLine'");
        view = finder.findRequiredView(source, R.id.fragment_qrscan_crop_view, "field 'fragmentQrscanCropView'");
        target.fragmentQrscanCropView = finder.castView(view, R.id.fragment_qrscan_crop_view, "field 'fragmentQrscanCropView'");
        view = finder.findRequiredView(source, R.id.fragment_qrscan_mask_bottom, "field 'fragmentQrscanMaskBottom'");
        target.fragmentQrscanMaskBottom = finder.castView(view, R.id.fragment_qrscan_mask_bottom, "field 'fragmentQrscanMaskBottom'");
        view = finder.findRequiredView(source, R.id.fragment_qrscan_container, "field 'fragmentQrscanContainer'");
        target.fragmentQrscanContainer = finder.castView(view, R.id.fragment_qrscan_container, "field 'fragmentQrscanContainer'");
        view = finder.findRequiredView(source, R.id.fragment_qrscan_flash, "field 'fragmentQrscanFlash'");
        target.fragmentQrscanFlash = finder.castView(view, R.id.fragment_qrscan_flash, "field 'fragmentQrscanFlash'");
    }

    @Override
    public void unbind(T target) {
        // QrScanFragment checks fragmentQrscanPreview for null in onDestroyView, so clearing it
        // here does not break that cleanup.
        target.fragmentQrscanPreview = null;
        target.fragmentQrscanMaskTop = null;
        target.fragmentQrscanScanLine = null;
        target.fragmentQrscanCropView = null;
        target.fragmentQrscanMaskBottom = null;
        target.fragmentQrscanContainer = null;
        target.fragmentQrscanFlash = null;
    }
}
