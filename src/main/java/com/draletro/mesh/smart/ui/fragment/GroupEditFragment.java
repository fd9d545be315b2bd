/*
 * Lets the user choose which online mesh devices belong to a group, then applies the difference as
 * mesh commands. initView reads the MeshGroup argument and builds the device list from the group's
 * current addresses and the online devices. It also makes the title editable, saving a new name to
 * appDb. On complete, the checked addresses are compared with the group's members. An empty
 * selection deletes the group in one call. Otherwise a GroupTask sends removals, then additions,
 * in the background behind a loading dialog. Dismissing that dialog, or cancelling the task, runs
 * onBackPressed, which returns the group as an OK result.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterSelectDevice;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.StatusBarUtil;
import com.draletro.mesh.smart.ui.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupEditFragment extends SingleBackFragment {

    public static final String SELECTED_DEVICE = "Selected_Device";
    /**
     * The same key reads the group from the arguments and returns it in the result intent.
     */
    public static final String TAG_GROUP = "tag_group";

    RecyclerView recyclerView;

    private MeshGroup tagGroup;
    private LoadingDialog mLoadingDialog;
    private AdapterSelectDevice mAdaper;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.complete, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_complete) return super.onOptionsItemSelected(item);
        // Only the keys of this array (short addresses) and whether a key is present are used.
        SparseIntArray chooseArray = mAdaper.getCheckAddrs();
        List<Integer> tagArray = tagGroup.getDeviceArray();
        // With nothing checked, every member is removed by a single deleteGroup call on this
        // thread, without the task or the loading dialog.
        if (chooseArray.size() == 0) {
            meshBle.deleteGroup(tagGroup, tagGroup.getDeviceArrays());
        } else {
            GroupPro[] pros;
            //取出要删除的数据
            List<GroupPro> proList = new ArrayList<>();
            // First pass: each current member that is not checked becomes a removal; for members
            // [1,2,3] and checked {2,4}, this adds removals for 1 and 3.
            for (int i = 0; i < tagArray.size(); i++) {
                int addr = tagArray.get(i);
                // Integer.MIN_VALUE is the default returned for a missing key and serves as the
                // "not checked" marker.
                int flag = chooseArray.get(addr, Integer.MIN_VALUE);
                if (flag == Integer.MIN_VALUE) {
                    proList.add(new GroupPro(addr, false));
                }
            }

            // Second pass: each checked address not already in the group becomes an addition, so
            // in the example 4 is added and 2 is left alone.
            for (int i = 0; i < chooseArray.size(); i++) {
                int addr = chooseArray.keyAt(i);
                // contains autoboxes addr, so this compares values rather than treating addr as an
                // index.
                if (!tagArray.contains(addr)) {
                    proList.add(new GroupPro(addr));
                }
            }
            pros = proList.toArray(new GroupPro[proList.size()]);
            new GroupTask().execute(pros);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The group goes back with any rename made through the title editor.
        Intent intent = new Intent();
        intent.putExtra(TAG_GROUP, tagGroup);
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tagGroup = (MeshGroup) getArguments().getSerializable(TAG_GROUP);
        if (tagGroup == null) {
            mBaseActivity.finish();
            return;
        }

        mLoadingDialog = new LoadingDialog(getContext());
        // Whatever dismisses the dialog, the screen then closes through onBackPressed with an OK
        // result.
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onBackPressed();
            }
        });

        // The adapter receives the group's current device addresses and is filled only with
        // devices meshBle reports as online.
        mAdaper = new AdapterSelectDevice(getContext(), new SelectItemClick(),
                tagGroup.getDeviceArrays());
        mAdaper.reload(meshBle.getDevicesByOnline());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdaper);

        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.selector_nav_clear);
            tagActivity.tvTitle.setText(tagGroup.getGroupName());
            tagActivity.tvTitle.setSupportGradient(true);
        }
        StatusBarUtil.setColor(getActivity(), Color.WHITE, 105);
        // A new name is written to tagGroup and appDb only when the editor reports RESULT_OK.
        modifyTitle(tagGroup.getGroupName(), R.drawable.btn_edit_press, true, 12,
                new ModifyListener() {
                    @Override
                    public void onModify(String text, int event) {
                        if (event == Activity.RESULT_OK) {
                            tagGroup.setGroupName(text);
                            appDb.updateGroupName(tagGroup);
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_device;
    }

    private class GroupTask extends AsyncTask<GroupPro, Void, Boolean> {

        /**
         * The index advances only after an entry's commands and pauses finish; if a sleep is
         * interrupted, that entry's commands are sent again.
         */
        private int startIndex;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.start();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mLoadingDialog.stop();
        }

        @Override
        protected Boolean doInBackground(GroupPro... params) {
            while (startIndex < params.length) {
                try {
                    GroupPro pro = params[startIndex];
                    if (pro.isAdd) {
                        meshBle.addGroup(tagGroup, new int[]{pro.shortAddr});
                        // Pauses space out the mesh commands: 250 ms after each add or delete,
                        // plus 50 ms after an add's event call; one add and two deletes sleep
                        // about 800 ms in total.
                        Thread.sleep(250);
                        meshBle.addEventForGroup(pro.shortAddr);
                        Thread.sleep(50);
                    } else {
                        meshBle.deleteGroup(tagGroup, pro.shortAddr);
                        Thread.sleep(250);
                    }
                    startIndex++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The result is always true, and onPostExecute only stops the dialog without reading
            // it.
            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task also leaves the screen with the group as an OK result.
            onBackPressed();
        }
    }

    class SelectItemClick implements MeshBaseHolder.OnItemClick {

        @Override
        public void onItemClick(View view, int pos) {

        }
    }

    /**
     * One pending membership change for a short address; the one-argument constructor means an
     * addition.
     */
    class GroupPro {
        public int shortAddr;
        public boolean isAdd;

        public GroupPro(int shortAddr) {
            this(shortAddr, true);
        }

        public GroupPro(int shortAddr, boolean isAdd) {
            this.shortAddr = shortAddr;
            this.isAdd = isAdd;
        }
    }
}
