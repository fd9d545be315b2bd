/*
 * Routes the CAMERA permission flow for QrScanFragment. needsPermissionWithCheck calls
 * needsPermission at once if the permission is already held. Otherwise it either passes a request
 * object to onShowRationale or asks the system directly with request code 1.
 * onRequestPermissionsResult acts only on that code: it calls needsPermission on a grant,
 * onNeverAskAgain when the system would no longer show a rationale, and onPermissionDenied
 * otherwise.
 */
package com.draletro.mesh.smart.ui.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class QrScanFragmentPermissionsDispatcher {
    private static final int REQUEST_NEEDSPERMISSION = 1;

    private static final String[] PERMISSION_NEEDSPERMISSION = new String[]{"android.permission.CAMERA"};

    /**
     * No instances are made; all entry points are static.
     */
    private QrScanFragmentPermissionsDispatcher() {
    }

    static void needsPermissionWithCheck(QrScanFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDSPERMISSION)) {
            target.needsPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
                target.onShowRationale(new NeedsPermissionPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
            }
        }
    }

    static void onRequestPermissionsResult(QrScanFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDSPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsPermission();
                } else {
                    // After a denial, if no rationale would be shown, the user has chosen not to
                    // be asked again, so the fragment gets the never-ask path.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
                        target.onNeverAskAgain();
                    } else {
                        target.onPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lets the fragment resume the request with proceed or give it up with cancel. It holds the
     * fragment weakly so that a pending request does not keep the fragment alive, and both methods
     * do nothing once the fragment has been collected.
     */
    private static final class NeedsPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<QrScanFragment> weakTarget;

        private NeedsPermissionPermissionRequest(QrScanFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            QrScanFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
        }

        @Override
        public void cancel() {
            QrScanFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.onPermissionDenied();
        }
    }
}
