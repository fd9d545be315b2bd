/*
 * Owns the one Camera instance behind the scanner. openDriver configures it and attaches it to a
 * surface, startPreview and stopPreview track the preview state in previewing, and
 * requestPreviewFrame hands one frame to a Handler per call, so a decoder must ask again for each
 * frame. The state methods are synchronized on the manager, and closeDriver resets both camera and
 * previewing so a later openDriver starts with no preview running.
 */
package com.draletro.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * The back camera as a preview source for QR scanning. Preview frames come one at a time, on
 * request, to a handler.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera and shows its preview on the surface, in portrait.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // A second open while a camera is held returns at once.
        if (camera != null) {
            return;
        }
        // Camera.open returns null when the device has no back-facing camera.
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("no camera");
        }
        try {
            Camera.Parameters parameters = opened.getParameters();
            Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            opened.setParameters(parameters);
            // Rotates the shown preview by 90 degrees for a portrait screen; the frame bytes keep
            // the camera's landscape layout.
            opened.setDisplayOrientation(90);
            opened.setPreviewDisplay(holder);
            // The size is read back from the camera rather than taken from the choice, since a
            // null choice leaves the default size in place.
            Camera.Size preview = opened.getParameters().getPreviewSize();
            cameraResolution = new Point(preview.width, preview.height);
        } catch (IOException | RuntimeException e) {
            opened.release();
            throw e;
        }
        camera = opened;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        // previewing turns repeated starts and stops into no-ops.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the one-shot callback first drops any pending frame request.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to the handler as message {@code what}, with arg1 = width,
     * arg2 = height and obj = the NV21 bytes.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        // Without a running preview the request is ignored and no message is sent.
        if (camera == null || !previewing) {
            return;
        }
        // The resolution is captured now so the message carries the size in effect when the frame
        // was asked for.
        final Point resolution = cameraResolution;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (handler != null && data != null) {
                    handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
                }
            }
        });
    }

    /**
     * Preview size in camera orientation (landscape): x is the long side.
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * The supported size closest in area to the screen, in landscape terms.
     */
    private Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point screen = new Point();
        display.getSize(screen);
        // Areas are long to avoid int overflow; for a 1080x1920 screen (2,073,600) 1920x1080 wins
        // with difference 0 over 1280x720 with difference 1,152,000.
        long screenArea = (long) screen.x * screen.y;
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            // Strict less-than keeps the earlier size on a tie.
            if (Math.abs((long) size.width * size.height - screenArea)
                    < Math.abs((long) best.width * best.height - screenArea)) {
                best = size;
            }
        }
        return best;
    }
}
