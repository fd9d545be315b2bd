/*
 * Shows an in-app upgrade screen that downloads a new APK and reports its progress. initView reads
 * the UpgradeBean from the arguments, styles the toolbar and asks the permissions dispatcher for
 * storage access. Once access is granted, a download task writes to a file in the cache directory,
 * and the downCallback inner class updates the circle and label, sets isUpdating and hands the
 * finished file to InstallUtil. While isUpdating is true, pressing back asks for confirmation
 * before it cancels the task and closes the activity. A permission denial or a download failure
 * shows a toast and finishes the host activity.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.draletro.mesh.smart.AppConfig;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.CenterAlignImageSpan;
import com.draletro.mesh.smart.bean.FileDownloadCallback;
import com.draletro.mesh.smart.bean.FileDownloadTask;
import com.draletro.mesh.smart.bean.UpgradeBean;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.StatusBarUtil;
import com.draletro.mesh.smart.ui.widgets.ProgressCircle;
import com.draletro.mesh.smart.utils.DialogHelp;
import com.draletro.mesh.smart.utils.InstallUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import permissions.dispatcher.PermissionRequest;

/**
 * 类说明 升级界面
 */
public class UpdateFragment extends SingleBackFragment{

    /**
     * These two fields are filled by the generated view binder in the same package, so they cannot
     * be private.
     */
    ProgressCircle mProgressCircle;
    TextView tvProgress;
    private OkHttpClient okHttpClient;
    /**
     * This is created only after permission is granted, and onBackPressed cancels it. isUpdating
     * is set only by this task's own start callback, so the task exists whenever the confirmation
     * dialog can appear.
     */
    private FileDownloadTask task;
    /** 升级信息类 */
    private UpgradeBean upgradeBean;

    public final static String UPDATE_TAG = "update_tag";
    /**
     * This becomes true when the download starts and false on failure or a confirmed cancel. Back
     * press uses it to choose between the confirmation dialog and a normal exit.
     */
    private boolean isUpdating = false;

    void needsPermissionByUpdateFragment() {
        // 通过 AppOps 检查定位操作是否被允许 (4.4 以下视为未授权)
        boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && ((AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE))
                .checkOpNoThrow(AppOpsManager.OPSTR_FINE_LOCATION, Binder.getCallingUid(),
                        getContext().getPackageName()) == AppOpsManager.MODE_ALLOWED;
        if (!granted){
            mBaseActivity.showShortToast(R.string.no_permission);
            mBaseActivity.finish();
            return;
        }

        // Both static AppConfig paths are overwritten so that they point into this app's cache
        // directory, as cacheDir plus separator plus "temp.apk". InstallUtil later reads the same
        // path in onDone.
        AppConfig.FILE_SAVEPATH = getContext().getCacheDir().getPath() + File.separator;
        AppConfig.INSTALL_APK_PATH = AppConfig.FILE_SAVEPATH + "temp.apk";
        // upgradeBean is set at this point because initView returns before the permission check
        // when it is missing.
        task = new FileDownloadTask(okHttpClient, upgradeBean.getUrl(), new File(AppConfig.INSTALL_APK_PATH), new downCallback());
        task.execute();
    }

    /**
     * The rationale step shows nothing: the request proceeds at once, which asks the system for
     * the permission again.
     */
    void onShowRationaleByUpdateFragment(PermissionRequest request) {
        request.proceed();
    }

    /**
     * This is reached when the user denies but may still be asked again. Like the never-ask-again
     * handler below, it ends the screen with a toast, because the update cannot go ahead without
     * access.
     */
    void onPermissionDeniedByUpdateFragment() {
        mBaseActivity.showShortToast(R.string.no_permission);
        mBaseActivity.finish();
    }

