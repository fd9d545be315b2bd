/*
 * Splash activity that waits for an 800 ms animation, then requests location and Bluetooth runtime
 * permissions through Acp. Once they are granted it creates the database and the mesh BLE object
 * through mAppContext. If Bluetooth is unsupported the activity finishes. If it is on, the
 * activity starts a mesh search for a stored share when there is one, opens MainActivity and
 * finishes. If it is off, AppStartBroadcast is registered and the system enable prompt is
 * launched; the receiver reruns gotoMain once the adapter reports STATE_ON. needsPermission and
 * the three on* methods are the entry points that AppStartPermissionsDispatcher calls for its
 * coarse-location flow.
 */
package com.draletro.mesh.smart;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;

import butterknife.ButterKnife;

import com.draletro.ble.lib.mesh.MeshMultScan;
import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.StatusBarUtil;
import com.draletro.mesh.smart.ui.base.XActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

import permissions.dispatcher.PermissionRequest;

public class AppStart extends XActivity {

    /**
     * Listens for adapter state changes while the enable-Bluetooth prompt is shown.
     */
    private class AppStartBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registers only ACTION_STATE_CHANGED, so that is the only case handled.
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra reads as 0, which is not STATE_ON, so such a broadcast is
                    // ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (state == BluetoothAdapter.STATE_ON) {
                        // Rebuilds the mesh object now that the adapter is on, then reruns
                        // gotoMain, which asks for permissions again before reaching isEnabled().
                        mAppContext.destoryMeshBle();
                        mAppContext.createMeshBle();
                        AppStart.this.gotoMain();
                    }
                    break;
            }
        }

    }

    /**
     * Holds the receiver registered while waiting for Bluetooth; finish() unregisters it if it is
     * still set.
     */
    private AppStartBroadcast mReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);
        ButterKnife.bind(this);
        StatusBarUtil.setTranslucent(this, 0);
        // the animated values are unused; only the end of the animation matters
        ValueAnimator animator = ValueAnimator.ofInt(0, 1);
        // Runs once. Android also calls onAnimationEnd after a cancel, so gotoMain runs whether
        // the animation completes or is cancelled.
        animator.setRepeatCount(0);
        animator.setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                gotoMain();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Starts a search only when MeshMultScan reports both support and enablement and the database
     * returns a share from getNewMeshShare; otherwise it does nothing. It reads appMesh, which the
     * caller assigns beforehand.
     */
    private void startLoad() {
        if (MeshMultScan.getInstance().isSupport(this)) {
            if (MeshMultScan.getInstance().isEnabled()) {
                MeshShare meshShare = mAppContext.appDb.getNewMeshShare();
                if (meshShare != null) {
                    appMesh.startSearch(meshShare);
                }
            }
        }
    }

    /**
     * From Android 12 (S), BLUETOOTH_SCAN and BLUETOOTH_CONNECT are also runtime permissions, so
     * they are requested as strings along with location and wake lock. Older versions ask only for
     * the other three. Both branches then run the same onGranted logic.
     */
    private void gotoMain() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            Acp.getInstance(AppStart.this).request(new AcpOptions.Builder()
                            .setPermissions(
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    "android.permission.BLUETOOTH_SCAN",
                                    "android.permission.BLUETOOTH_CONNECT",
                                    Manifest.permission.WAKE_LOCK
                            )
                            .build(),
                    new AcpListener() {
                        @Override
                        public void onGranted() {
                            // createDb runs before createMeshBle, and appMesh is assigned here
                            // before startLoad reads it.
                            mAppContext.createDb();
                            appMesh = mAppContext.createMeshBle();
                            // No BLE support: the splash closes without opening MainActivity.
                            if (!appMesh.isSupport()) {
                                mReceiver = null;
                                finish();
                            } else if (appMesh.isEnabled()) {
                                // A receiver left from an earlier Bluetooth-off pass is
                                // unregistered before moving on, so it cannot rerun gotoMain
                                // later.
                                if (mReceiver != null) {
                                    unregisterReceiver(mReceiver);
                                }
                                mReceiver = null;
                                startLoad();
                                startActivity(new Intent(AppStart.this, MainActivity.class));
                                finish();
                            } else {
                                // Bluetooth is off: the receiver is registered before the enable
                                // prompt is launched, so the later STATE_ON broadcast is caught.
                                mReceiver = new AppStartBroadcast();
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                                registerReceiver(mReceiver, intentFilter);
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(enableBtIntent);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            // Refusing any of the requested permissions closes the activity, with
                            // no retry.
                            finish();
                        }
                    });
        } else {
            Acp.getInstance(AppStart.this).request(new AcpOptions.Builder()
                            .setPermissions(
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.WAKE_LOCK
                            )
                            .build(),
                    new AcpListener() {
                        @Override
                        public void onGranted() {
                            // Same handling as the Android 12 branch, reached with the shorter
                            // permission list.
                            mAppContext.createDb();
                            appMesh = mAppContext.createMeshBle();
                            if (!appMesh.isSupport()) {
                                mReceiver = null;
                                finish();
                            } else if (appMesh.isEnabled()) {
                                if (mReceiver != null) {
                                    unregisterReceiver(mReceiver);
                                }
                                mReceiver = null;
                                startLoad();
                                startActivity(new Intent(AppStart.this, MainActivity.class));
                                finish();
                            } else {
                                mReceiver = new AppStartBroadcast();
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                                registerReceiver(mReceiver, intentFilter);
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(enableBtIntent);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            finish();
                        }
                    });
        }
    }

    @Override
    public void finish() {
        // Clearing the field after unregistering stops a second finish() from unregistering again,
        // which would throw IllegalArgumentException.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.finish();
    }

    /**
     * Runs once the dispatcher reports coarse location as granted. From KitKat it also checks the
     * fine-location app-op before setting up the database and mesh object. It then branches like
     * onGranted, except that with Bluetooth on it goes on to gotoMain instead of opening
     * MainActivity directly.
     */
    void needsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            // Outside a binder transaction, getCallingUid returns this app's own uid, so the check
            // applies to this package.
            int mode = appOps.checkOpNoThrow("android:fine_location", Binder.getCallingUid(), getPackageName());
            // ignored, errored and foreground-only modes count as denied
            if (mode != AppOpsManager.MODE_IGNORED && mode != AppOpsManager.MODE_ERRORED
                    && mode != AppOpsManager.MODE_FOREGROUND) {
                mAppContext.createDb();
                appMesh = mAppContext.createMeshBle();
                if (!appMesh.isSupport()) {
                    mReceiver = null;
                    finish();
                } else if (appMesh.isEnabled()) {
                    mReceiver = null;
                    gotoMain();
                } else {
                    mReceiver = new AppStartBroadcast();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    registerReceiver(mReceiver, intentFilter);
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(enableBtIntent);
                }
            } else {
                // The app-op check failed: show a toast and close.
                showShortToast(R.string.no_permission);
                finish();
            }
        } else {
            // Before KitKat there is no app-op check, so setup proceeds directly.
            mAppContext.createDb();
            appMesh = mAppContext.createMeshBle();
            if (!appMesh.isSupport()) {
                mReceiver = null;
                finish();
            } else if (appMesh.isEnabled()) {
                mReceiver = null;
                gotoMain();
            } else {
                mReceiver = new AppStartBroadcast();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(mReceiver, intentFilter);
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(enableBtIntent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which routes request code 0 to needsPermission or to
        // one of the denial handlers.
        AppStartPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void onShowRationalocation(PermissionRequest request) {
        // No rationale is shown; the system permission dialog is requested straight away.
        request.proceed();
    }

    /**
     * Denied but may be asked again: show a toast and close.
     */
    void onPermissionDeniedLocation() {
        showShortToast(R.string.no_permission);
        finish();
    }

    /**
     * Permanently denied: show a different toast and close.
     */
    void onNeverAskAgainLocation() {
        showShortToast(R.string.no_permission_always);
        finish();
    }
}
