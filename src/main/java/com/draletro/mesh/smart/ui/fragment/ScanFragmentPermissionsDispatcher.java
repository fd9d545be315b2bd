/*
 * Routes ScanFragment's scan request through a runtime check of coarse location permission. If it
 * is granted, needsPermission runs at once; if not, the rationale callback or the system request
 * dialog follows. onRequestPermissionsResult then maps the answer for this request code to
 * needsPermission, onNeverAskAgain or onPermissionDenied.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ScanFragmentPermissionsDispatcher {
  /**
   * onRequestPermissionsResult uses the same code to recognise the answer; any other code is
   * ignored.
   */
  private static final int REQUEST_NEEDSPERMISSION = 4;

  private static final String[] PERMISSION_NEEDSPERMISSION = new String[] {"android.permission.ACCESS_COARSE_LOCATION"};

  private ScanFragmentPermissionsDispatcher() {
  }

  static void needsPermissionWithCheck(ScanFragment target) {
    FragmentActivity targetActivity = target.getActivity();
    String[] targetArgs = PERMISSION_NEEDSPERMISSION;
    if (PermissionUtils.hasSelfPermissions(targetActivity, targetArgs)) {
      target.needsPermission();
    } else {
      boolean shouldshow = PermissionUtils.shouldShowRequestPermissionRationale(target, targetArgs);
      if (shouldshow) {
        target.onShowRationale(new NeedsPermissionPermissionRequest(target));
      } else {
        target.requestPermissions(targetArgs, REQUEST_NEEDSPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(ScanFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.needsPermission();
      } else {
        // A denial with no rationale left to show means the user chose not to be asked again.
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
   * Holds the fragment weakly, so a pending rationale does not keep it alive; once the fragment
   * has been collected, proceed and cancel do nothing.
   */
  private static final class NeedsPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<ScanFragment> weakTarget;

    private NeedsPermissionPermissionRequest(ScanFragment target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      ScanFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
    }

    @Override
    public void cancel() {
      ScanFragment target = weakTarget.get();
      if (target == null) return;
      target.onPermissionDenied();
    }
  }
}