    void onNeverAskAgainByUpdateFragment() {
        mBaseActivity.showShortToast(R.string.no_permission);
        mBaseActivity.finish();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // The arguments must carry a serializable UpgradeBean under UPDATE_TAG. Without it the
        // activity is closed before any network client is made or any permission is requested.
        if ((upgradeBean =
                (UpgradeBean)getArguments().getSerializable(UPDATE_TAG)) == null){
            getActivity().finish();
            return;
        }

        okHttpClient = new OkHttpClient();

        // Toolbar styling applies only when tagActivity is set, but the status bar colour is set
        // in either case.
        if (tagActivity != null){
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
            tagActivity.tvTitle.setText(R.string.title_update);
            tagActivity.tvTitle.setSupportGradient(true);
        }
        StatusBarUtil.setColor(getActivity(), Color.WHITE, 105);

        // This must come last, because the granted path uses the okHttpClient and upgradeBean that
        // are set above.
        UpdateFragmentPermissionsDispatcher.needsPermissionByUpdateFragmentWithCheck(this);
    }

    private Request buildRequest(String url, HashMap<String, Object> parmMap){
        Request request;
        if (parmMap != null && !parmMap.isEmpty() ){
            FormEncodingBuilder fb = new FormEncodingBuilder();
            for (Map.Entry<String, Object> entry : parmMap.entrySet()){
                fb.add(entry.getKey(), entry.getValue().toString());
            }
            RequestBody requestBody = fb.build();
            request = new Request.Builder().url(url).post(requestBody).build();
        } else {
            request = new Request.Builder().url(url).build();
        }
        return request;
    }


    private void installApk(){
        File apkfile = new File(AppConfig.INSTALL_APK_PATH);
        if (! apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);

        // 用于判断 7.0 以上使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //版本在7.0以上是不能直接通过uri访问的
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3 共享的文件
            Uri apkUri = FileProvider.getUriForFile(getContext(), "com.draletro.mesh.smart.fileprovider", apkfile);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        }
        startActivity(i);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_update;
    }

    @Override
    public void onBackPressed() {
        if (isUpdating){
            // The format puts a leading space in front of the message so that index 0 exists for
            // the icon. The ImageSpan over range 0 to 1 then draws the warning icon in place of
            // that space. For example, a message "Stop?" becomes " Stop?" with the icon first.
            String msg = String.format(Locale.getDefault(), " %1s", getString(R.string.message_giveup_update));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_warning);
            // An ImageSpan sizes itself from the drawable's bounds, so the bounds are set to the
            // drawable's natural size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            SpannableString spanString = new SpannableString(msg);
            ImageSpan imgSpan = new CenterAlignImageSpan(drawable);
            spanString.setSpan(imgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            DialogHelp.getMessageDialog(getContext(), spanString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button cancels the download and closes the screen, while
                    // any other button leaves the download running.
                    if (which == DialogInterface.BUTTON_POSITIVE){
                        isUpdating = false;
                        task.cancel(true);
                        mBaseActivity.finish();
                    }
                }
            }).create().show();
        } else {
            super.onBackPressed();
        }
    }

    /***
     * 下载回调
     */
    private class downCallback extends FileDownloadCallback {

        /**
         * FileDownloadTask calls these methods, and they keep isUpdating and the progress views in
         * step with the download.
         */
        @Override
        public void onStart() {
            super.onStart();
            isUpdating = true;
        }

        @Override
        public void onProgress(int percent, long currentBytes) {
            super.onProgress(percent, currentBytes);
            // The views may already be unbound when a progress update arrives. Both views are
            // bound together, so checking one is enough. A percent of 42 shows "42%".
            if (mProgressCircle != null){
                mProgressCircle.setProgress(percent);
                tvProgress.setText(String.format(Locale.getDefault(), "%d%%", percent));
            }
        }

        @Override
        public void onFailure() {
            super.onFailure();
            // isUpdating is cleared so that a later back press does not try to confirm a download
            // that has already stopped.
            isUpdating = false;
            mBaseActivity.showShortToast(R.string.error_unknown);
            mBaseActivity.finish();
        }

        @Override
        public void onDone() {
            super.onDone();
            // Installation uses the AppConfig path that was fixed just before the download began.
            InstallUtil.installApk(getActivity(), AppConfig.INSTALL_APK_PATH);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded so that the dispatcher can route its own request code to the
        // grant, deny or never-ask-again handler.
        UpdateFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
