/*
 * Keeps the app's connection to the cloud MQTT service and passes its state and events on to
 * listeners. connectCloud either starts the MQTT client at once, or first runs a task that checks
 * the access token and starts the client only when that check succeeds. Ordinary check errors lead
 * to a retry, and two listed error codes lead to reauthorization. The shared LoginParamsHolder
 * records the token, whether the cloud is wanted and whether to retry, so disconnect and later
 * connect calls can cancel a running check. State changes go first to the listener in the SDK
 * config and then to each added listener, while cloud events go to a data dispatcher.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.restful.api.app.UserApi;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.mqtt.CMCloudStateListener;
import cn.aldevia.sdk.core.java.mqtt.CMEventListener;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreEventNotify;
import cn.aldevia.sdk.core.model.XLinkCoreSysEvent;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.listener.XLinkCloudListener;
import cn.aldevia.sdk.v5.model.EventNotify;
import cn.aldevia.sdk.v5.module.http.XLinkCheckAccessTokenTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 提供云端连接的相关操作
 */
public class XLinkCloudConnectionManager {
    private static final String TAG = "XLinkCloudConnectionManager";

    private final LoginParamsHolder mParamsHolder = new LoginParamsHolder();
    /**
     * Copy-on-write set, so listeners can be added or removed while a dispatch loop is iterating
     * over it.
     */
    private final Set<XLinkCloudListener> mCloudListeners = new CopyOnWriteArraySet<>();

    private final CMCloudEventListenerImpl mCMEventListenerImpl = new CMCloudEventListenerImpl();
    private final CMCloudStateListener mCMStateListenerImpl = new CMCloudStateListenerImpl();

    /**
     * Holder idiom: the singleton is built on the first getInstance call, and class initialization
     * makes sure only one instance is created across threads.
     */
    private static class LazyHolder{
        private static final XLinkCloudConnectionManager INSTANCE = new XLinkCloudConnectionManager();
    }

    public static XLinkCloudConnectionManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Clears cloudEnabled before cancelling, so a check task whose error arrives later neither
     * reconnects nor retries. Both listeners are detached before the client stops.
     */
    public synchronized void disconnect() {
        XLog.d(TAG, "disconnect cloud connection");
        mParamsHolder.cloudEnabled = false;
        mParamsHolder.cancelTask();

        CloudMQTTClientManager.getInstance().removeCMCloudStateListener(mCMStateListenerImpl);
        CloudMQTTClientManager.getInstance().removeCMEventListener(mCMEventListenerImpl);
        CloudMQTTClientManager.getInstance().stop();
    }

    public int getCloudRTT(){
        return CloudMQTTClientManager.getInstance().getRTTs();
    }

    public void retryCloudConnectionImmediately() {
        CloudMQTTClientManager.getInstance().retryConnectionImmediately();
    }

    public boolean isCloudConnected() {
        return CloudMQTTClientManager.getInstance().isCMCloudConnected();
    }

    public CloudConnectionState getConnectionState() {
        return CloudMQTTClientManager.getInstance().getCMConnectionState();
    }

    public void addCloudListener(XLinkCloudListener listener) {
        if (listener == null) {
            return;
        }

        // Duplicate adds and removals of absent listeners are ignored.
        if (mCloudListeners.contains(listener)) {
            return;
        }

        mCloudListeners.add(listener);
    }

    public void removeCloudListener(XLinkCloudListener listener) {
        if (listener == null) {
            return;
        }

        if (!mCloudListeners.contains(listener)) {
            return;
        }

        mCloudListeners.remove(listener);
    }

    public void init(){
        CloudMQTTClientManager.getInstance().init();
    }

    public void deinit(){
        CloudMQTTClientManager.getInstance().deinit();
    }

    /**
     * Dependence timeout in milliseconds (15 seconds) given to the token-check task.
     */
    public static final int TIMEOUT_CHECK_TOKEN_EXPIRED = 15000;

