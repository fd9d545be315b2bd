/*
 * Routes cloud data to the SDK's managers. Event notifications are posted as messages to a handler
 * on the looper given at construction. There they are copied into the public EventNotify model and
 * handed to the cloud connection manager's listeners. Data points and system events are handled at
 * once on the calling thread. Data points for a known device also start a cloud connect for that
 * device when it is not connected, and a kick-off event with reason 1 makes the user manager run
 * its single-sign kick-off.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.handler.XLooperable;
import cn.aldevia.sdk.common.handler.XMessageable;
import cn.aldevia.sdk.common.handler.XMsgHandleAction;
import cn.aldevia.sdk.core.model.KickOffPacket;
import cn.aldevia.sdk.core.model.KickOffPacketPacketParser;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreEventNotify;
import cn.aldevia.sdk.core.model.XLinkCoreSysEvent;
import cn.aldevia.sdk.v5.model.EventNotify;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.Arrays;
import java.util.List;

public class XLinkCloudDataDispatcher {
    private static final String TAG = "XLinkCloudDataDispatcher";
    private static final int MSG_EVENT_NOTIFY = 101;    //事件消息

    private XHandlerable handlerable;

    /**
     * The handler action is set and the looper prepared here, so messages sent later by
     * dispatchEventNotify get processed.
     */
    public XLinkCloudDataDispatcher(XLooperable xLooperable) {
        handlerable = XLinkHandlerHelper.getInstance().getHandlerable(xLooperable);
        handlerable.setXHandleMsgAction(new HandlerAction());
        XLinkHandlerHelper.getInstance().prepareLooperable(handlerable, handlerable.getXLooper());
    }

    //Data point
    public void handleDataPointsFromCloud(int tinyId, String macAddress, List<XLinkCoreDataPoint> localDps) {
        XLog.d(TAG, "handleCloudSyncFromCloud dispatcher device id = " + tinyId + " with dps = "
                + Arrays.toString(localDps.toArray()));
        // An empty list or an unknown MAC address ends processing; the device is looked up by MAC,
        // not by the id passed in.
        if(localDps.size() == 0){
            return;
        }
        XDevice device = XLinkDeviceManager.getInstance().getDevice(macAddress);
        if (device == null) {
            return;
        }

        if (device.getCloudConnectionState() != XDevice.State.CONNECTED) {
            XLinkDeviceManager.getInstance().connectDeviceCloud(device);
        }
        // Updates are applied right after the connect request, even while the device's cloud state
        // is not yet connected.
        XLinkDataPointManager.getInstance().updateDataPoints(device, 1, localDps);
    }

    public void dispatchEventNotify(XLinkCoreEventNotify eventNotify) {
        // A null notify is dropped without queuing anything.
        if (eventNotify != null) {
            XMessageable xMessageable = XLinkHandlerHelper.getInstance().getMessageable(MSG_EVENT_NOTIFY, eventNotify);
            handlerable.sendXMessage(xMessageable);
        }
    }

    private static class HandlerAction implements XMsgHandleAction {
        @Override
        public boolean handleMessage(XHandlerable handlerable, XMessageable message) {
            // Other message ids are ignored but still reported as handled by returning true.
            if (message.getMsgId() == MSG_EVENT_NOTIFY) {
                XLinkCoreEventNotify coreEventNotify = (XLinkCoreEventNotify) message.getObj();
                EventNotify eventNotify = new EventNotify();
                eventNotify.messageType = coreEventNotify.messageType;
                eventNotify.payload = coreEventNotify.payload;
                eventNotify.fromType = coreEventNotify.fromType;
                eventNotify.fromId = coreEventNotify.fromId;
                eventNotify.notifyFlags = coreEventNotify.notifyFlags;
                XLinkCloudConnectionManager.getInstance().handleEventNotify(eventNotify);
            }
            return true;
        }
    }

    public void handleSysEvent(XLinkCoreSysEvent coreSysEvent) {
        // event type 5: kick off; reason 1: signed in elsewhere
        if(coreSysEvent.matchEventType(5)){
            // The parser may return null; only a parsed packet with reason 1 kicks the user off,
            // and other reasons are ignored.
            KickOffPacket kickOff = KickOffPacketPacketParser.parse(coreSysEvent.eventPayload);
            if(kickOff != null && kickOff.reason == 1){
                XLog.d(TAG, "[warning]-------- recv cloud kick off event: " + ByteUtil.bytesToHex(coreSysEvent.eventPayload));
                XLinkUserManager.getInstance().singleSignKickOff();
            }
        }
    }
}
