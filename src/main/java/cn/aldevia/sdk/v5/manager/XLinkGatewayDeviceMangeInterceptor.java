/*
 * Specializes the core device-manage interceptor for gateways and their sub-devices, where a
 * sub-device (type 2) is reached through its gateway's session (type 1) instead of being connected
 * on its own. Local state, session opening, ticket fetching and pairing each branch on the device
 * type read from the tag. Sub-devices go through gateway tasks started with XLinkSDK.startTask,
 * and other devices go through XLinkCoreSDK directly. Gateway connect and disconnect events fan
 * out to every sub-device tag the gateway manager lists for that gateway. A gateway state listener
 * is registered at construction and must be removed with release.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceManager;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalOpenSessionTask;
import cn.aldevia.sdk.core.model.StateSource;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayPairSubDeviceTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.sdk.v5.util.XLinkGatewayDeviceHelper;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description:网关设备及子设备的设备管理类
 */

public class XLinkGatewayDeviceMangeInterceptor extends XLinkCoreDeviceManageInterceptor {

    private static final String TAG = "XLinkGatewayDeviceMangeInterceptor";


    /**
     * Registered with the device manager in the constructor, then stopped and unregistered in
     * release.
     */
    private final GatewayStateListenerImpl mGatewayStateListener = new GatewayStateListenerImpl();

    /**
     * Reusable scratch list that is filled with one gateway's sub-device tags. Access is guarded
     * by synchronizing on the list itself, and it is cleared after each use so the next gateway
     * event does not walk stale tags.
     */
    private final List<String> mSubDeviceTags = new ArrayList<>();

    /**
     * Registration happens on construction, so every instance needs a later release call to remove
     * its listener.
     */
    public XLinkGatewayDeviceMangeInterceptor() {
        XLinkDeviceManager.getInstance().addDeviceStateListener(mGatewayStateListener);
    }

    /**
     * Reports true only for sub-devices (type 2). Every other device type returns false.
     */
    @Override
    public boolean interceptLocalConnection(@NotNull String devTag) {
        // 设备类型2为子设备
        return XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(devTag) == 2;
    }


    /**
     * A null device is DISCONNECTED, any state other than CONNECTED passes through, and a
     * CONNECTED device that is not a sub-device keeps its state. A CONNECTED sub-device stays
     * CONNECTED only while its gateway is CONNECTED and its hardware state byte is 0 or 1. For
     * example, a sub-device with a connected gateway and hardware state 2 reports DISCONNECTED.
     */
    @Override
    @NotNull
    public XDevice.State interceptDeviceLocalState(XLinkInnerDevice device) {

        if (device == null) {
            XDevice.State $result = XDevice.State.DISCONNECTED;
            return $result;
        }
        if (device.getLocalState() != XDevice.State.CONNECTED) {
            XDevice.State $result = device.getLocalState(); // 用户request的目标设备状态不为已连接时直接返回该状态
            return $result;
        }
        String deviceTag = device.getDeviceTag();
        if (XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(deviceTag) != 2) {
            XLog.d(TAG, device.getDeviceTag() + " is not subdev and return its local state:" + device.getLocalState());
            XDevice.State $result = device.getLocalState();
            return $result;
        }
        String gatewayTag = XLinkGatewayDeviceHelper.getGatewayDevTagBySubDevTag(deviceTag);


        if (XLinkDeviceManager.getInstance().getDeviceLocalState(gatewayTag) == XDevice.State.CONNECTED) {
            // 子设备需要判断网关是否已连接，未连接则为未连接状态

            byte hardState = XLinkGatewayDeviceHelper.getSubDeviceHardwareState(deviceTag);
            // Only these two hardware values keep the stored state. Any other byte forces
            // DISCONNECTED even though the gateway is connected.
            if (hardState == 1
                    || hardState == 0) {
                XLog.d(TAG, device.getDeviceTag() + " is subdev and return subdev state");
                XDevice.State $result = device.getLocalState(); // 使用设备当前状态
                return $result;
            } else {
                XLog.d(TAG, device.getDeviceTag() + " is subdev but hardware state isn't online");
                XDevice.State $result = XDevice.State.DISCONNECTED; // 硬件状态为不在线时直接置为未连接
                return $result;
            }
        }
        XLog.d(TAG, device.getDeviceTag() + " is subdev and gateway was disconnected");
        XDevice.State $result = XDevice.State.DISCONNECTED; // 父节点未连接则子节点置为未连接
        return $result;
    }