    /**
     * With retryOnFail false, the token check is skipped: any running check is cancelled and the
     * client starts straight away. With true, a check already running for the same token makes
     * this call do nothing, while a changed token cancels that check and starts a new one.
     */
    public synchronized void connectCloud(boolean retryOnFail) {
        // Needs a positive uid and a non-empty auth string and token; otherwise nothing starts and
        // the saved parameters stay as they were.
        if (isInvalidUserInfo()) {
            XLog.e(TAG, "user info is invalid before CM connection checking");
            return;
        }

        if (!retryOnFail) {
            mParamsHolder.cancelTask();
            mParamsHolder.retryOnFail = false;
            mParamsHolder.cloudEnabled = true;
            mParamsHolder.accessToken = XLinkUserManager.getInstance().getAccessToken();
            innerConnect();
            return;
        }

        if (mParamsHolder.checkTask != null && mParamsHolder.checkTask.getState() == Task.State.RUNNING) {
            String newToken = XLinkUserManager.getInstance().getAccessToken();
            if (StringUtil.equals(mParamsHolder.accessToken, newToken)) {
                XLog.d(TAG, "token is the same and be checking..., token: " + newToken);
                return;
            }
            mParamsHolder.cancelTask();
            mParamsHolder.accessToken = null;
        }

        XLog.d(TAG, "begin a new token checking...");
        mParamsHolder.retryOnFail = true;
        mParamsHolder.cloudEnabled = true;
        mParamsHolder.accessToken = XLinkUserManager.getInstance().getAccessToken();

        // The listener reads mParamsHolder when the check ends, so a disconnect or a newer
        // connectCloud in the meantime changes what it does.
        mParamsHolder.checkTask = XLinkCheckAccessTokenTask.newBuilder()
                .setDependenceTimeout(TIMEOUT_CHECK_TOKEN_EXPIRED)
                .setListener(new TaskListenerAdapter<UserApi.UserInfoResponse>() {
                    @Override
                    public void onError(Task<UserApi.UserInfoResponse> task, Throwable e) {
                        XLog.d(TAG, "checking token onError: " + e.toString());
                        boolean needRetry = false;
                        String newToken = XLinkUserManager.getInstance().getAccessToken();
                        int errorCode = XLinkErrorCodeHelper.getErrorCodeFromException(e);
                        // If the user's token changed after this check began, the failure belongs
                        // to the old token, so connectCloud runs again with the saved retry flag
                        // instead of treating it as expired; needRetry stays false here.
                        if (!StringUtil.equals(mParamsHolder.accessToken, newToken)) {
                            XLog.d(TAG, "token for CM cloud login is invalid but new token is different");
                            if (mParamsHolder.cloudEnabled) {
                                getInstance().connectCloud(mParamsHolder.retryOnFail);
                            } else {
                                needRetry = false;
                            }
                        } else if (errorCode == 4031021 || errorCode == 4001010) {
                            XLog.e(TAG, "token expired");
                            XLog.e(TAG, "user need to reauthorization: " );
                            XLinkUserManager.getInstance().onReauthorization();
                        } else {
                            needRetry = true;
                        }

                        // Clears the slot only while it still holds this task, so a newer check
                        // started by the branch above is kept.
                        if (mParamsHolder.checkTask == task) {
                            mParamsHolder.checkTask = null;
                        }
                        // Other errors retry after a 3-second sleep on the thread running this
                        // callback, and only while the cloud is still enabled and the last connect
                        // asked for retries; the new call starts a fresh check with the current
                        // token.
                        if (needRetry && mParamsHolder.retryOnFail && mParamsHolder.cloudEnabled) {
                            XLog.d(TAG, "retry checking token");
                            try {
                                Thread.sleep(3 * 1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            getInstance().connectCloud(true);
                        }
                    }

                    @Override
                    public void onComplete(Task<UserApi.UserInfoResponse> task, UserApi.UserInfoResponse response) {
                        XLog.d(TAG, "token is valid, now connect cloud");
                        innerConnect();
                        // Cleared afterwards so a later connectCloud(true) starts a new check
                        // instead of treating this one as still running.
                        mParamsHolder.checkTask = null;
                    }
                })
                .build();

        XLinkSDK.startTask(mParamsHolder.checkTask);
    }

    private int innerConnect() {
        // Both listeners are added before the client starts, so its first state change and events
        // reach them; the return value is always 0.
        CloudMQTTClientManager.getInstance().addCMCloudStateListener(mCMStateListenerImpl);
        CloudMQTTClientManager.getInstance().addCMEventListener(mCMEventListenerImpl);
        CloudMQTTClientManager.getInstance().start();
        return 0;
    }

    private boolean isInvalidUserInfo() {
        int uid = XLinkUserManager.getInstance().getUid();
        String auth = XLinkUserManager.getInstance().getAuthString();
        String accessToken = XLinkUserManager.getInstance().getAccessToken();
        if (uid <= 0 || StringUtil.isEmpty(auth) || StringUtil.isEmpty(accessToken)) {
            return true;
        }
        return false;
    }

    //Dispatch Methods
    void handleEventNotify(EventNotify eventNotify) {
        // Called from XLinkCloudDataDispatcher's message handler with the event already copied
        // into the public model.
        for (XLinkCloudListener listener : mCloudListeners) {
            listener.onEventNotify(eventNotify);
        }
    }
    
    private void notifyConfigCloudListenerCallback(final CloudConnectionState state) {
        // The config listener may be null, in which case only the added listeners are told.
        final XLinkCloudListener cloudListener = XLinkSDK.getConfig().getXLinkCloudListener();
        if (cloudListener != null) {
            cloudListener.onCloudStateChanged(state);
        }
    }

    /**
     * cmState is not read; the config listener is told before the added listeners.
     */
    private void notifyConnectionStateChanged(final CloudConnectionState curState, int cmState) {
        //同步--Config
        notifyConfigCloudListenerCallback(curState);

        //同步--Add
        synchronized (mCloudListeners) {
            for (XLinkCloudListener cloudListener : mCloudListeners) {
                cloudListener.onCloudStateChanged(curState);
            }
        }
    }

    /**
     * Shared by connectCloud, disconnect and the check task's callbacks; accessToken is the token
     * the current check started with and is compared against the user's current token to spot
     * changes.
     */
    private static class LoginParamsHolder {
        String accessToken;
        boolean cloudEnabled;
        boolean retryOnFail;
        Task checkTask;

        /**
         * Works with no task as well; the field is cleared either way, so a later connectCloud
         * sees no running check.
         */
        void cancelTask() {
            if (checkTask != null) {
                checkTask.cancel();
            }
            checkTask = null;
        }
    }

    private static class CMCloudStateListenerImpl implements CMCloudStateListener {
        @Override
        public void onCMStateChanged(final CloudConnectionState curState, Throwable cmProtocalErrCode) {
            // Each of the three known states is passed on unchanged with cmState 0, the error
            // argument is ignored and any other state is dropped.
            switch (curState) {
                case CONNECTED:
                    XLinkCloudConnectionManager.getInstance().notifyConnectionStateChanged(CloudConnectionState.CONNECTED, 0);
                    break;
                case CONNECTING:
                    XLinkCloudConnectionManager.getInstance().notifyConnectionStateChanged(CloudConnectionState.CONNECTING, 0);
                    break;
                case DISCONNECTED:
                    XLinkCloudConnectionManager.getInstance().notifyConnectionStateChanged(CloudConnectionState.DISCONNECTED, 0);
                    break;
                default:
                    break;
            }
        }
    }

    private static class CMCloudEventListenerImpl implements CMEventListener {
        /**
         * Built once with the main looperable, so event notifications are handled on that looper's
         * thread.
         */
        final XLinkCloudDataDispatcher dispatcher = new XLinkCloudDataDispatcher(XLinkHandlerHelper.getInstance().getMainLooperable());

        @Override
        public void onEventNotify(XLinkCoreEventNotify xLinkCoreEventNotify) {
            dispatcher.dispatchEventNotify(xLinkCoreEventNotify);
        }

        @Override
        public void onSysEvent(XLinkCoreSysEvent xLinkCoreSysEvent) {
            // System events and data points run on the caller's thread; only event notifications
            // are queued.
            dispatcher.handleSysEvent(xLinkCoreSysEvent);
        }

        @Override
        public void onDataPointUpdateCloud(int deviceId, String macAddress, List<XLinkCoreDataPoint> dataPoints) {
            dispatcher.handleDataPointsFromCloud(deviceId, macAddress, dataPoints);
        }
    }
}
