/*
 * Handles MainActivity's request for the coarse location permission. The check method either calls
 * the activity's needsPermission right away, gives it a rationale request, or asks the system. The
 * result callback turns the system's answer into a call to needsPermission, onPermissionDenied or
 * onNeverAskAgain. Both paths use request code 7, so the activity must pass its
 * onRequestPermissionsResult here for the flow to finish.
 */
package com.draletro.mesh.smart.ui;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {

    private static final int REQUEST_NEEDSPERMISSION = 7;

    private static final String[] PERMISSION_NEEDSPERMISSION = new String[] {"android.permission.ACCESS_COARSE_LOCATION"};

    private MainActivityPermissionsDispatcher() {
    }

    /**
     * A rationale is offered only when the permission is missing and the platform reports that the
     * user declined before; otherwise the system dialog is shown directly.
     */
    static void needsPermissionWithCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
            target.needsPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
                target.onShowRationale(new NeedsPermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(
                        target,
                        PERMISSION_NEEDSPERMISSION,
                        REQUEST_NEEDSPERMISSION);
            }
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDSPERMISSION:
                // When the permission is not granted, a rationale that can still be shown means a
                // plain denial; otherwise the user has blocked further prompts.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsPermission();
                } else {
                    if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
                        target.onPermissionDenied();
                    } else {
                        target.onNeverAskAgain();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class NeedsPermissionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale prompt does not keep the activity alive; once the
         * activity is collected, proceed and cancel do nothing.
         */
        private final WeakReference<MainActivity> weakTarget;

        private NeedsPermissionPermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference<MainActivity>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(
                    target,
                    PERMISSION_NEEDSPERMISSION,
                    REQUEST_NEEDSPERMISSION);
        }

        @Override
        public void cancel() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            target.onPermissionDenied();
        }
    }
}