    /**
     * Returns false, leaving the change to default handling, when the gateway inner device is
     * missing or not locally connected. Otherwise the change is handled here and the method
     * returns true.
     */
    @Override
    public boolean handleDeviceLocalStateChanged(@NotNull XLinkInnerDevice innerDev) {
        String deviceTag = innerDev.getDeviceTag();

        String gatewayTag = XLinkGatewayDeviceHelper.getGatewayDevTagBySubDevTag(deviceTag);
        XLinkInnerDevice gatewayDevice = XLinkDeviceManager.getInstance().getInnerDevice(gatewayTag);
        if (gatewayDevice == null || !gatewayDevice.isLocalConnected()) {
            return false;
        }
        // 拦截除网关之外的设备本地连接，通过网关代连
        if (innerDev.isRequestLocalConnection()) {
            // Skips devices that are already connected or mid-connection, so repeated state-change
            // calls do not start a second open-session task.
            if (!innerDev.isLocalConnected() && innerDev.getLocalState() != XDevice.State.CONNECTING) {
                localOpenSubDeviceSession(innerDev, gatewayDevice);
            }
        } else {
            // The state is set to DISCONNECTED before teardown. The pending connection is
            // cancelled and the session closed only if the device was locally connected
            // before that.
            boolean wasLocalConnected = innerDev.isLocalConnected();
            XLinkDeviceManager.getInstance().changInnerDevState(innerDev, XDevice.State.DISCONNECTED, StateSource.LOCAL);
            if (wasLocalConnected) {
                XLinkCoreDeviceManager.getInstance().cancelNewDeviceConnected(innerDev.getMacAddress(), innerDev.getProductId());
                localCloseSession(innerDev);
            }
        }
        return true;
    }

