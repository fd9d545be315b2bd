/*
 * Gates two actions of MusicRhythmFragment behind runtime permissions: a scan that needs external
 * storage read access, and a record action that needs audio recording. Each WithCheck method runs
 * the action at once when the permission is already held. Otherwise it either hands the fragment a
 * PermissionRequest so the fragment can show its rationale first, or asks the system directly
 * under that action's request code. The fragment must forward its permission callback to
 * onRequestPermissionsResult, which maps the code back to the action. The rationale request
 * objects reissue the same system request when the fragment calls proceed.
 */
package com.draletro.mesh.smart.ui.fragment.rhythm;

import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 权限请求
 */
final class MusicRhythmFragmentPermissionsDispatcher {

    /**
     * Request codes 2 and 3 must stay distinct, since onRequestPermissionsResult uses them alone
     * to decide which action to resume.
     */
    private static final int REQUEST_NEEDSPERMISSIONBYSCAN = 2;

    private static final String[] PERMISSION_NEEDSPERMISSIONBYSCAN = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

    private static final int REQUEST_NEEDSPERMISSIONBYRECORD = 3;

    private static final String[] PERMISSION_NEEDSPERMISSIONBYRECORD = new String[]{"android.permission.RECORD_AUDIO"};

    private MusicRhythmFragmentPermissionsDispatcher() {
    }

    /**
     * 自动查找亮乐音乐权限
     *
     * @param target 目标fragment
     */
    static void needsPermissionByScanWithCheck(MusicRhythmFragment target) {
        FragmentActivity activity = target.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_NEEDSPERMISSIONBYSCAN)) {
            target.needsPermissionByScan();
        } else {
            // In the rationale branch no system request is sent here; it happens only if the
            // fragment later calls proceed on the object it receives.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSIONBYSCAN)) {
                target.onShowRationaleByScan(new NeedsPermissionByScanPermissionRequest(target));
            } else {
                // The answer arrives asynchronously through the fragment's permission callback,
                // which must pass it to onRequestPermissionsResult below.
                target.requestPermissions(PERMISSION_NEEDSPERMISSIONBYSCAN, REQUEST_NEEDSPERMISSIONBYSCAN);
            }
        }
    }

    /**
     * 对外请求权限方法
     *
     * @param target 目标fragment
     */
    static void needsPermissionByRecordWithCheck(MusicRhythmFragment target) {
        FragmentActivity activity = target.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_NEEDSPERMISSIONBYRECORD)) {
            target.needsPermissionByRecord();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSIONBYRECORD)) {
                target.onShowRationaleByRecord(new NeedsPermissionByRecordPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_NEEDSPERMISSIONBYRECORD, REQUEST_NEEDSPERMISSIONBYRECORD);
            }
        }
    }


    /**
     * 权限请求回调
     *
     * @param target       目标fragment
     * @param requestCode  请求码
     * @param grantResults 执行结果
     */
    static void onRequestPermissionsResult(MusicRhythmFragment target, int requestCode,
                                           int[] grantResults) {
        // Any code other than the two above is ignored. When verifyPermissions rejects the
        // results, the action is simply not run, and the fragment gets no denial callback.
        switch (requestCode) {
            case REQUEST_NEEDSPERMISSIONBYSCAN:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsPermissionByScan();
                }
                break;
            case REQUEST_NEEDSPERMISSIONBYRECORD:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsPermissionByRecord();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 音乐亮乐,权限记录请求
     */
    private static final class NeedsPermissionByRecordPermissionRequest implements PermissionRequest {

        /**
         * Holding the fragment weakly means a pending rationale does not keep the fragment
         * reachable after it is gone.
         */
        private final WeakReference<MusicRhythmFragment> weakTarget;

        private NeedsPermissionByRecordPermissionRequest(MusicRhythmFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MusicRhythmFragment target = weakTarget.get();
            // If the fragment has been collected, proceed does nothing and no request is sent.
            if (target == null) {
                return;
            }
            target.requestPermissions(PERMISSION_NEEDSPERMISSIONBYRECORD, REQUEST_NEEDSPERMISSIONBYRECORD);
        }

        /**
         * Declining the rationale leaves the action un-run and triggers no other callback.
         */
        @Override
        public void cancel() {
        }
    }

    /**
     * 音乐亮乐,权限扫描请求
     */
    private static final class NeedsPermissionByScanPermissionRequest implements PermissionRequest {

        private final WeakReference<MusicRhythmFragment> weakTarget;

        private NeedsPermissionByScanPermissionRequest(MusicRhythmFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            // The same weak lookup as the record request. If the fragment is gone, the storage
            // request is dropped.
            MusicRhythmFragment target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(PERMISSION_NEEDSPERMISSIONBYSCAN, REQUEST_NEEDSPERMISSIONBYSCAN);
        }

        @Override
        public void cancel() {
        }
    }
}
