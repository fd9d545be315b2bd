package com.draletro.mesh.smart.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import com.draletro.mesh.smart.adapter.AdapterDevice;
import com.draletro.mesh.smart.adapter.AdapterSort;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.BrightnessItemCallback;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.event.EventCommon;
import com.draletro.mesh.smart.bean.event.EventDevice;
import com.draletro.mesh.smart.bean.event.EventSwitch;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.base.XFragment;
import com.draletro.mesh.smart.ui.base.XFragmentActivity;
import com.draletro.mesh.smart.ui.widgets.BrightnessWidget;
import com.draletro.mesh.smart.ui.widgets.PopMenu;
import com.draletro.mesh.smart.ui.widgets.SortPop;
import com.draletro.mesh.smart.utils.DialogHelp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lights tab. Row 0 stands for all lights; below it come either the single lights or one row per
 * light type, as chosen in the sort popup of the "more" menu. Each row switches its lights and
 * sets their brightness; a tap opens the light detail page, and in long-press mode a light offers
 * its settings page and, for a high-grade region, its removal from the mesh.
 */
public class LightsFragment extends XFragment implements MeshBaseHolder.OnItemClick,
        MeshBaseHolder.OnItemLongClick, BrightnessItemCallback {

    /** Request code of the light detail page, which returns the edited MeshAgent. */
    public static final int REQUESTCODE_DETAIL = 10;

    RecyclerView xRecyclerView;
    TextView emptyView;

    private AdapterDevice mAdapter;
    private SortPop mSortPop;
    /** The "all lights" row: short address -1 addresses every light of the mesh. */
    private final MeshDevice allLights = new MeshDevice(-1, 0);
    /** Row whose detail page is open; a switch page reports its last state for it. */
    private MeshDevice detailDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.menu_more).setVisible(true);
        // Adding lights is offered, as on the scene tab, without a region or in a high-grade one.
        menu.findItem(R.id.menu_add).setVisible(meshBle.getMeshShare() == null || meshBle.isHighGrade());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.SCAN_SELECT);
                return true;
            case R.id.menu_more:
                // The popup's right edge goes under the centre of the menu icon, or under the
                // toolbar's right end when the icon is not found.
                Toolbar toolbar = ((XFragmentActivity) getActivity()).toolbar;
                int xOff = toolbar.getWidth() - mSortPop.popWidth();
                View v = getActivity().findViewById(item.getItemId());
                if (v != null) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    xOff = location[0] + v.getMeasuredWidth() / 2 - mSortPop.popWidth();
                }
                mSortPop.showAsDropDown(toolbar, xOff, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lights, container, false);
        ButterKnife.bind(this, view);

        mAdapter = new AdapterDevice(getContext(), this, this, this);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        xRecyclerView.setItemAnimator(null);
        xRecyclerView.setAdapter(mAdapter);
        xRecyclerView.setOnTouchListener(new RecycleTouch());

        mSortPop = new SortPop(getActivity());
        mSortPop.setOnItemSelectedListener(new PopMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, Object item, int position) {
                ((AdapterSort) mSortPop.getAdapter()).setCheckId(position);
                load();
            }

            @Override
            public void onDismiss() {
            }
        });

        load();
        // Registered here and unregistered in onDestroyView, while the bound views exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    public void onClickLightsEmpty() {
        SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.SCAN_SELECT);
    }

    /**
     * Rebuilds the rows from the mesh caches: "all lights" first, then the lights or the type
     * rows. With no light at all the empty view is shown instead.
     */
    private void load() {
        if (meshBle == null) return;
        List<MeshDevice> rows = new ArrayList<>();
        List<MeshDevice> lights = meshBle.getDevices();
        if (!lights.isEmpty()) {
            rows.add(allLights);
            // The type rows exist once a region's cache is loaded.
            if (((AdapterSort) mSortPop.getAdapter()).isSingle()) {
                rows.addAll(lights);
            } else if (meshBle.getMeshShare() != null) {
                rows.addAll(meshBle.getDeviceListByType());
            }
        }
        mAdapter.setHightGrade(meshBle.isHighGrade());
        mAdapter.reload(rows);
        boolean empty = mAdapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        xRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Whether a light is one of those a row stands for: every light for "all lights", the lights
     * of its main type for a type row (the RGB row also covers RGBW), or the light itself.
     */
    private boolean isCovered(MeshDevice row, MeshDevice light) {
        if (row.isSortHead()) return true;
        if (row.isSortType()) {
            return row.getMainType() == light.getMainType() || (row.isRGBLight() && light.isRGBLight());
        }
        return row == light;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon eventCommon) {
        switch (eventCommon.event) {
            case CONNECT_START:
            case CONNECT:
                load();
                getActivity().invalidateOptionsMenu();
                break;
            case CLEAR:
                mAdapter.clear();
                xRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshEvent(EventDevice event) {
        if (event.tag == null || !event.tag.isLight()) return;
        switch (event.event) {
            case ADD:
                load();
                break;
            case REFRESH:
                // A running brightness drag is not redrawn under the finger.
                if (mAdapter.isDrag()) return;
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSwitch(EventSwitch event) {
        if (detailDevice == null) return;
        detailDevice.setState(event.isOpen() ? 1 : 0);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUESTCODE_DETAIL) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || mAdapter == null) return;
        MeshAgent agent = (MeshAgent) data.getSerializableExtra("tag_device");
        if (agent == null || agent.getTagType() != MeshAgent.TAG_TYPE_DEVICE) return;
        int pos = agent.getListIndex();
        if (pos < 0 || pos >= mAdapter.getItemCount()) return;
        MeshDevice device = mAdapter.getItem(pos);
        // A name edited on the detail page is written to the light and kept locally.
        if (device.getShortAddr() == agent.getShortAddr() && !TextUtils.isEmpty(agent.getName())
                && !agent.getName().equals(device.getName())) {
            meshBle.updateName(device.getShortAddr(), agent.getName());
            device.setName(agent.getName());
            appDb.updateMeshDeviceName(device);
            mAdapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position < 0 || position >= mAdapter.getItemCount()) return;
        final MeshDevice device = mAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.adapter_device_ibt_switch: {
                boolean on = !device.isOpen();
                // -1 and the type address are resolved by AppMesh to all lights or one type.
                meshBle.callSwitch(device.getShortAddr(), device.getMainType(), on);
                device.setState(on ? 1 : 0);
                for (MeshDevice light : meshBle.getDevices()) {
                    if (isCovered(device, light)) light.setState(on ? 1 : 0);
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.adapter_device_ibt_settings: {
                mAdapter.resumeLongItem();
                Bundle bundle = new Bundle();
                bundle.putSerializable("tag_device", device);
                SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.LIGHT_SETTING, bundle);
                break;
            }
            case R.id.adapter_device_ibt_del:
                DialogHelp.getMessageDialog(getContext(), R.string.message_del_device, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != DialogInterface.BUTTON_POSITIVE) return;
                        // Kicked out of the mesh and the caches, then out of the alarms and the
                        // database.
                        mAdapter.resumeLongItem();
                        meshBle.callKitout(device.getShortAddr());
                        meshBle.removeMeshAlarmDevice(device.getShortAddr());
                        appDb.delMeshDevice(device);
                        load();
                    }
                }).show();
                break;
            default: {
                // An offline light cannot be controlled.
                if (!device.onLine()) return;
                int tagType = device.isSortHead() ? MeshAgent.TAG_TYPE_ALL
                        : device.isSortType() ? MeshAgent.TAG_TYPE_DEVICE_TYPE : MeshAgent.TAG_TYPE_DEVICE;
                MeshAgent agent = new MeshAgent(position, tagType, device);
                agent.setSecondType(device.getSecondType());
                agent.setFrom(MeshAgent.From.OTHER);
                detailDevice = device;
                Bundle bundle = new Bundle();
                bundle.putSerializable("tag_device", agent);
                SingleBackActivity.showSimpleBackForResult(this, REQUESTCODE_DETAIL, SingleBackPage.LIGHT_DETAIL, bundle);
                break;
            }
        }
    }

    /**
     * Long presses are handled by the adapter (long-press mode); here they are only consumed, so
     * no tap follows.
     */
    @Override
    public boolean onItemLongClick(View view, int position) {
        return true;
    }

    @Override
    public void onBrightnessStart(BrightnessWidget brightnessWidget, int pos) {
        sendLevel(pos, brightnessWidget.getProgress());
    }

    @Override
    public void onBrightnessChange(BrightnessWidget brightnessWidget, int pos, int brightness) {
        sendLevel(pos, brightness);
    }

    @Override
    public void onBrightnessStop(BrightnessWidget brightnessWidget, int pos) {
        sendLevel(pos, brightnessWidget.getProgress());
        if (pos < 0 || pos >= mAdapter.getItemCount()) return;
        // The lights the row stands for take the final level.
        MeshDevice row = mAdapter.getItem(pos);
        for (MeshDevice light : meshBle.getDevices()) {
            if (isCovered(row, light)) light.setLevel(row.getLevel());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the level on the row and sends it with the switch on, to one light, one type or all.
     */
    private void sendLevel(int pos, int level) {
        if (pos < 0 || pos >= mAdapter.getItemCount()) return;
        MeshDevice row = mAdapter.getItem(pos);
        row.setLevel(level);
        meshBle.callSwitchAndLevel(row.getShortAddr(), row.getMainType(), true, level);
    }

    private class RecycleTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A new touch first leaves long-press mode; false keeps scrolling and taps working.
            if (event.getAction() == MotionEvent.ACTION_DOWN) mAdapter.resumeLongItem();
            return false;
        }
    }
}