    @Override
    public void localOpenSession(@NotNull XLinkInnerDevice innerDev) {
        String deviceTag = innerDev.getDeviceTag();

        // The callback is created once per inner device and reused across attempts. Only its
        // device tag is refreshed on each call.
        if (innerDev.mOpenCallback == null) {
            innerDev.mOpenCallback = new LocalOpenSessionCallback();
        }
        innerDev.mOpenCallback.setDevTag(deviceTag);

        XLog.d(TAG, "start open local session for device:" + deviceTag);

        // Copied to a final local so the anonymous task listener below can reference it.
        final LocalOpenSessionCallback callback = innerDev.mOpenCallback;

        if (XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(deviceTag) == 2) {
            String gatewayDevTag = XLinkGatewayDeviceHelper.getGatewayDevTagBySubDevTag(deviceTag);
            XLinkInnerDevice gatewayInnerDev = XLinkDeviceManager.getInstance().getInnerDevice(gatewayDevTag);
            // Fails through the same callback the task uses, so callers see one failure path
            // whether the gateway is absent or the task errors.
            if (gatewayInnerDev == null || !gatewayInnerDev.isLocalConnected()) {
                innerDev.mOpenCallback.onFail(new XLinkCoreException("gateway not exist", 400405));
                return;
            }

            XLinkSDK.startTask(XLinkGatewayLocalOpenSessionTask.newBuilder()
                    .setCoreDevice(gatewayInnerDev.getDeviceHolder())
                    .setTargetDevice(innerDev.getDeviceHolder())
                    .setListener(new TaskListenerAdapter<XLinkCoreOpenLocalSessionResult>() {
                        @Override
                        public void onComplete(Task<XLinkCoreOpenLocalSessionResult> task, XLinkCoreOpenLocalSessionResult result) {
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onError(Task<XLinkCoreOpenLocalSessionResult> task, Throwable throwable) {
                            // Task errors are wrapped into XLinkCoreException so the callback gets
                            // the same exception type as in the gateway-missing branch.
                            callback.onFail(XLinkErrorCodeHelper.wrapXLinkCoreException(throwable));
                        }
                    })
                    .build());

        } else {
            // Devices that are not sub-devices open their session directly, and the core SDK
            // reports to the stored callback.
            XLinkCoreSDK.getInstance().openSessionLocal(innerDev.getDeviceHolder(), innerDev.mOpenCallback);
        }
    }

    @Override
    public void localGetCloudTicket(@NotNull XLinkInnerDevice innerDev) {
        String deviceTag = innerDev.getDeviceTag();

        // Created lazily and reused, like the open-session callback. The tag is reset on each call
        // so results are attributed to the current device.
        if (innerDev.mTicketCallback == null) {
            innerDev.mTicketCallback = new GetTicketCloudCallback();
        }
        innerDev.mTicketCallback.setDevTag(deviceTag);

        if (XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(deviceTag) == 2) {
            XLog.d(TAG, "sub device needn't get ticket for pairing just wait gateway local connected");
            // 网关代连子设备无需子设备自去获取配网ticket
            innerDev.mTicketCallback.onFail(new XLinkCoreException("unsupport excetion", 400101));
        } else {
            XLog.d(TAG, "start cloud get ticket for device:" + deviceTag);
            XLinkCoreSDK.getInstance().getTicketCloud(innerDev.getDeviceHolder(), innerDev.mTicketCallback);
        }

    }

    /**
     * Builds pairing options only when a ticket is stored on the device, otherwise the options are
     * null. The options are passed only on the direct pairing path; the sub-device task is given
     * the gateway device instead.
     */
    @Override
    public void localPairing(@NotNull XLinkInnerDevice innerDev) {
        String deviceTag = innerDev.getDeviceTag();

        XLinkCorePairingOpt opt;
        if (innerDev.mTicketForPairing != null) {
            opt = new XLinkCorePairingOpt();
            opt.setTicket(innerDev.mTicketForPairing);
        } else {
            opt = null;
        }

        if (innerDev.mPairingCallback == null) {
            innerDev.mPairingCallback = new PairDeviceCallback();
        }
        innerDev.mPairingCallback.setDevTag(deviceTag);


        if (XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(deviceTag) == 2) {
            // Here the gateway tag comes from the gateway manager rather than the tag helper used
            // elsewhere. An empty result ends the call with no task started.
            String gatewayDevTag = XLinkGatewayDeviceManager.getInstance().getGatewayDevTag(deviceTag);
            if (StringUtil.isEmpty(gatewayDevTag)) {
                return;
            }
            XLinkInnerDevice gatewayDevice = XLinkDeviceManager.getInstance().getInnerDevice(gatewayDevTag);
            if (gatewayDevice == null || !gatewayDevice.isLocalConnected()) {
                return;
            }

            final PairDeviceCallback callback = innerDev.mPairingCallback;
            XLinkSDK.startTask(XLinkGatewayPairSubDeviceTask.newBuilder()
                    .setTargetDevice(innerDev.getDeviceHolder())
                    .setXDevice(gatewayDevice)
                    .setListener(new TaskListenerAdapter<XDevice>() {
                        @Override
                        public void onComplete(Task<XDevice> task, XDevice result) {
                            // The returned XDevice is not used; the pairing callback gets null as
                            // its result.
                            callback.onSuccess(null);
                        }

                        @Override
                        public void onError(Task<XDevice> task, Throwable throwable) {
                            callback.onFail(XLinkErrorCodeHelper.wrapXLinkCoreException(throwable));
                        }
                    })
                    .build());
        } else {
            innerDev.mPairingCallback.setDevTag(deviceTag);

            XLog.d(TAG, "start pairing for device:" + deviceTag);
            XLinkCoreSDK.getInstance().pairDevice(innerDev.getDeviceHolder(), opt, innerDev.mPairingCallback);
        }

    }

    /**
     * Runs the base disconnect first. For a gateway (type 1), it then marks every listed
     * sub-device DISCONNECTED with a LOCAL source. Tags that have no inner device are skipped.
     */
    @Override
    public void disconnectedDevice(@NotNull String devTag) {
        super.disconnectedDevice(devTag);
        int type = XLinkGatewayDeviceManager.getInstance().getDeviceType(devTag);
        // 设备类型1为网关
        if (type == 1) {
            synchronized (mSubDeviceTags) {
                XLinkGatewayDeviceManager.getInstance().getSubDeviceTagsFromGateway(devTag, mSubDeviceTags);
                for (String subDeviceTag : mSubDeviceTags) {
                    XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(subDeviceTag);
                    if (innerDevice != null) {
                        XLinkDeviceManager.getInstance().changInnerDevState(
                                innerDevice, XDevice.State.DISCONNECTED, StateSource.LOCAL);
                    }
                }
                mSubDeviceTags.clear();
            }
        }
    }

    /**
     * After the base connect, a gateway (type 1) connection starts a local connect request for
     * each listed sub-device tag. Devices of other types get only the base behaviour.
     */
    @Override
    public void connectedDevice(@NotNull String devTag) {
        super.connectedDevice(devTag);
        int type = XLinkGatewayDeviceManager.getInstance().getDeviceType(devTag);
        if (type == 1) {
            synchronized (mSubDeviceTags) {
                XLinkGatewayDeviceManager.getInstance().getSubDeviceTagsFromGateway(devTag, mSubDeviceTags);
                for (String subDeviceTag : mSubDeviceTags) {
                    XLinkDeviceManager.getInstance().connectDeviceLocal(subDeviceTag);
                }
                mSubDeviceTags.clear();
            }

        }
    }

    /**
     * Runs the base removal first, then drops everything the gateway manager caches for the tag.
     */
    @Override
    public void removeDevice(@NotNull String devTag) {
        super.removeDevice(devTag);
        XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(devTag);
        XLinkGatewayDeviceManager.getInstance().removeDeviceAllCache(devTag);

    }

    /**
     * Stops the listener's pending refresh actions before unregistering it, undoing the
     * constructor's registration.
     */
    @Override
    public void release() {
        mGatewayStateListener.stopAllRefreshAction();
        XLinkDeviceManager.getInstance().removeDeviceStateListener(mGatewayStateListener);
    }

    /**
     * Follows the same flow as the sub-device branch of localOpenSession. The difference is that
     * the caller has already found and checked the gateway, and the builder receives the inner
     * devices instead of their device holders.
     */
    private void localOpenSubDeviceSession(@NotNull XLinkInnerDevice subDev, @NotNull XLinkInnerDevice gatewayDev) {
        String deviceTag = subDev.getDeviceTag();

        if (subDev.mOpenCallback == null) {
            subDev.mOpenCallback = new LocalOpenSessionCallback();
        }
        subDev.mOpenCallback.setDevTag(deviceTag);

        XLog.d(TAG, "start open local session for sub device:" + deviceTag + " with gateway:" + gatewayDev.getDeviceTag());

        final LocalOpenSessionCallback callback = subDev.mOpenCallback;
        // The task reports to the callback captured above, which is the same object stored on the
        // sub-device.
        XLinkSDK.startTask(XLinkGatewayLocalOpenSessionTask.newBuilder()
                .setCoreDevice(gatewayDev)
                .setTargetDevice(subDev)
                .setListener(new TaskListenerAdapter<XLinkCoreOpenLocalSessionResult>() {
                    @Override
                    public void onComplete(Task<XLinkCoreOpenLocalSessionResult> task, XLinkCoreOpenLocalSessionResult result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(Task<XLinkCoreOpenLocalSessionResult> task, Throwable throwable) {
                        callback.onFail(XLinkErrorCodeHelper.wrapXLinkCoreException(throwable));
                    }
                })
                .build());
    }
}
