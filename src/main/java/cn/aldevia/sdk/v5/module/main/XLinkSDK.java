package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.error.ErrorCodeInterceptor;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudDataInterceptor;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.manager.XLinkGatewayCloudDataListenerImpl;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.subscription.XLinkSubscriptionResultInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Entry of the SDK. init takes the config and sets up the core with it; start brings up the
 * managers (devices, cloud connection) and the core (LAN discovery, local sessions) and connects
 * the cloud when a user is signed in; stop takes them down and cancels the tasks still running.
 * Tasks run on the config's task executor. The app's task listeners hear from their tasks on the
 * main thread; the SDK's own listeners (of the inner tasks it starts) hear on the task threads.
 */
public class XLinkSDK {
    private static final String TAG = "XLinkSDK";

    private static volatile XLinkConfig sConfig = XLinkConfig.defaultConfig();
    private static volatile boolean sStarted = false;

    private static volatile boolean sDebugMqtt = false;
    private static volatile boolean sDebugEncryption = false;
    private static volatile boolean sDebugGateway = false;

    /** Tasks started here and not yet seen stopped, so that stop() can cancel them. */
    private static final Set<Task> sTasks = new CopyOnWriteArraySet<>();

    /** Listeners of classes in this package tree are the SDK's own. */
    private static final String SDK_PACKAGE = "cn.aldevia.sdk.";

    private XLinkSDK() {
    }

    /**
     * Takes the config: its error code tables, protocol and core settings (cloud server, SSL,
     * interceptors), user object, user listener and device state listener. The data and cloud
     * listeners are read from the config when there is news.
     */
    public static synchronized void init(XLinkConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config can not be null");
        }
        sConfig = config;
        InterceptorProvider provider = config.getInterpcetorProvider();
        for (ErrorCodeInterceptor interceptor : provider.createErrorCodeInterceptor()) {
            XLinkErrorCodeHelper.registerErrorCodeInterceptor(interceptor);
        }
        ProtocolManager.getInstance().init(provider.createProtocolInterceptor());
        XLinkCoreConfig.getInstance()
                .setCloudServer(config.getServerAddress(), config.getServerPort())
                .setEnableSSL(config.isEnableSSL())
                .setUseHttpTunnel(config.isEnableHttpTunnel())
                .setSSLFactoryProvider(config.getSSLFactoryProviderable())
                .setInterceptors(provider.createClientInfoInterceptor(),
                        provider.createDeviceClientInterceptor(),
                        provider.createLocalSessionInterpcetor(),
                        cloudDataInterceptors(provider),
                        provider.createLocalDataInterceptor());
        updateCoreDebug();
        XLinkUserManager.getInstance().setUser(config.getXLinkUser());
        XLinkUserManager.getInstance().setUserManagerListener(config.getUserListener());
        XLinkDeviceManager.getInstance().addDeviceStateListener(config.getDeviceStateListener());
        XLog.d(TAG, "init with api server " + config.getApiServerUrl() + ":" + config.getApiServerPort()
                + ", cloud server " + config.getServerAddress() + ":" + config.getServerPort());
    }

    public static XLinkConfig getConfig() {
        return sConfig;
    }

    public static boolean isStarted() {
        return sStarted;
    }

    /**
     * Does nothing when already started.
     */
    public static synchronized void start() {
        if (sStarted) {
            return;
        }
        XLog.d(TAG, "start");
        sStarted = true;
        XLinkCloudConnectionManager.getInstance().init();
        XLinkDeviceManager.getInstance().init(XLinkHandlerHelper.getInstance().getMainLooperable());
        XLinkCoreSDK.getInstance().start();
        if (XLinkUserManager.getInstance().isUserAuthorized()) {
            connectCloud();
        }
    }

    /**
     * Cancels the running tasks and takes the managers down; the signed-in user is kept.
     */
    public static synchronized void stop() {
        if (!sStarted) {
            return;
        }
        XLog.d(TAG, "stop");
        sStarted = false;
        for (Task task : sTasks) {
            task.cancel();
        }
        sTasks.clear();
        XLinkCloudConnectionManager.getInstance().disconnect();
        XLinkCloudConnectionManager.getInstance().deinit();
        XLinkDeviceManager.getInstance().deinit();
        XLinkCoreSDK.getInstance().stop();
    }

    /**
     * Logs the user out (the user listener hears USER_LOGOUT), then stops.
     */
    public static void logoutAndStop() {
        XLinkUserManager.getInstance().logout();
        stop();
    }

    /**
     * Runs the task on the config's task executor. A listener of the app hears from the task on
     * the main thread, as the app's pages show dialogs and touch views from there; the SDK's own
     * inner-task listeners, which push outcomes into the outer tasks, stay on the task threads.
     */
    public static void startTask(Task task) {
        if (task == null) {
            return;
        }
        TaskListener listener = task.getListener();
        if (listener != null && !listener.getClass().getName().startsWith(SDK_PACKAGE)) {
            task.setListenerExecutor(XLinkRestful.MAIN_THREAD);
        }
        pruneStoppedTasks();
        sTasks.add(task);
        sConfig.getTaskExecutor().start(task);
    }

    /**
     * Cancels the task; its listener hears a CancellationException.
     */
    public static void stopTask(Task task) {
        if (task == null) {
            return;
        }
        sTasks.remove(task);
        task.cancel();
    }

    /**
     * Connects the cloud, checking the access token first.
     */
    public static void connectCloud() {
        XLinkCloudConnectionManager.getInstance().connectCloud(true);
    }

    public static void disconnectCloud() {
        XLinkCloudConnectionManager.getInstance().disconnect();
    }

    public static void disconnectLocal(XDevice device) {
        if (sStarted) {
            XLinkDeviceManager.getInstance().disconnectDeviceLocal(device);
        }
    }

    /**
     * Packet logging of the cloud MQTT session.
     */
    public static void debugMQTT(boolean debug) {
        sDebugMqtt = debug;
        updateCoreDebug();
    }

    /**
     * Logging of the decrypted packets of the local (encrypted) sessions.
     */
    public static void debugEncryption(boolean debug) {
        sDebugEncryption = debug;
        updateCoreDebug();
    }

    /**
     * Packet logging of the gateway's sessions.
     */
    public static void debugGateway(boolean debug) {
        sDebugGateway = debug;
        updateCoreDebug();
    }

    /**
     * The core has one packet log for all its sessions; it is on when any switch asks for it.
     */
    private static void updateCoreDebug() {
        XLinkConfig config = sConfig;
        XLinkCoreConfig.getInstance().setDebug(sDebugMqtt || sDebugEncryption || sDebugGateway
                || config.isEnableMqttDebug() || config.isEnableGatewayDebug());
    }

    /**
     * The provider's cloud data interceptors, then the one that reads subscription answers, then
     * one that reads gateway answers: the gateway tasks (sub-device list, tickets, pairing) wait
     * for those whichever config the app uses, and with a gateway config its own gateway
     * interceptor comes first and takes them.
     */
    private static List<CloudDataInterceptor> cloudDataInterceptors(InterceptorProvider provider) {
        List<CloudDataInterceptor> list = new ArrayList<>(provider.createCloudDataInterceptor());
        list.add(new XLinkSubscriptionResultInterceptor());
        list.add(new XLinkGatewayCloudDataInterceptor(new XLinkGatewayCloudDataListenerImpl()));
        return list;
    }

    private static void pruneStoppedTasks() {
        for (Task task : sTasks) {
            Task.State state = task.getState();
            if (state == Task.State.STOPPED || state == Task.State.CANCELED) {
                sTasks.remove(task);
            }
        }
    }
}
