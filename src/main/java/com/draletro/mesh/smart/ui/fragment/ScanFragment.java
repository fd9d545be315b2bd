/*
 * Runs the add-new-device screen. A toggle button starts a timed mesh scan through meshBle, found
 * devices arrive as EventBus events and fill a list under a banner header, and the complete menu
 * item writes the selected devices into the mesh and into appDb. Starting a scan goes through
 * ScanFragmentPermissionsDispatcher, which calls needsPermission once location access is granted;
 * that method starts the scan, registers for events and schedules stopScan after scanTimes.
 * Leaving, by back press or after adding, stops the scan, unregisters from EventBus and restarts
 * the general search with meshShare.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.circleindicator.CircleIndicator;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterScan;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.CenterAlignImageSpan;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.mesh.smart.bean.event.EventCommon;
import com.draletro.mesh.smart.bean.event.EventScan;
import com.draletro.mesh.smart.bean.event.UpdateName;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.draletro.mesh.smart.ui.widgets.LoadingDialog;
import com.draletro.mesh.smart.utils.DialogHelp;
import com.draletro.utils.LeLogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

/**
 * Function:扫描设备界面
 */
public class ScanFragment extends SingleBackFragmentEx implements CompoundButton.OnCheckedChangeListener {
    /**
     * Argument key for the MeshShare whose user name and key are written to added devices; read in
     * initView.
     */
    public static final String KEY_SCAN_MESH = "key_scan_mesh";
    public static final String KEY_NEW_SCAN = "key_new_scan";
    /**
     * Argument key for the scan length in milliseconds; zero, a negative value or no value falls
     * back to SEARCH_TIMES.
     */
    public static final String SCAN_TIME = "scan_time";

    /**
     * Default scan length of 40 000 ms; SEARCH_TIMES_QUICK is 15 000 ms.
     */
    public static final int SEARCH_TIMES = 40 * 1000;
    public static final int SEARCH_TIMES_QUICK = 15 * 1000;

    /**
     * Milliseconds between automatic banner page turns.
     */
    private static final int VIEWPAGER_INTERVAL = 3500;

    /**
     * Set by ScanFragment$$ViewBinder from the fragment_search layout and nulled on unbind.
     */
    RecyclerView xRecyclerView;
    ToggleButton btnSearch;
    ImageView ivwRotate;
    TextView tvHint;

    private static final String TAG = "ScanFragment";

    /**
     * Set once the user confirms leaving, or after a permission denial, so that onBackPressed
     * exits without asking again.
     */
    private boolean canBack = false;
    private int scanTimes = 0;

    private LoadingDialog mLoadingDialog;

    private RotateAnimation mRotateAnim;

    /**
     * Main-looper handler that carries the pending auto-stop of a scan; it is cleared before each
     * new scan and in exitScan.
     */
    private Handler mHandler;
    private AdapterScan mAdapter;

    /**
     * Credentials from the arguments; may be null until startReSearch loads one, but adding
     * devices needs it non-null.
     */
    private MeshShare meshShare = null;

