/*
 * Manages the coarse-location runtime permission for AppStart. needsPermissionWithCheck calls
 * needsPermission at once if the permission is held; otherwise it calls the rationale hook or asks
 * the system directly. onRequestPermissionsResult routes the answer for request code 0 to
 * needsPermission, to onPermissionDeniedLocation, or to onNeverAskAgainLocation when no rationale
 * would be shown again.
 */
package com.draletro.mesh.smart;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AppStartPermissionsDispatcher {
    private static final int REQUEST_NEEDSPERMISSION = 0;

    /**
     * Only coarse location is requested here; fine location is checked separately through the
     * app-op in AppStart.needsPermission.
     */
    private static final String[] PERMISSION_NEEDSPERMISSION = {"android.permission.ACCESS_COARSE_LOCATION"};

    private AppStartPermissionsDispatcher() {
    }

    static void needsPermissionWithCheck(AppStart target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
            target.needsPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
                target.onShowRationalocation(new NeedsPermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
            }
        }
    }

    static void onRequestPermissionsResult(AppStart target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDSPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsPermission();
                } else {
                    // After a denial, a false rationale result means the system will not prompt
                    // again, so the permanent-denial handler runs.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
                        target.onNeverAskAgainLocation();
                    } else {
                        target.onPermissionDeniedLocation();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class NeedsPermissionPermissionRequest implements PermissionRequest {
        /**
         * A weak reference, so a pending request does not keep a finished activity alive; proceed
         * and cancel do nothing once it has been collected.
         */
        private final WeakReference<AppStart> weakTarget;

        private NeedsPermissionPermissionRequest(AppStart target) {
            this.weakTarget = new WeakReference<AppStart>(target);
        }

        @Override
        public void proceed() {
            AppStart target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
        }

        @Override
        public void cancel() {
            AppStart target = weakTarget.get();
            if (target == null) return;
            target.onPermissionDeniedLocation();
        }
    }
}
