/*
 * Lists the mesh switch devices from meshBle and swaps between the list and an empty placeholder
 * depending on whether any exist. onCreateView binds the views, builds the adapter, registers for
 * EventBus events and loads; onDestroyView unbinds and unregisters, so the event handlers run only
 * while the views exist. Connection, clear, refresh and add events reload or empty the list.
 * Tapping a row opens the page that matches the device type or asks to delete it, and a gateway
 * page opened for result can return a renamed device that is matched back by MAC.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterPeripheral;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.bean.event.EventCommon;
import com.draletro.mesh.smart.bean.event.EventDevice;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.base.XFragment;
import com.draletro.mesh.smart.ui.widgets.LoadingDialog;
import com.draletro.mesh.smart.utils.DialogHelp;
import com.recycler.BaseHolder2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PeripheralFragment extends XFragment {

    RecyclerView xRecyclerView;
    TextView emptyView;

    /**
     * Request code for the gateway page, checked in onActivityResult to pick up a renamed device.
     */
    private static final int REQUEST_CODE_FOR_GATEWAY = 0x2c;
    private AdapterPeripheral mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the menu callbacks below are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finds the first row whose MACs equal the returned device's and whose display name
        // differs, copies the name, redraws only that row and stops. Nothing changes when no row
        // differs.
        if (requestCode == REQUEST_CODE_FOR_GATEWAY && resultCode == Activity.RESULT_OK && null != data) {
            MeshDevice temp = (MeshDevice) data.getSerializableExtra("MeshDevice");
            if (temp == null) return;
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                MeshDevice _t = mAdapter.getItem(i);
                if (_t.getMacs().equals(temp.getMacs()) && !_t.getName(getActivity()).equals(temp.getName(getActivity()))) {
                    _t.setName(temp.getName());
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fittin, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem systemInfo = menu.findItem(R.id.fittin_more);
        // The scan entry is shown when there is no mesh share or when meshBle reports high grade,
        // and hidden otherwise.
        systemInfo.setVisible((meshBle.getMeshShare() == null || meshBle.isHighGrade()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Returns true for the scan entry it handles; any other item goes to the superclass.
        if (i == R.id.fittin_more) {
            SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.SCAN_SELECT);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_peripheral, container, false);
        ButterKnife.bind(this, view);
        mLoadingDialog = new LoadingDialog(getContext());
        // The long-click listener returns false, so long presses are not consumed here.
        mAdapter = new AdapterPeripheral(getContext(), new PeripheralOnClick(), new BaseHolder2.OnItemLongClick() {
            @Override
            public boolean onItemLongClick(View viewHolder,
                                           int pos) {
                return false;
            }
        });
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        xRecyclerView.setOnTouchListener(new RecycleTouch());
        xRecyclerView.setAdapter(mAdapter);
        EventBus.getDefault().register(this);
        // Loads right away, after registration, so the list reflects meshBle before the first
        // event arrives.
        load();
        return view;
    }

    private void load() {
        // Nothing is loaded until meshBle exists, and the views keep whatever visibility they had.
        if (meshBle == null) return;
        // Reloads all switch devices, then shows the list when there is at least one item and the
        // placeholder when there is none.
        mAdapter.reload(meshBle.getSwitchList());
        if (mAdapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            xRecyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            xRecyclerView.setVisibility(View.GONE);
        }
        mAdapter.setHightGrade(meshBle.isHighGrade());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon common) {
        switch (common.event) {
            // CLEAR empties the adapter and shows the placeholder; both connect events reload from
            // meshBle.
            case CLEAR:
                mAdapter.clear();
                xRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                break;
            case CONNECT_START:
            case CONNECT:
                load();
                break;
        }
    }

    /**
     * Called by the view binder's debounced click on the placeholder; it opens the same scan page
     * as the menu entry.
     */
    public void onClickPeripheralEmpty() {
        SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.SCAN_SELECT);
    }

    private class RecycleTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch-down clears any long-pressed row; returning false lets the RecyclerView
            // still handle the touch.
            if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
            mAdapter.resumeLongClick();
            return false;
        }
    }

    private class PeripheralOnClick implements BaseHolder2.OnItemClick {

        @Override
        public void onItemClick(View view, int pos) {
            final MeshDevice temp = mAdapter.getItem(pos);
            // Rows without an item are ignored, and the settings button does nothing.
            if (temp == null) return;
            switch (view.getId()) {
                case R.id.vh_peripheral_ibt_settings:
                    return;
                case R.id.vh_peripheral_ibt_del:
                    DialogHelp.getMessageDialog(getContext(), R.string.message_del_device, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirm, the long-press state is cleared, then the device is
                            // removed from the database, from the adapter and from the mesh by
                            // short address, and gateways are also removed by their gateway MAC.
                            // When that leaves no rows, the CLEAR handler is reused to show the
                            // placeholder.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                mAdapter.resumeLongClick();
                                appDb.delMeshDevice(temp);
                                mAdapter.removeItem(temp);
                                meshBle.delPeripheral(temp.getShortAddr());
                                if (temp.isGateway()) {
                                    meshBle.deleteGateway(temp.getGatewayMac());
                                }
                                if (mAdapter.getItemCount() <= 0) {
                                    onEventCommon(new EventCommon(EventAbs.EVENT.CLEAR));
                                }

                            }
                        }
                    }).show();
                    return;
                default:
                    Bundle data = new Bundle();
                    data.putSerializable("MeshDevice", temp);
                    // One-key devices and gateways get their own pages, while other devices get
                    // the peripheral detail page. A gateway page opens only if meshBle knows its
                    // gateway MAC and the device is online, and it opens for result so a rename
                    // comes back through onActivityResult.
                    if (temp.isOneKeyDevice()) {
                        SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.ONE_KEY_DETAIL, data);
                    } else if (temp.isGateway()) {
                        if (meshBle.getGateway(temp.getGatewayMac()) == null || !temp.isOnline())
                            return;
                        SingleBackActivity.showSimpleBackForResult(PeripheralFragment.this, REQUEST_CODE_FOR_GATEWAY, SingleBackPage.GATEWAY_DETAIL, data);
                    } else {
                        SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.PERIPHERAL_DETAIL, data);
                    }
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshEvent(EventDevice event) {
        // Returns early only when meshBle is not normal and the device is not a switch. Otherwise
        // REFRESH and ADD reload, and every event that gets through brings the list and
        // placeholder in line with the item count.
        if (!meshBle.isNormal() && !event.tag.isSwitch()) return;
        switch (event.event) {
            case REFRESH:
                load();
                break;
            case ADD:
                load();
                break;
        }
        boolean isEmpty = mAdapter.getItemCount() == 0;
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        xRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView and stops EventBus delivery, matching the
        // registration there.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }
}
