/*
 * Runs the camera screen for scanning a QR code. initView keeps the screen on, registers the
 * fragment as the preview surface's callback and asks the permissions dispatcher for the camera.
 * Once the permission is granted, needsPermission checks the camera app-op and either closes the
 * activity or calls initCamera, which starts the scan-line animation and creates the
 * CameraManager. The camera driver opens only once both the manager exists and the surface has
 * been created, whichever happens last. initCrop then maps the on-screen crop frame into camera
 * coordinates. surfaceDestroyed closes the driver, and onDestroyView shuts down the inactivity
 * timer and unregisters the surface callback.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.utils.LeLogUtils;
import com.draletro.zxing.camera.CameraManager;
import com.draletro.zxing.utils.BeepManager;
import com.draletro.zxing.utils.CaptureActivityHandler;
import com.draletro.zxing.utils.InactivityTimer;

import java.io.IOException;
import java.lang.reflect.Field;

import permissions.dispatcher.PermissionRequest;

public class QrScanFragment extends SingleBackFragment implements View.OnClickListener, SurfaceHolder.Callback {


    SurfaceView fragmentQrscanPreview;
    ImageView fragmentQrscanMaskTop;
    ImageView fragmentQrscanScanLine;
    RelativeLayout fragmentQrscanCropView;
    ImageView fragmentQrscanMaskBottom;
    RelativeLayout fragmentQrscanContainer;
    ImageView fragmentQrscanFlash;
    private BeepManager beepManager;
    private CaptureActivityHandler handler;
    private Rect mCropRect = null;


    private boolean isHasSurface = false;
    private InactivityTimer inactivityTimer;
    private CameraManager cameraManager;
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private ImageView mFlash;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_scan;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called and the intent_image menu is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        // The callback is registered before the permission check, so surfaceCreated sets
        // isHasSurface even while the camera manager does not yet exist; initCamera() later opens
        // the driver when it finds that flag already true.
        fragmentQrscanPreview.getHolder().addCallback(this);
        scanCropView = fragmentQrscanCropView;
        scanContainer = fragmentQrscanContainer;

        // Calls needsPermission directly when CAMERA is already granted, and otherwise requests
        // it; the result comes back through onRequestPermissionsResult.
        QrScanFragmentPermissionsDispatcher.needsPermissionWithCheck(this);
    }

    @Override
    public void onClick(View v) {


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can call needsPermission, onPermissionDenied or
        // onNeverAskAgain.
        QrScanFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.intent_image, menu);
    }

    /**
     * Handle onOptionsItemSelected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Returning true marks the item as handled, so the superclass is not consulted for it.
            case R.id.menu_intent_image:

                return true;
            default:
        }


        return super.onOptionsItemSelected(item);

    }


    /**
     * Runs once the runtime CAMERA permission is held. Below Android M the app-op check is skipped
     * and access is assumed. From M on, the camera app-op for the calling uid must be
     * MODE_ALLOWED; otherwise a toast is shown and the host activity closes before any camera
     * setup.
     */
    void needsPermission() {

        boolean hasPermission;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            hasPermission = true;
        } else {
            AppOpsManager appOpsManager = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);


            int checkOp = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_CAMERA, Binder.getCallingUid(), getContext().getPackageName());
            hasPermission = checkOp == AppOpsManager.MODE_ALLOWED;
        }
        if (!hasPermission) {

            if (!hasPermission) {
                mBaseActivity.showShortToast(R.string.no_permission);
                mBaseActivity.finish();
                return;
            }
        }

        initCamera();
    }


    /**
     * No rationale is shown; the request object immediately asks for the permission again through
     * the dispatcher.
     */
    void onShowRationale(final PermissionRequest request) {
        request.proceed();
    }

    /**
     * Called when the user denies the permission.
     */
    void onPermissionDenied() {
        mBaseActivity.showShortToast(R.string.no_permission);
        mBaseActivity.finish();
    }


    /**
     * Same outcome as a denial: a toast is shown and the activity closes.
     */
    void onNeverAskAgain() {
        mBaseActivity.showShortToast(R.string.no_permission);
        mBaseActivity.finish();
    }

    /**
     * Opens the camera driver on the given surface and then computes the crop rectangle. It
     * returns early while the manager does not exist yet, because initCamera() retries once the
     * manager is created. A null holder throws IllegalStateException, and an already open camera
     * is left alone. Open failures are only logged, and then mCropRect stays unset.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (cameraManager == null) {
            return;
        }
        if (surfaceHolder == null) throw new IllegalStateException("No SurfaceHolder provided");
        if (cameraManager.isOpen()) {
            LeLogUtils.w("initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);

            initCrop();
        } catch (IOException ioe) {
            LeLogUtils.w("Unexpected error initializing camera-->" + ioe);
        } catch (RuntimeException e) {
            LeLogUtils.w("Unexpected error initializing camera-->" + e);

        }


    }

    /**
     * Reads the status bar height resource id by reflection from the internal dimen class and
     * resolves it to pixels. Any failure yields 0, so the crop top is then not shifted.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void initCrop() {
        // The resolution's x and y are swapped, treating the camera frame as portrait: the width
        // comes from y and the height from x.
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;
        /** 获取布局中扫描框的位置信息 */
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);
        // Each coordinate is scaled from container pixels to camera pixels with integer division.
        // For a 1080-wide container, a 720-wide camera frame and a crop frame at left 180 with
        // width 720, x = 180*720/1080 = 120 and width = 480.
        int cropLeft = location[0];
        int statusBarHeight = getStatusBarHeight();
        // getLocationInWindow counts from the window top, so the status bar height is subtracted.
        int cropTop = location[1] - statusBarHeight;
        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();
        /** 获取布局容器的宽高 */
        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();
        /** 计算最终截取的矩形的左上角顶点x坐标 */
        int x = cropLeft * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的左上角顶点y坐标 */
        int y = cropTop * cameraHeight / containerHeight;
        /** 计算最终截取的矩形的宽度 */
        int width = cropWidth * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的高度 */
        int height = cropHeight * cameraHeight / containerHeight;
        /** 生成最终的截取的矩形 */
        mCropRect = new Rect(x, y, width + x, height + y);

    }


    private void initCamera() {
        // Created here and shut down in onDestroyView.
        inactivityTimer = new InactivityTimer(mBaseActivity);


        /** 扫描横线动画 */
        TranslateAnimation mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0.9f);
        // The scan line slides from the top of its parent down to 90% of the parent's height over
        // 2.5 seconds, and then restarts without end.
        mAnimation.setDuration(2500);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.RESTART);
        fragmentQrscanScanLine.startAnimation(mAnimation);

        // If the surface already exists, the driver opens now; otherwise surfaceCreated opens it
        // once the surface is ready.
        cameraManager = new CameraManager(getContext());
        if (isHasSurface) {
            initCamera(fragmentQrscanPreview.getHolder());
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            LeLogUtils.e("*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag is set even for a null holder; initCamera then throws IllegalStateException
        // unless the manager is still null.
        isHasSurface = true;
        initCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag keeps initCamera() from opening the driver on a surface that no longer
        // exists.
        isHasSurface = false;
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        // Unregistering stops later surface callbacks from reaching a fragment whose view is gone.
        if (fragmentQrscanPreview != null) {
            fragmentQrscanPreview.getHolder().removeCallback(this);
        }
    }
}
