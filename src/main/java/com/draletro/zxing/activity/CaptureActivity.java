/*
 * Runs a camera QR scan and turns a share code into a stored region. The camera opens only once
 * the preview surface exists and the camera permission is held: onResume, surfaceCreated and the
 * permission result each try initCamera, which does nothing while either is missing or the camera
 * is already open. The CaptureActivityHandler made there delivers decodes to handleDecode; onPause
 * stops it and closes the camera, and the next onResume opens them again. The hasSurface flag, set
 * and cleared by the surface callbacks, decides whether onResume opens at once or waits for the
 * surface.
 */
package com.draletro.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.draletro.mesh.smart.AppContext;
import com.draletro.mesh.smart.AppDb;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshQrCode;
import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.utils.LeLogUtils;
import com.draletro.utils.ToastUtils;
import com.draletro.zxing.camera.CameraManager;
import com.draletro.zxing.utils.BeepManager;
import com.draletro.zxing.utils.CaptureActivityHandler;
import com.draletro.zxing.utils.InactivityTimer;
import com.google.zxing.Result;

import java.io.IOException;

/**
 * Scans a region QR code with the camera. A code made by the share page is imported: the region,
 * its group and scene names go into AppDb unless a region of that mesh name is already there.
 * The text then goes back to the starter as {@link #RESULT_TEXT} with RESULT_OK. Other codes
 * are refused and scanning goes on.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Extra key under which the scanned text is returned.
     */
    public static final String RESULT_TEXT = "result";

    private static final int REQUEST_CAMERA = 1;
    /** Source of a region imported from a QR code, see MeshShare. */
    private static final int FROM_QR_CODE = 1;

    private SurfaceView preview;
    private CameraManager cameraManager;
    private CaptureActivityHandler handler;
    private BeepManager beepManager;
    private InactivityTimer inactivityTimer;
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fragment_qr_scan);
        preview = (SurfaceView) findViewById(R.id.fragment_qrscan_preview);

        // The scan line slides from the top of its parent down by 90% of the parent's height every
        // 2.5 s, without end.
        TranslateAnimation scan = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0.9f);
        scan.setDuration(2500);
        scan.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.fragment_qrscan_scan_line).startAnimation(scan);

        cameraManager = new CameraManager(this);
        beepManager = new BeepManager(this);
        inactivityTimer = new InactivityTimer(this);

        // Below Android 6 hasCameraPermission is always true, so the request is only made where
        // runtime permissions exist; the answer arrives in onRequestPermissionsResult.
        if (!hasCameraPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the surface survived the pause the camera can open now; otherwise surfaceCreated
        // will open it.
        if (hasSurface) {
            initCamera(preview.getHolder());
        } else {
            preview.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The handler is stopped and cleared before closeDriver releases the camera, and the next
        // initCamera makes a new one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();
        // Without a surface the callback added in onResume is still registered and is removed
        // here, so it is added only once per resume.
        if (!hasSurface) {
            preview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty result array, as from a cancelled request, counts as refusal and closes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // If the surface is not there yet, surfaceCreated opens the camera later.
            if (hasSurface) {
                initCamera(preview.getHolder());
            }
        } else {
            ToastUtils.showShortToast(this, getString(R.string.no_permission));
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag makes a repeated surfaceCreated open the camera only once.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Called by the handler with the first code found.
     */
    public void handleDecode(Result result) {
        // Every decoded code refreshes the inactivity timer and beeps before its text is checked.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        String text = result.getText();
        LeLogUtils.i("qr scan:" + text);
        // Any decodable share code finishes with RESULT_OK, including one whose region already
        // exists.
        if (importRegion(text)) {
            Intent data = new Intent();
            data.putExtra(RESULT_TEXT, text);
            setResult(RESULT_OK, data);
            finish();
        } else {
            ToastUtils.showShortToast(this, getString(R.string.error_unknown));
            // handler is null after onPause, and then scanning is not restarted.
            if (handler != null) {
                handler.restartPreviewAndDecode();
            }
        }
    }

    private boolean hasCameraPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void initCamera(SurfaceHolder holder) {
        // Without permission, or with the camera already open, nothing happens, so all three
        // callers may call at any time.
        if (!hasCameraPermission() || cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(holder);
            handler = new CaptureActivityHandler(this, cameraManager);
        } catch (IOException | RuntimeException e) {
            LeLogUtils.w("open camera failed:" + e);
            ToastUtils.showShortToast(this, getString(R.string.no_permission));
            finish();
        }
    }

    /**
     * Stores the region of a share QR code. False when the text is not one.
     */
    private boolean importRegion(String text) {
        MeshQrCode qrCode = new MeshQrCode();
        // decode returns false for text that is not a share code, and handleDecode then keeps
        // scanning.
        if (!qrCode.decode(text)) {
            return false;
        }
        // The user name is the mesh name and the key for the region, its groups and its scenes.
        String userName = new String(qrCode.getUserName());
        AppDb appDb = ((AppContext) getApplication()).appDb;
        // An existing region of this mesh name is left as it is, with nothing overwritten.
        if (appDb.getMeshShare(userName) == null) {
            MeshShare share = new MeshShare(userName, new String(qrCode.getPassword()));
            if (qrCode.getName() != null) {
                share.setName(new String(qrCode.getName()));
            }
            share.setGrade(qrCode.getGrade());
            share.setFrom(FROM_QR_CODE);
            appDb.saveMeshShare(share);
            // Groups and scenes are saved only when none are stored for this mesh name, so nothing
            // is added twice.
            if (appDb.getGroups(userName).isEmpty()) {
                appDb.saveGroups(qrCode.getGroupList());
            }
            if (appDb.getScenes(userName).isEmpty()) {
                appDb.saveScenes(qrCode.getSceneList());
            }
        }
        return true;
    }
}
