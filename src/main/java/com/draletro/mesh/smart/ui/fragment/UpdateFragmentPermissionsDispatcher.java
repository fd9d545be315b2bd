/*
 * Routes UpdateFragment's storage permission check. needsPermissionByUpdateFragmentWithCheck
 * either runs the update directly, passes a rationale request to the fragment, or asks the system.
 * onRequestPermissionsResult then maps the answer for request code 6 to the fragment's grant,
 * never-ask-again or denied handler.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UpdateFragmentPermissionsDispatcher {
  private static final int REQUEST_NEEDSPERMISSIONBYUPDATEFRAGMENT = 6;

  private static final String[] PERMISSION_NEEDSPERMISSIONBYUPDATEFRAGMENT = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private UpdateFragmentPermissionsDispatcher() {
  }

  static void needsPermissionByUpdateFragmentWithCheck(UpdateFragment target) {
    FragmentActivity activity = target.getActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_NEEDSPERMISSIONBYUPDATEFRAGMENT)) {
      target.needsPermissionByUpdateFragment();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSIONBYUPDATEFRAGMENT)) {
      target.onShowRationaleByUpdateFragment(new NeedsPermissionByUpdateFragmentPermissionRequest(target));
    } else {
      target.requestPermissions(PERMISSION_NEEDSPERMISSIONBYUPDATEFRAGMENT, REQUEST_NEEDSPERMISSIONBYUPDATEFRAGMENT);
    }
  }

  static void onRequestPermissionsResult(UpdateFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSPERMISSIONBYUPDATEFRAGMENT:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.needsPermissionByUpdateFragment();
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSIONBYUPDATEFRAGMENT)) {
        target.onNeverAskAgainByUpdateFragment();
      } else {
        target.onPermissionDeniedByUpdateFragment();
      }
      break;
      // Other request codes belong to other requests, so they are ignored here.
      default:
      break;
    }
  }

  private static final class NeedsPermissionByUpdateFragmentPermissionRequest implements PermissionRequest {
    /**
     * A weak reference keeps a pending rationale request from holding a destroyed fragment in
     * memory. If the fragment is gone, both proceed and cancel do nothing.
     */
    private final WeakReference<UpdateFragment> weakTarget;

    private NeedsPermissionByUpdateFragmentPermissionRequest(UpdateFragment target) {
      this.weakTarget = new WeakReference<UpdateFragment>(target);
    }

    @Override
    public void proceed() {
      UpdateFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_NEEDSPERMISSIONBYUPDATEFRAGMENT, REQUEST_NEEDSPERMISSIONBYUPDATEFRAGMENT);
    }

    @Override
    public void cancel() {
      UpdateFragment target = weakTarget.get();
      if (target == null) return;
      target.onPermissionDeniedByUpdateFragment();
    }
  }
}
