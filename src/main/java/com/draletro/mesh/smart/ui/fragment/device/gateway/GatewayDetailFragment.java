/*
 * Shows one mesh gateway: the MeshDevice argument is resolved to a Gateway through meshBle, and
 * four rows show login and cloud connection state. Row clicks open the user center, network
 * settings or bind pages, request a device-list sync, or log out of the SDK. Login, gateway and
 * state events then update the rows and the loading dialog. userGateway holds the login state and
 * gateway holds the connection and pending child-subscription state. initView must resolve gateway
 * before any click or event, because most handlers dereference it without a null check.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.listener.XLinkTaskListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.sdk.v5.module.subscription.XLinkGatewayAddSubDeviceTask;

import com.lidroid.xutils.util.LogUtils;
import com.draletro.mesh.smart.AppXLink;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.bean.event.gateway.EventGateway;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayDataPoint;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayLogin;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayScanLocalDevice;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayState;
import com.draletro.mesh.smart.bean.gateway.Gateway;
import com.draletro.mesh.smart.bean.gateway.UserGateway;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.widgets.SelectGuideView2;

import java.util.Locale;

public class GatewayDetailFragment extends BaseGatewayFragment {

    /**
     * The request codes let onActivityResult tell results apart; only the user center result is
     * acted on, so network settings results are ignored.
     */
    private static final int REQUEST_CODE_FOR_USER_CENTER = 0x2B;
    private static final int REQUEST_CODE_FOR_NET_SETTING = 0x2C;

    /**
     * Set by the view binder and reset to null in unbind.
     */
    SelectGuideView2 userCenter;
    SelectGuideView2 settingNetwork;
    SelectGuideView2 gatewayServer;
    SelectGuideView2 gatewayBindDevice;

    private MeshDevice meshDevice;
    /**
     * Cached login state from meshBle, re-read in initView and after the user center returns OK.
     */
    private UserGateway userGateway = null;
    /**
     * Read on login failure to decide whether an error dialog follows; stopDialog resets it to
     * false.
     */
    private boolean progress = false;
    private Gateway gateway = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_FOR_USER_CENTER:
                if (resultCode == Activity.RESULT_OK) {
                    userGateway = meshBle.getUserGateway();
                    boolean bLogin = false;
                    if (userGateway != null) {
                        bLogin = userGateway.isLogin();
                    }
                    Login(bLogin);
                    if (bLogin) {
                        meshBle.syncDeviceList(gateway.getMac());
                    }
                }
                break;
        }

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        if (getArguments() != null) {
            meshDevice = (MeshDevice) getArguments().getSerializable("MeshDevice");
            if (meshDevice == null) {
                getActivity().finish();
                return;
            }
            gateway = meshBle.getGateway(meshDevice.getGatewayMac());
            if (gateway == null) {
                getActivity().finish();
                return;
            }
        }

        tagActivity.tvTitle.setText(meshDevice.getName());

        // Rows are only initialised when meshBle has a user gateway; otherwise they keep their
        // layout defaults.
        userGateway =  meshBle.getUserGateway();
        if (userGateway != null) {
            Login(userGateway.isLogin());
            gatewayServer.setGuideTip(getString(gateway.connect() ? R.string.connect : R.string.unconnect));
            gateway.isLoading();
        }
        // On the positive button a rename is applied in three places in order: the mesh node by
        // short address, the in-memory MeshDevice, and the local database. The database is written
        // last so it stores the new name.
        modifyTitle(meshDevice.getName(getActivity()),R.drawable.btn_edit_press, true, 9, new SingleBackFragment.ModifyListener() {
            @Override
            public void onModify(String deviceName, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    meshBle.updateName(meshDevice.getShortAddr(), deviceName);
                    meshDevice.setName(deviceName);
                    appDb.updateMeshDeviceName(meshDevice);
                }
            }
        });
    }

    /**
     * Only the user center and logout rows work without login; every other row checks isLogin
     * first and shows a toast instead.
     */
    public void onClickGatewayDetail(View v) {
        byte[] mac = null;
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.fragment_gateway_detail_user_center:
                bundle.putParcelable("UserGateway", userGateway);
                SingleBackActivity.showSimpleBackForResult(this, REQUEST_CODE_FOR_USER_CENTER, SingleBackPage.GATEWAY_USER_CENTER, bundle);
                break;
            case R.id.fragment_gateway_detail_setting_network:
                if (!isLogin()){
                    mBaseActivity.showShortToast(R.string.error_login_first);
                    return;
                }

                // Each of six MAC bytes is masked to unsigned and printed as two upper-case hex
                // digits. For example, bytes 0x0A and (byte)0xFF become 10 and 255, giving "0A"
                // and "FF". Fewer than six bytes would throw an index error.
                mac = meshDevice.getGatewayMacAddress();
                bundle.putString("gateway_mac", String.format(Locale.getDefault(), "%02X%02X%02X%02X%02X%02X", mac[0] & 0xFF, mac[1] & 0xFF, mac[2] & 0xFF, mac[3] & 0xFF, mac[4] & 0xFF, mac[5] & 0xFF));
                SingleBackActivity.showSimpleBackForResult(this, REQUEST_CODE_FOR_NET_SETTING, SingleBackPage.GATEWAY_NET_SETTING, bundle);
                break;
            case R.id.fragment_gateway_detail_gateway_server:
                if (!isLogin()){
                    mBaseActivity.showShortToast(R.string.error_login_first);
                    return;
                }

                // A click on an already connected gateway does nothing; otherwise it asks meshBle
                // to sync this gateway's device list.
                if (gateway.connect()) {
                    return;
                }
                meshBle.syncDeviceList(gateway.getMac());
                break;
            case R.id.fragment_gateway_detail_bind_device:
                if (!isLogin()){
                    mBaseActivity.showShortToast(R.string.error_login_first);
                    return;
                }

                // Binding sub-devices needs the gateway to be connected, so the bind page only
                // opens after connect() returns true.
                if (!gateway.connect()) {
                    mBaseActivity.showShortToast(R.string.error_device_unconnect);
                    return;
                }
                bundle.putString("x_device", gateway.getMac());
                SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.GATEWAY_BIND_DEVICE, bundle);
                break;
            case R.id.fragment_gateway_detail_loginout:
                // The rows are not changed here; onEventLogin clears them when a GW_LOGIN_OUT
                // event arrives with flag 1.
                XLinkSDK.logoutAndStop();
                break;
        }
    }

    private void stopAllTask() {
        if (gateway != null) {
            gateway.clear();
        }
    }

    private void startDialog() {
        // Starting is skipped if the dialog is missing, already showing, or no gateway is
        // resolved, so repeated START events do not restart it.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing() && gateway != null) {
            mLoadingDialog.start();
        }
    }

    /**
     * A title and message of 0 and 0 mean stop the dialog without a confirm dialog. Off the main
     * thread the work is posted to the UI thread, and nothing is shown if the fragment has no
     * activity.
     */
    private void stopDialog(final int titleID, final int MessageId) {

        progress = false;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mLoadingDialog.stop();
            if (titleID == 0 && MessageId == 0)
                return;
            showConfirmDialog(titleID, MessageId, null);
        } else if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.stop();
                    if (titleID == 0 && MessageId == 0)
                        return;
                    showConfirmDialog(titleID, MessageId, null);
                }
            });
        }
    }

    /**
     * Writes the flag back into userGateway, then shows the mail as the user center tip or the
     * not-logged-in text. On logout the gateway is also marked disconnected, so gateway must be
     * non-null here.
     */
    private void Login(boolean bLogin) {

        if (userGateway != null)
        userGateway.setLogin(bLogin);
        String mail =  userGateway != null ? userGateway.getMail() : "";
        userCenter.setGuideTip(bLogin ? mail : getString(R.string.unlogin));
        if (!bLogin) {
            connectDevice(false);
        }
    }

    /**
     * The first argument decides whether the loading dialog is stopped as well; the second only
     * drives the connection row.
     */
    private void cloudConnect(boolean isError, boolean bConnect) {
        connectDevice(bConnect);

        if (isError) {
            stopDialog(0, 0);
        }
    }

    /**
     * A disconnect also clears the gateway's loading flag and its tasks through stopAllTask; a
     * connect only changes the row text.
     */
    private void connectDevice(boolean bConnect) {
        gatewayServer.setGuideTip(getString(bConnect ? R.string.connect : R.string.unconnect));
        if (!bConnect) {
            gateway.setLoading(false);
            stopAllTask();
        }
    }

    private  boolean isLogin (){
        if (userGateway != null && userGateway.isLogin()) {
            return true;
        }
        return false;
    }


    @Override
    public void onEventLogin(EventGatewayLogin event) {
        super.onEventLogin(event);

        switch (event.event) {
            case GW_LOGIN_IN:
                switch ((event.flag)) {
                    case 1:
                        Login(true);
                        break;
                    case 2:
                        Login(false);
                        if (progress)  {
                            stopDialog(R.string.title_user_center, getErrorMessage((XLinkCoreException) event.tag));
                        }
                        break;
                }
                break;
            case GW_LOGIN_OUT:
                if (event.flag != 1) {
                    return;
                }
                Login(false);
                break;
        }
    }

    /**
     * Subscribes one child device through the gateway with a 40 * 1000 = 40000 ms timeout. On
     * completion the child leaves the gateway's pending collection and the next entry, valueAt(0),
     * is started, so children run one at a time. onError only logs, so no next child is started
     * after a failure.
     */
    private void subscribeChildrenDevice(final XDevice gateway, final XDevice device) {
        XLinkGatewayAddSubDeviceTask.Builder builder = XLinkGatewayAddSubDeviceTask.newBuilder()
                .setXDevice(gateway)
                .setTargetDevice(device)
                .setTimeout(40 * 1000)
                .setNeedSubscription(true);
        builder.setListener(new XLinkTaskListener<XDevice>() {
            @Override
            public void onError(XLinkCoreException e) {
                LogUtils.i("subscribeChildrenDevice-onError");
            }

            @Override
            public void onStart() {
                LogUtils.i("subscribeChildrenDevice-onStart");
            }

            @Override
            public void onComplete(XDevice device) {
                LogUtils.i("subscribeChildrenDevice-onComplete " + device.getMacAddress());
                GatewayDetailFragment.this.gateway.removeSubscribeChildDevice(device);

                // continue with the next pending child device
                if (GatewayDetailFragment.this.gateway.getArraySubscribeChildDevice().size() > 0) {
                    subscribeChildrenDevice(GatewayDetailFragment.this.gateway.getDevice(), GatewayDetailFragment.this.gateway.getArraySubscribeChildDevice().valueAt(0));
                }
            }
        });
        AppXLink.startTask(builder.build());
    }

    /**
     * Hands the MeshDevice back with RESULT_OK so the caller sees a rename made here.
     */
    @Override
    public void onBackPressed() {
        stopDialog(0,0);
        Intent intent = new Intent();
        intent.putExtra("MeshDevice", meshDevice);
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }

    @Override
    public void onEventGateway(EventGateway event) {
        super.onEventGateway(event);

        switch (event.event) {
            case GW_SYNC_DEVICE_LIST:
            case GW_SUBSCRIBE_DEVICE:

                if (!gateway.getMac().equals(event.address)) {
                    return;
                }

                switch (event.eventGateway) {
                    case START:
                        startDialog();
                        break;
                    case ERROR:
                        gateway.setLoading(false);
                        stopDialog(0, 0);
                        break;
                    case COMPLETE:
                        if (event.event == EventAbs.EVENT.GW_SUBSCRIBE_DEVICE) {
                            // A subscribe COMPLETE whose tag is this gateway sets the row from its
                            // cloud state and stops the dialog through cloudConnect. Any other
                            // COMPLETE just stops the dialog.
                            if (event.tag != null &&  gateway.getMac().equals(event.tag.getMacAddress())) {
                                cloudConnect(true, event.tag.getCloudConnectionState().equals(XDevice.State.CONNECTED));
                                return;
                            }
                        }
                        stopDialog(0, 0);
                        break;
                }
                break;
            case GW_SCAN_LOCAL_DEVICE:
                EventGatewayScanLocalDevice eventScanDevice = (EventGatewayScanLocalDevice) event;
                // Scan events are filtered against this fixed address string, not against the
                // gateway mac.
                if (!eventScanDevice.address.equals("160fa8b7889e03e9160fa8b7889e6601")) {
                    return;
                }

                switch (eventScanDevice.eventGateway) {
                    case START:
                        startDialog();
                        break;
                    case ERROR:
                        gateway.setLoading(false);
                        stopDialog(0, 0);
                        break;
                    case COMPLETE:
                        // A matching scan result updates the connection row but passes false, so
                        // the dialog keeps running. A non-matching COMPLETE leaves it unchanged.
                        if (eventScanDevice.tag != null) {
                            if (gateway.getMac().equals(eventScanDevice.tag.getMacAddress())) {
                                cloudConnect(false, eventScanDevice.tag.getCloudConnectionState().equals(XDevice.State.CONNECTED));
                                return;
                            }
                        }
                        break;
                }
                break;
            case GW_DATA_POINT:

                // Any data point for this gateway clears its loading flag, but only COMPLETE stops
                // the dialog.
                if (!gateway.getMac().equals(event.address)) {
                    return;
                }
                gateway.setLoading(false);
                switch (event.eventGateway) {
                    case COMPLETE:
                        stopDialog(0, 0);
                        break;
                }
                break;
        }
    }

    private void checkConnect() {
        // Reads the device's getConnectionState, not its cloud state, and treats a missing gateway
        // or device as disconnected. The dialog is stopped either way.
        cloudConnect(true, gateway != null && gateway.getDevice() != null ? gateway.getDevice().getConnectionState().equals(XDevice.State.CONNECTED) : false);
    }

    public void onEventDataPoint(EventGatewayDataPoint event) {

    }

    @Override
    public void onEventGatewayState(EventGatewayState event) {
        super.onEventGatewayState(event);

        // Only CONNECTED updates the row; other states for this gateway leave it as it is.
        if (!event.tag.getMacAddress().equals(gateway.getMac())) {
            return;
        }

        XDevice.State state = event.state;
        if (XDevice.State.CONNECTED.equals(state)) {
            cloudConnect(true, true);
        }
    }

}
