/*
 * Lists the mesh shares stored in appDb and lets the user select, rename, delete or open one, or
 * add more through a scan page or a QR capture screen. The list is rebuilt by load() on CONNECT
 * and CONNECT_START events, on results from the two launched screens, and after a delete or
 * select. Each reload also hands the adapter the user name of meshBle's current share, so that row
 * can be marked. initView fills the list once itself and then registers on the default EventBus,
 * and onDestroyView unregisters, so events arrive only while the view exists. Selecting a share
 * restarts meshBle's search with that share after one second and keeps a loading dialog up for six
 * seconds.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.Bind;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterShare;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.bean.event.EventCommon;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.StatusBarUtil;
import com.draletro.mesh.smart.ui.widgets.LoadingDialog;
import com.draletro.mesh.smart.utils.DialogHelp;
import com.draletro.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegionListFragment extends SingleBackFragment {


    /**
     * Request codes for the QR capture screen and the scan page; onActivityResult handles both the
     * same way, and any other code goes to the superclass.
     */
    private static final int RC_REGION = 119;
    private static final int RC_SCAN_DEVICE = 120;
    /**
     * Set by the generated ViewBinder and set back to null when it unbinds.
     */
    @Bind(R.id.fragment_region_list_recyclerView)
    RecyclerView xRecyclerView;

    /**
     * Created in initView; load(), the touch listener and every click handler use it, so none of
     * them may run before initView.
     */
    private AdapterShare mAdapter;
    /**
     * Started when a share is selected and stopped by the six-second callback in the select case.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_region_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // The toolbar and title styling is skipped when tagActivity is null.
        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);

            tagActivity.tvTitle.setText(R.string.title_region);
            tagActivity.tvTitle.setSupportGradient(true);
        }

        // 0xFFFFFFFF is opaque white as an ARGB colour int.
        StatusBarUtil.setColor(getActivity(), 0xFFFFFFFF, 105);

        mAdapter = new AdapterShare(getContext(), new AdapterOnClick(), null);

        xRecyclerView.setAnimation(null);
        // With no item animator, full reloads and notifyItemChanged redraw rows at once instead of
        // animating.
        xRecyclerView.setItemAnimator(null);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        xRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any finger-down on the list resets the long-pressed row through resumeLongItem;
                // returning false leaves the touch to the RecyclerView, so scrolling and clicks
                // still work.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mAdapter.resumeLongItem();
                }
                return false;
            }
        });
        xRecyclerView.setAdapter(mAdapter);

        // Calling the handler directly with CONNECT fills the list before the EventBus
        // registration below; the adapter must already exist at this point.
        onEventCommon(new EventCommon(EventAbs.EVENT.CONNECT));

        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon e) {
        // Only CONNECT_START and CONNECT reload the list; every other event type is ignored.
        switch (e.event) {
            case CONNECT_START:
            case CONNECT:
                load();
                if (meshBle.getMeshShare() != null)
                    mAdapter.setCurMeshName(meshBle.getMeshShare().getUserName());
                break;
        }
    }

    /**
     * Replaces every row with the shares from appDb, then marks the row whose user name matches
     * meshBle's current share; when there is no current share, no name is passed to the adapter.
     */
    private void load() {
        mAdapter.reload(appDb.getMeshShares());
        if (meshBle.getMeshShare() != null)
            mAdapter.setCurMeshName(meshBle.getMeshShare().getUserName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.region_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                // Asks for confirmation first; only the positive button opens the SCAN_SELECT
                // page, with key_new_scan set to true, and its result comes back under
                // RC_SCAN_DEVICE.
                DialogHelp.getMessageDialog(getContext(), R.string.lable_region_create_new_region,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Bundle b = new Bundle();
                                    b.putBoolean("key_new_scan", true);
                                    SingleBackActivity.showSimpleBackForResult(
                                            RegionListFragment.this, RC_SCAN_DEVICE, SingleBackPage.SCAN_SELECT, b);
                                }
                            }
                        }).create().show();
                break;
            case R.id.menu_scan:
                // The capture screen's result comes back under RC_REGION.
                startActivityForResult(new Intent(getContext(), CaptureActivity.class), RC_REGION);
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read, so the list reloads even when the launched screen was
        // cancelled.
        switch (requestCode) {
            case RC_SCAN_DEVICE:
            case RC_REGION:
                load();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles row clicks, choosing an action by the id of the view that was clicked inside the
     * row.
     */
    class AdapterOnClick implements MeshBaseHolder.OnItemClick {

        @Override
        public void onItemClick(View view, final int position) {
            // The share is looked up at click time; a null item ends the click with no action.
            final MeshShare temp = (MeshShare) mAdapter.getItem(position);
            if (temp == null) return;
            switch (view.getId()) {
                case R.id.adapter_share_btn_del:
                    DialogHelp.getMessageDialog(getContext(), R.string.message_del_device, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The share is deleted before the current-share check, so the
                                // reload below no longer lists it.
                                appDb.deleteMeshShare(temp);
                                MeshShare meshShare = meshBle.getMeshShare();
                                // Deleting the active share is detected by matching user names;
                                // the cache is then cleared, CLEAR is posted, and the search
                                // restarts with appDb.getNewMeshShare() so meshBle drops the
                                // deleted share.
                                if (meshShare != null && temp.getUserName().equals(meshShare.getUserName())) {
                                    meshBle.clearCache();
                                    EventBus.getDefault().post(new EventCommon(EventAbs.EVENT.CLEAR));
                                    meshBle.stopSearch();
                                    meshBle.startSearch(appDb.getNewMeshShare());
                                }
                                mAdapter.resumeLongItem();
                                load();
                            }
                        }
                    }).show();
                    break;
                case R.id.adapter_share_btn_select:
                    // Stamping the current time and saving it through updateMeshShareTime records
                    // when this share was last chosen.
                    temp.setTimestamp(System.currentTimeMillis());
                    appDb.updateMeshShareTime(temp);
                    // The row is marked at once, before any connection is made.
                    mAdapter.setCurMeshName(temp.getUserName());
                    mLoadingDialog.start();
                    // The search is stopped now and restarted with the chosen share after 1000 ms;
                    // new Handler() posts to the looper of the thread that delivered the click.
                    meshBle.stopSearch();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            meshBle.startSearch(temp);
                        }
                    }, 1000);
                    // After 6000 ms the loading dialog closes and the list reloads, whether or not
                    // the new search has connected by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached while waiting
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingDialog.stop();
                                    load();
                                }
                            });
                        }
                    }, 6000);
                    break;
                case R.id.adapter_share_name:
                    // The name field is built from the input layout and its whole text is
                    // pre-selected, so typing replaces the old name.
                    final EditText editText = (EditText) ((LayoutInflater)
                            getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.input, null, false);
                    editText.setText(temp.getName());
                    editText.setSelection(0, temp.getName().length());
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        // Keep the name within 12 bytes of UTF-8
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // When the trimmed text goes past 12 bytes of UTF-8, the characters
                            // just inserted are dropped, keeping the text on both sides of the edit
                            // point, and the cursor goes back to the edit point. For example, four
                            // 3-byte characters fill all 12 bytes, so a fifth is dropped. The
                            // setText call fires this listener again, but the shorter text passes.
                            String str = s.toString().trim();
                            try {
                                if (str.getBytes("utf-8").length > 12) {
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
                    // The positive button hides the keyboard and saves the trimmed name, then
                    // redraws only this row; a blank or all-space entry keeps the old name.
                    AlertDialog dialog = DialogHelp.getInputDialog(getContext(), R.string.monify_name, editText, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                InputMethodManager imm = (InputMethodManager) getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                    String name = editText.getText().toString().trim();
                                    if (!TextUtils.isEmpty(name)) {
                                        temp.setName(name);
                                        appDb.updateMeshShareName(temp);
                                        mAdapter.notifyItemChanged(position);
                                    }
                                }
                            }
                        }
                    }).create();
                    dialog.show();
                    // getWindow() can return null, so the window is checked before its soft-input
                    // mode is set; toggleSoftInput then brings the keyboard up along with the
                    // dialog.
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;
                default:
                    // Low-grade shares ignore the click; any other share opens the SHARE page,
                    // passing the share as a Serializable under key_share_mesh_share.
                    if (temp.isLowGrade()) return;
                    Bundle b = new Bundle();
                    b.putSerializable("key_share_mesh_share", temp);
                    SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.SHARE, b);
                    break;
            }
        }
    }

}