    /**
     * Taken from the header view in initView; onPause and onResume use it, so initView must have
     * run before them.
     */
    private AutoScrollViewPager fragmentBannerVpagerContent = null;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG,"-------------onCreate------------");
        setHasOptionsMenu(true);
        // Created here, before initView, because initView attaches it to the list and
        // onCreateOptionsMenu reads its selection.
        mAdapter = new AdapterScan(getContext(), new ItemClick());
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentBannerVpagerContent.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentBannerVpagerContent.startAutoScroll();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // getArguments() must be non-null here. Example: with no SCAN_TIME, getInt gives 0, so
        // scanTimes becomes 40 000.
        scanTimes = getArguments().getInt(SCAN_TIME);
        if (scanTimes <= 0) {
            scanTimes = SEARCH_TIMES;
        }

        meshShare = (MeshShare) getArguments().getSerializable(KEY_SCAN_MESH);

        mLoadingDialog = new LoadingDialog(getContext());
        // Closing the loading dialog ends the screen, returning RESULT_OK to the caller.
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getActivity().setResult(Activity.RESULT_OK);
                mBaseActivity.finish();
            }
        });
        // Posting on the main looper lets the delayed stopScan touch views directly.
        mHandler = new Handler(Looper.getMainLooper());
        //动画
        mRotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn about the icon centre each second, at even speed, repeated until
        // clearAnimation is called in stopScan or exitScan.
        mRotateAnim.setDuration(1000);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        mRotateAnim.setRepeatCount(Animation.INFINITE);
        mRotateAnim.setFillAfter(true);
        // The spinner and hint stay hidden until needsPermission starts a scan.
        ivwRotate.setVisibility(View.GONE);
        tvHint.setVisibility(View.GONE);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The banner is inflated without a parent; it is added as the list header at the end of
        // this method.
        final View headView = layoutInflater.inflate(R.layout.layout_banner, null, false);
        xRecyclerView.setAdapter(mAdapter);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // tagActivity may be null, so the toolbar icon is only changed when it exists.
        if (tagActivity != null) {
            tagActivity.toolbar.setNavigationIcon(R.drawable.selector_nav_clear);
        }
        btnSearch.setOnCheckedChangeListener(this);
        BannerAdapter adapter = new BannerAdapter(getContext());
        fragmentBannerVpagerContent = (AutoScrollViewPager) headView.findViewById(R.id.layout_banner_vpager_content);
        fragmentBannerVpagerContent.setAdapter(adapter);
        fragmentBannerVpagerContent.setInterval(VIEWPAGER_INTERVAL);
        CircleIndicator fragmentBannerVpagerIndicator = (CircleIndicator) headView.findViewById(R.id.layout_banner_vpager_indicator);
        // Keeps every banner page alive; this fits destroyItem, which never removes a page.
        fragmentBannerVpagerContent.setOffscreenPageLimit(adapter.getCount());
        fragmentBannerVpagerIndicator.setViewPager(fragmentBannerVpagerContent);
        mAdapter.addHeaderView(headView);
    }

    /**
     * Clears earlier results and asks the dispatcher to check location permission; the scan itself
     * starts in needsPermission, either now or after the permission dialog returns.
     */
    private void startScan() {
        mAdapter.clear();
        ScanFragmentPermissionsDispatcher.needsPermissionWithCheck(ScanFragment.this);
    }

    /**
     * Ends a scan, whether from the toggle or from the timer posted in needsPermission. It
     * refreshes the menu, sets the adapter's search state to ended and shows the end icon and
     * text.
     */
    private void stopScan() {
        LeLogUtils.v("stopScan");
        getActivity().invalidateOptionsMenu();
        mAdapter.setSearchEnd();
        // If the button was still checked, this fires onCheckedChanged, which runs stopScan once
        // more; in that second run setChecked changes nothing, so there is no further call.
        btnSearch.setChecked(false);
        ivwRotate.clearAnimation();
        ivwRotate.setBackgroundResource(R.drawable.icon_search_end_press);
        tvHint.setText(R.string.search_end);
        meshBle.stopScan();
    }

    /**
     * Stops receiving scan events, drops the pending auto-stop and takes meshBle out of scan mode;
     * the toggle and hint are left as they are.
     */
    private void exitScan() {
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacks(null);
            mHandler.removeCallbacksAndMessages(null);
        }
        meshBle.exitScan();
        ivwRotate.clearAnimation();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The complete item appears only while at least one device is selected; stopScan and
        // checkbox clicks call invalidateOptionsMenu so that this check runs again.
        if (mAdapter.getSelectMeshDevices().size() > 0) {
            inflater.inflate(R.menu.complete, menu);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_add_new_device);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the complete item: it gathers the selected devices, stamps each with the
        // share's user name and hands them to AddTask. It returns false when nothing is selected.
        if (item.getItemId() != R.id.menu_complete) {
            return super.onOptionsItemSelected(item);
        }
        if (mAdapter.getSelectMeshDevices() == null || mAdapter.getSelectMeshDevices().size() == 0) {
            return false;
        }
        // Devices are copied in selection order, except the one meshBle reports as the control
        // device, which goes last. Example: with A, C, B selected and C the control device, the
        // order becomes A, B, C.
        List<MeshDevice> list = new ArrayList<>();
        int controlIndex = -1;
        int len = mAdapter.getSelectMeshDevices().size();
        for (int index = 0; index < len; index++) {
            MeshDevice device = mAdapter.getSelectMeshDevices().valueAt(index);
            // meshShare must be non-null here, or this line throws.
            device.setFromUsername(meshShare.getUserName());
            if (meshBle.isControl(device.getAddr())) {
                controlIndex = index;
                continue;
            }
            list.add(device);
        }
        // the control device is added last
        if (controlIndex >= 0) {
            list.add(mAdapter.getSelectMeshDevices().valueAt(controlIndex));
        }

        MeshDevice[] devices = new MeshDevice[len];
        devices = list.toArray(devices);

        new AddTask().execute(devices);

        return true;
    }

    /**
     * Adds the devices off the main thread, one at a time and in the given order, and then, after
     * a delay, closes the loading dialog and returns to the general search.
     */
    private class AddTask extends AsyncTask<MeshDevice, Void, Boolean> {
        /**
         * Index of the next device. It is a field, and an interrupted sleep leaves it unchanged,
         * so the same device is tried again.
         */
        int start = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.start();
            Log.e(TAG,"设备名字：" + meshShare.getUserName());
            // The share is saved only when appDb has none under this user name, so adding again
            // does not store it twice.
            MeshShare tempShare = appDb.getMeshShare(meshShare.getUserName());
            if (null == tempShare) {
                appDb.saveMeshShare(meshShare);
            }
        }

        @Override
        protected Boolean doInBackground(MeshDevice... params) {
            while (start < params.length) {
                Log.e(TAG,"添加设备"+start);
                MeshDevice device = params[start];
                try {
                    Log.e(TAG,"添加设备的mac为：" + device.getMacs() + "--getShortAddr:" + device.getShortAddr());
                    // Sends the share's user name and key, as bytes in the default charset, to the
                    // device at its short address, then records the device in appDb.
                    meshBle.setPDK(device.getShortAddr(),
                            meshShare.getUserName().getBytes(), meshShare.getUserKey().getBytes());
                    appDb.addMeshDevice(device);
                    // Pauses 400 ms after each device, so five devices take at least 2 s. An
                    // interruption skips ++start and repeats that device.
                    Thread.sleep(400);
                    ++start;
                } catch (InterruptedException e) {
                    Log.e(TAG,"添加设备异常："+e.getMessage());
                    e.printStackTrace();
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // onPostExecute runs on the main thread, so this Handler posts there. After 2 s it
            // starts the 6 s dialog close, leaves scan mode and restarts the general search;
            // getActivity() is checked because the fragment may have been detached by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeAddLight();
                            exitScan();
                            startReSearch();
                        }
                    });
                }
            }, 2000);
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Stops the loading dialog 6 s later; once the dialog is dismissed, the listener from initView
     * sets RESULT_OK and finishes the activity.
     */
    private void completeAddLight() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.stop();
                    }
                });
            }
        }, 6000);
    }

    /**
     * Asks the user to confirm leaving. A positive answer sets canBack and enters onBackPressed
     * again, which then takes the leaving branch; any other button leaves the screen open.
     */
    private boolean exit() {
        String message = "  " + getString(R.string.message_exit_search);
        // The format puts one space before the text. Example: text X becomes " X", and the span
        // over index 0 to 1 replaces that space with the warning icon.
        message = String.format(Locale.getDefault(), " %1s", getString(R.string.message_exit_search));
        Drawable imageWarning = getResources().getDrawable(R.drawable.icon_warning);
        // The span draws the icon within these bounds, so they are set to its natural size.
        imageWarning.setBounds(0, 0, imageWarning.getIntrinsicWidth(), imageWarning.getIntrinsicHeight());
        SpannableString spannableString = new SpannableString(message);
        CenterAlignImageSpan span = new CenterAlignImageSpan(imageWarning);
        spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        DialogHelp.getMessageDialog(getContext(), spannableString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    canBack = true;
                    onBackPressed();
                }
            }
        }).show();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when canBack is set, or when no search is running and the adapter reports
        // no items; otherwise it asks through exit(). Leaving stops the scan, leaves scan mode and
        // starts the general search before the base class handles back.
        if (canBack || (!mAdapter.isSearch() && mAdapter.getItemCount() <= 0)) {
            stopScan();
            exitScan();
            startReSearch();
            super.onBackPressed();
        } else {
            exit();
        }
    }

    private void startReSearch() {
        // A null share, for example when KEY_SCAN_MESH was not given, is replaced by a new one
        // from appDb and kept in the field.
        if (meshShare == null)
            meshShare = appDb.getNewMeshShare();
        meshBle.startSearch(meshShare);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon eventCommon) {
        // A DISCONNECT empties the result list; every other event is ignored.
        switch (eventCommon.event) {
            case DISCONNECT:
                mAdapter.clear();
                break;
            default:
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventScan(EventScan eventScan) {
        MeshDevice meshDevice = eventScan.tag;
        switch (eventScan.event) {
            case ADD:
                // ADD events that arrive after the scan has stopped are dropped.
                if (!meshBle.isScaning()) {
                    return;
                }

                // Lights go to the top of the list and all other devices to the bottom.
                if (meshDevice.isLight()) {
                    mAdapter.append2Top(meshDevice);
                } else {
                    mAdapter.append2Bottom(meshDevice);
                }

                break;
            case REFRESH:
                // Renames the first listed device whose short address matches; null items are
                // skipped.
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    MeshDevice device = mAdapter.getItem(i);
                    if (device == null) {
                        continue;
                    }
                    if (device.getShortAddr() == meshDevice.getShortAddr()) {
                        device.setName(meshDevice.getName());
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
                break;
            case DELETE:
                // Searches from the end. Removing the first match also drops its selection entry
                // under that short address.
                for (int i = mAdapter.getItemCount() - 1; i >= 0; i--) {
                    MeshDevice device = mAdapter.getItem(i);
                    if (device == null) continue;
                    if (device.getShortAddr() == meshDevice.getShortAddr()) {
                        mAdapter.removeItem(i);
                        mAdapter.notifyItemChanged(i);
                        mAdapter.getSelectMeshDevices().remove(device.getShortAddr());
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventScan(UpdateName eventScan) {
        if (eventScan != null) {
            meshBle.updateName(eventScan.getShortAddr(), eventScan.getName());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking disables the toggle and starts a scan, and needsPermission enables it again 2.5
        // s later; unchecking stops the scan.
        if (isChecked) {
            btnSearch.setEnabled(false);
            startScan();
        } else {
            stopScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // delegate the permission handling to the dispatcher
        ScanFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Runs once location access is granted. It first checks the fine-location app op for this
     * package; if that is not allowed, or the device is older than KitKat, it shows a toast and
     * closes the activity.
     */
    void needsPermission() {
        {
            boolean hasLocation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ((AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_FINE_LOCATION, Binder.getCallingUid(), getContext().getPackageName()) == AppOpsManager.MODE_ALLOWED;
            if (!hasLocation) {
                mBaseActivity.showShortToast(R.string.no_permission);
                mBaseActivity.finish();
                return;
            }
        }

        // This re-enable is scheduled before the meshBle.startScan check, so the toggle comes back
        // even when starting fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2500);
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnSearch.setEnabled(true);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // If meshBle does not start, nothing else happens: there is no animation, no event
        // registration and no auto-stop.
        if (!meshBle.startScan(meshShare)) {
            return;
        }
        // Drops any earlier auto-stop, so only the one posted below can end this scan.
        mHandler.removeCallbacksAndMessages(null);
        btnSearch.setChecked(true);
        // From now on the unchecked toggle reads continue and the checked one reads stop.
        btnSearch.setTextOff(getResources().getString(R.string.search_continue));
        btnSearch.setTextOn(getResources().getString(R.string.search_stop));
        ivwRotate.setVisibility(View.VISIBLE);
        tvHint.setVisibility(View.VISIBLE);
        ivwRotate.setBackgroundResource(R.drawable.icon_search_rotate_press);
        ivwRotate.startAnimation(mRotateAnim);
        tvHint.setText(R.string.search_ing);
        // This sets the search state that onBackPressed and row taps read through isSearch.
        mAdapter.setSearchStart();
        // Guarded because the fragment may still be registered from an earlier scan that did not
        // go through exitScan.
        if (!EventBus.getDefault().isRegistered(ScanFragment.this)) {
            EventBus.getDefault().register(ScanFragment.this);
        }

        // Ends the scan after scanTimes ms, 40 000 by default.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, scanTimes);
    }

    void onShowRationale(PermissionRequest request) {
        // Goes straight to the system permission dialog without showing an explanation first.
        request.proceed();
    }

    /**
     * 权限被拒绝后回调
     */
    void onPermissionDenied() {
        tagActivity.showShortToast(R.string.no_permission);
        // With canBack set, onBackPressed leaves without the confirm dialog before the process
        // ends.
        canBack = true;
        onBackPressed();
        System.exit(0);
        System.gc();
    }

    /**
     * 用户勾选了never ask
     * 应该提示用户在设置中手动啟動權限
     */
    void onNeverAskAgain() {
        tagActivity.showShortToast(R.string.no_permission_always);
        // As in onPermissionDenied, canBack skips the confirm dialog.
        canBack = true;
        onBackPressed();
        System.exit(0);
        System.gc();
    }

    /**
     * Handles clicks on list rows by the id of the view that was tapped: the checkbox, the name,
     * or any other part of the row.
     */
    private class ItemClick implements MeshBaseHolder.OnItemClick {

        @Override
        public void onItemClick(View view, int position) {
            switch (view.getId()) {
                case R.id.adapter_scan_device_check:
                    // The selection changed, so the complete menu item is checked again.
                    getActivity().invalidateOptionsMenu();
                    break;
                case R.id.adapter_scan_device_name: {
                    // Opens a rename dialog filled with the current name, with the whole name
                    // selected.
                    final MeshDevice tagDevice = mAdapter.getItem(position);
                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final EditText editText = (EditText) layoutInflater.inflate(R.layout.input, null, false);
                    editText.setText(tagDevice.getName());
                    editText.setSelection(0, tagDevice.getName().length());
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            String newS = s.toString().trim();
                            try {
                                // Caps the trimmed name at 9 UTF-8 bytes: three CJK characters
                                // take 3 bytes each and fit, but a fourth makes 12 bytes. Going
                                // over drops the characters just inserted, keeping the text on
                                // both sides of the edit point. That text is no longer than
                                // before, so the nested watcher call does not cut it again.
                                if (newS.getBytes("utf-8").length > 9) {
                                    editText.setText(s.toString().substring(0, start) + s.toString().substring(start + count));
                                    editText.setSelection(start);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    final AlertDialog dialog = DialogHelp.getInputDialog(getContext(), R.string.monify_name, editText, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On OK it hides the keyboard and sends the trimmed name; an empty
                            // name changes nothing.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                String s = editText.getText().toString().trim();
                                if (!TextUtils.isEmpty(s)) {
                                    meshBle.updateName(tagDevice.getShortAddr(), s);
                                    //修改设备名字的时候重新拉取一次设备名字
                                    meshBle.pullDeviceName(tagDevice.getShortAddr());
                                }
                            }
                        }
                    }).create();
                    dialog.show();
                    // The window exists only after show(); the keyboard is then forced open for
                    // the edit field.
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    break;
                }
                default:
                    // While a search is running, row taps do nothing; otherwise a tap sends
                    // shortClick to the device's short address.
                    if (mAdapter.isSearch()) {
                        return;
                    }
                    MeshDevice device = mAdapter.getItem(position);
                    meshBle.shortClick(device.getShortAddr());
                    break;
            }

        }
    }

    /**
     * Pages for the banner header: two static views, from pager layouts 1 and 3, built once and
     * reused.
     */
    private class BannerAdapter extends PagerAdapter {
        private List<View> bannerContainer = null;

        public BannerAdapter(Context context) {
            bannerContainer = new ArrayList<>();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view1 = inflater.inflate(R.layout.layout_banner_pager1, null, false);
            inflater.inflate(R.layout.layout_banner_pager2, null, false);
            View view3 = inflater.inflate(R.layout.layout_banner_pager3, null, false);
            bannerContainer.add(view1);
            bannerContainer.add(view3);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the cached view at index 0. An exception, such as the one thrown when a view
            // already has a parent, is printed and the view is still returned.
            View view = bannerContainer.get(position);
            try {
                container.addView(view, 0);
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            return view;
        }

        @Override
        public int getCount() {
            return bannerContainer.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity check, because instantiateItem returns the page view itself as the key.
            return (arg0 == arg1);
        }
    }
}
