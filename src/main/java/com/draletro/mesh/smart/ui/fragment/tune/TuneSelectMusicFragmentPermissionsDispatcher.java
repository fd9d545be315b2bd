/*
 * Runs the storage read permission flow for TuneSelectMusicFragment. With access it calls
 * needsPermissionByScan right away. Otherwise it shows a rationale or asks the system, and the
 * fragment routes the answer back through onRequestPermissionsResult.
 */
package com.draletro.mesh.smart.ui.fragment.tune;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class TuneSelectMusicFragmentPermissionsDispatcher {
  /**
   * Request code that ties the system answer back to this flow; other codes are ignored.
   */
  private static final int REQUEST_NEEDSPERMISSIONBYSCAN = 5;

  private static final String[] PERMISSION_NEEDSPERMISSIONBYSCAN = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

  private TuneSelectMusicFragmentPermissionsDispatcher() {
  }

  static void needsPermissionByScanWithCheck(@NonNull TuneSelectMusicFragment target) {
    FragmentActivity activity = target.getActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_NEEDSPERMISSIONBYSCAN)) {
      target.needsPermissionByScan();
    } else {
      // The rationale path hands the system prompt to the fragment, which here proceeds at once.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSIONBYSCAN)) {
        target.onShowRationaleByScan(new NeedsPermissionByScanPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_NEEDSPERMISSIONBYSCAN, REQUEST_NEEDSPERMISSIONBYSCAN);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull TuneSelectMusicFragment target,
      int requestCode, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSPERMISSIONBYSCAN:
      // Every entry of grantResults must be granted before the scan runs; a denial closes the
      // screen.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.needsPermissionByScan();
      } else {
        target.onPermissionDenied();
      }
      break;
      default:
      break;
    }
  }

  /**
   * Holds the fragment weakly so a pending request keeps no destroyed screen alive. proceed and
   * cancel do nothing once the fragment is gone.
   */
  private static final class NeedsPermissionByScanPermissionRequest implements PermissionRequest {
    private final WeakReference<TuneSelectMusicFragment> weakTarget;

    private NeedsPermissionByScanPermissionRequest(TuneSelectMusicFragment target) {
      this.weakTarget = new WeakReference<TuneSelectMusicFragment>(target);
    }

    @Override
    public void proceed() {
      TuneSelectMusicFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_NEEDSPERMISSIONBYSCAN, REQUEST_NEEDSPERMISSIONBYSCAN);
    }

    @Override
    public void cancel() {
      TuneSelectMusicFragment target = weakTarget.get();
      if (target == null) return;
      target.onPermissionDenied();
    }
  }
}
