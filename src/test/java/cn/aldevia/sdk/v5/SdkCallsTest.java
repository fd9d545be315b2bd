/*
 * Drives the app's SDK calls end to end under Robolectric, against the cloud and gateway that
 * GatewayHosts starts. Before every test the hosts are started and the app's database and mesh BLE
 * layer are built; the teardown destroys the mesh BLE layer again. Helpers sign a new account in,
 * sync the gateway from the cloud device list and turn task listeners into AtomicReference boxes.
 * await polls a condition while advancing the main looper, so callbacks posted there can run. One
 * test walks a user through the gateway's life; the other checks how stopping a task and stopping
 * the SDK cancel scans.
 */
package cn.aldevia.sdk.v5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.aldevia.restful.api.app.UserAuthApi;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.task.exception.CancellationException;
import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.listener.XLinkScanDeviceListener;
import cn.aldevia.sdk.v5.listener.XLinkTaskListener;
import cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.connection.SearchSubDevicesListener;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayScanSubDevicesTask;
import cn.aldevia.sdk.v5.module.http.XLinkSyncDeviceListTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.sdk.v5.module.subscription.XLinkGatewayAddSubDeviceTask;

import com.draletro.mesh.smart.AppContext;
import com.draletro.mesh.smart.AppXLink;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayDataPoint;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayState;
import com.draletro.mesh.smart.bean.gateway.GatewayApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.GatewayHosts;
import standin.IotCloud;
import standin.WifiGateway;

/**
 * The SDK calls the app makes through AppXLink, as AppContext starts it, against the
 * cloud and gateway stand-ins: the gateway's sub-devices, data points both ways, rename, removal,
 * the listeners' events and the task runner's cancel and stop.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {

    /**
     * Wall-clock limit in ms for await. It is also passed as the SDK task timeouts after an int
     * cast, which 40000 fits.
     */
    private static final long TIMEOUT = 40000;

    @Before
    public void startHostsAndSdk() throws Exception {
        // Runs before every test, so each test sees the hosts started and a new database and mesh
        // BLE layer; stopSdk undoes only the mesh BLE part.
        GatewayHosts.start();
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        app.createDb();
        app.createMeshBle();
    }

    @After
    public void stopSdk() {
        ((AppContext) RuntimeEnvironment.getApplication()).destoryMeshBle();
    }

    /**
     * Polls every 20 ms of wall time and lets the main looper run 20 ms of queued work each round;
     * without idleFor, callbacks posted to the main thread would not run. After TIMEOUT ms it
     * throws an AssertionError naming what it waited for.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Collects what the app's SDK listeners post. */
    public static class Events {
        /**
         * Synchronized because EventBus delivers these events on the posting thread, which need
         * not be the test thread polling the lists.
         */
        final List<EventGatewayDataPoint> dataPoints = Collections.synchronizedList(new ArrayList<EventGatewayDataPoint>());
        final List<EventGatewayState> states = Collections.synchronizedList(new ArrayList<EventGatewayState>());

        @Subscribe
        public void onDataPoint(EventGatewayDataPoint event) {
            dataPoints.add(event);
        }

        @Subscribe
        public void onState(EventGatewayState event) {
            states.add(event);
        }
    }

    /** A new account, signed in (AppXLink.register, AppXLink.login), with the cloud session up. */
    private static IotCloud.User signIn() throws Exception {
        // nanoTime makes the address unique per call, so the two sign-ins in the first test create
        // two separate accounts.
        final String email = "sdk" + System.nanoTime() + "@example.com";
        // Holds either the response's success flag or the failure's Throwable. Null means no
        // answer yet, which is what await polls for.
        final AtomicReference<Object> registered = new AtomicReference<>();
        AppXLink.register(email, "secret1", new Callback<UserAuthApi.EmailRegisterResponse>() {
            @Override
            public void onResponse(Call<UserAuthApi.EmailRegisterResponse> call, Response<UserAuthApi.EmailRegisterResponse> response) {
                registered.set(response.isSuccessful());
            }

            @Override
            public void onFailure(Call<UserAuthApi.EmailRegisterResponse> call, Throwable t) {
                registered.set(t);
            }
        });
        await("register", () -> registered.get() != null);
        // Comparing with Boolean.TRUE makes both a stored Throwable and a false response fail,
        // with the value shown.
        assertEquals(Boolean.TRUE, registered.get());
        final AtomicReference<Object> login = new AtomicReference<>();
        AppXLink.login(email, "secret1", new XLinkTaskListener<UserAuthApi.UserAuthResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(UserAuthApi.UserAuthResponse result) {
                login.set(result);
            }

            @Override
            public void onError(XLinkCoreException e) {
                login.set(e);
            }
        });
        await("login", () -> login.get() != null);
        assertTrue(String.valueOf(login.get()), login.get() instanceof UserAuthApi.UserAuthResponse);
        // A completed login is not taken as a live session; this also waits for the connection
        // manager to report the cloud connected.
        await("cloud session", () -> XLinkCloudConnectionManager.getInstance().isCloudConnected());
        // Returns the cloud's own record of the account, whose id and email the callers use.
        return GatewayHosts.cloud().getUser(email);
    }

    /**
     * The gateway, subscribed to the user beforehand (on the cloud), as the device list sync
     * (XLinkSyncDeviceListTask, as AppMesh.syncDeviceList runs it) hands it over, once its cloud
     * session is up. (The LAN path, scan and subscribe, is GatewayBindTest's.)
     */
    private static XDevice syncGateway(IotCloud.User user) throws Exception {
        // Subscribes on the cloud side directly, so the gateway appears in the synced list without
        // any LAN scan.
        GatewayHosts.cloud().subscribe(user.id, GatewayHosts.gateway().getGatewayNode().getDeviceId());
        final AtomicReference<Object> list = new AtomicReference<>();
        // With setConnectLocal(false), the test waits for the list and then checks the gateway's
        // cloud connection state rather than a local one.
        AppXLink.startTask(XLinkSyncDeviceListTask.newBuilder()
                .setConnectLocal(false)
                .setListener(SdkCallsTest.<List<XDevice>>into(list))
                .build());
        await("device list", () -> list.get() != null);
        assertTrue(String.valueOf(list.get()), list.get() instanceof List);
        XDevice gateway = null;
        // Keeps the entry whose MAC matches. If the list held it twice, the last one wins; if it
        // is absent, assertNotNull fails.
        for (Object o : (List<?>) list.get()) {
            if (GatewayHosts.GATEWAY_MAC.equals(((XDevice) o).getMacAddress())) {
                gateway = (XDevice) o;
            }
        }
        assertNotNull(gateway);
        // An effectively final copy, so the lambda below can capture it.
        final XDevice device = gateway;
        await("cloud connection of the gateway", () -> device.getCloudConnectionState() == XDevice.State.CONNECTED);
        return device;
    }

    /**
     * Completion stores the result and an error stores the Throwable, so await can wait for either
     * and the asserts tell them apart by type. T only fixes the listener type; the box holds
     * Object.
     */
    private static <T> TaskListenerAdapter<T> into(final AtomicReference<Object> box) {
        return new TaskListenerAdapter<T>() {
            @Override
            public void onComplete(Task<T> task, T result) {
                box.set(result);
            }

            @Override
            public void onError(Task<T> task, Throwable error) {
                box.set(error);
            }
        };
    }

    @Test
    public void gatewaySubDevicesDataPointsRenameAndRemoval() throws Exception {
        IotCloud cloud = GatewayHosts.cloud();
        WifiGateway wifiGateway = GatewayHosts.gateway();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // a second user signs in over the first one's session: what follows is done as this user
            signIn();
            // Only this second account is kept; it is the user subscribed and checked below.
            IotCloud.User user = signIn();

            // The Retrofit variant of the password mail (AppXLink.resetPassword, unused by the pages)
            final AtomicReference<Object> reset = new AtomicReference<>();
            AppXLink.resetPassword(user.email, new Callback<GatewayApi.EmailResetPasswordResponse>() {
                @Override
                public void onResponse(Call<GatewayApi.EmailResetPasswordResponse> call, Response<GatewayApi.EmailResetPasswordResponse> response) {
                    reset.set(response.isSuccessful());
                }

                @Override
                public void onFailure(Call<GatewayApi.EmailResetPasswordResponse> call, Throwable t) {
                    reset.set(t);
                }
            });
            await("password mail", () -> reset.get() != null);
            assertEquals(Boolean.TRUE, reset.get());
            List<String[]> mails = cloud.getMails();
            // The mails are checked in list order: the last one's element 0 must equal this user's
            // email.
            assertEquals(user.email, mails.get(mails.size() - 1)[0]);
            final XDevice gateway = syncGateway(user);
            // The app's state listener posts EventGatewayState once the gateway connects, and the
            // first event's tag must be the gateway.
            await("gateway connected event", () -> !events.states.isEmpty());
            assertEquals(GatewayHosts.GATEWAY_MAC, events.states.get(0).tag.getMacAddress());

            // The gateway's sub-devices, scanned as AppMesh.scanChildDevice does, then one subscribed
            final AtomicReference<List<XDevice>> subs = new AtomicReference<>();
            // Results come through the search listener rather than a task listener, so subs is set
            // from there and polled below.
            AppXLink.startTask(XLinkGatewayScanSubDevicesTask.newBuilder()
                    .setProductIds(Collections.singletonList(WifiGateway.PID_SUB_DEVICE))
                    .setXDevice(gateway)
                    .setTotalTimeout((int) TIMEOUT)
                    .setFlag(XLinkGatewayScanSubDevicesTask.FLAG_NEW)
                    .setSearchSubDevicesListener(new SearchSubDevicesListener() {
                        @Override
                        public void onSearchResult(List<XDevice> devices) {
                            subs.set(devices);
                        }
                    })
                    .build());
            await("sub-devices", () -> subs.get() != null);
            // All of the sub-devices GatewayHosts declares must be found, and the first must match
            // the gateway's first sub-device by MAC.
            assertEquals(GatewayHosts.SUB_DEVICES, subs.get().size());
            XDevice sub = subs.get().get(0);
            assertEquals(wifiGateway.getSubDevices().get(0).mac, sub.getMacAddress());
            final AtomicReference<Object> subAdded = new AtomicReference<>();
            // setNeedSubscription(true) is why the cloud must afterwards list the user among the
            // sub-device's subscribers.
            AppXLink.startTask(XLinkGatewayAddSubDeviceTask.newBuilder()
                    .setXDevice(gateway)
                    .setTargetDevice(sub)
                    .setTimeout((int) TIMEOUT)
                    .setNeedSubscription(true)
                    .setListener(SdkCallsTest.<XDevice>into(subAdded))
                    .build());
            await("sub-device subscribed", () -> subAdded.get() != null);
            assertTrue(String.valueOf(subAdded.get()), subAdded.get() instanceof XDevice);
            assertTrue(cloud.getSubscribers(wifiGateway.getSubDevices().get(0).getDeviceId()).contains(user.id));

            // Connected locally again with a listener of its own, which hears it connect
            final List<XDevice.State> subStates = new CopyOnWriteArrayList<>();
            // Disconnecting first means the CONNECTED state awaited below comes from this connect
            // call and its new listener.
            XLinkDeviceManager.getInstance().disconnectDeviceLocal(sub);
            XLinkDeviceManager.getInstance().connectDeviceLocal(sub, new XLinkDeviceStateListener() {
                @Override
                public void onDeviceStateChanged(XDevice device, XDevice.State state) {
                    subStates.add(state);
                }

                @Override
                public void onDeviceChanged(XDevice device, XDevice.Event event) {
                }
            });
            await("the sub-device's listener", () -> subStates.contains(XDevice.State.CONNECTED));

            // The app reads the gateway's data points
            final AtomicReference<Object> read = new AtomicReference<>();
            // The list delivered by the data point read must include index 1, and that data point
            // must read true.
            AppXLink.startTask(AppXLink.taskDataPoint(gateway, SdkCallsTest.<List<XLinkDataPoint>>into(read)));
            await("data points", () -> read.get() != null);
            assertTrue(String.valueOf(read.get()), read.get() instanceof List);
            boolean seen = false;
            for (Object o : (List<?>) read.get()) {
                XLinkDataPoint dp = (XLinkDataPoint) o;
                if (dp.getIndex() == 1) {
                    seen = true;
                    assertTrue(dp.getAsBoolean());
                }
            }
            assertTrue("data point 1 read", seen);

            // The gateway changes data point 1 itself; the app's data listener posts it
            events.dataPoints.clear();
            // Events were cleared just before, so the event awaited next comes from this change;
            // setDataPoints must return 0.
            assertEquals(0, wifiGateway.getGatewayNode().setDataPoints(new byte[]{1, 0x00, 0x01, 0}));
            // The event must carry a list, not merely arrive, and its address must be the
            // gateway's MAC.
            await("data point event", () -> !events.dataPoints.isEmpty() && events.dataPoints.get(0).list != null);
            assertEquals(GatewayHosts.GATEWAY_MAC, events.dataPoints.get(0).address);

            // Rename in the cloud
            AppXLink.updateDeviceName(gateway, "Hall");
            // Polled on the cloud's own device record, since updateDeviceName gives no callback
            // here.
            await("rename", () -> "Hall".equals(cloud.getDevice(gateway.getDeviceId()).getName()));

            // the delete path the pages leave unused (AppXLink.deleteGateway starts these two at once): the bind table
            // (data point 2) cleared, then the subscription removed
            wifiGateway.getGatewayNode().setDataPoints(new byte[]{2, (byte) 0xA0, 0x02, 5, 6});
            AppXLink.clearGatewayChildDataPoints(gateway);
            // Cleared means ten zero bytes, checked first by length and then by content.
            await("bind table cleared", () -> wifiGateway.getGatewayNode().getValue(2).length == 10);
            assertArrayEquals(new byte[10], wifiGateway.getGatewayNode().getValue(2));
            AppXLink.removeGatewaySubscribe(gateway);
            await("unsubscribed", () -> !cloud.getSubscribers(gateway.getDeviceId()).contains(user.id));
            // Removing the subscription must also drop the gateway from the local device manager,
            // keyed by its device tag.
            await("removed locally", () -> !XLinkDeviceManager.getInstance().containsKey(gateway.getDeviceTag()));
        } finally {
            // Unregisters even when an assert fails, so this Events instance does not stay
            // subscribed to the default bus.
            EventBus.getDefault().unregister(events);
        }
    }

    /**
     * A stopped task (AppXLink.scanStop) ends with a cancellation, and XLinkSDK.stop cancels
     * the tasks still running.
     */
    @Test
    public void stopTaskAndStopCancelRunningTasks() throws Exception {
        // Starts the SDK directly; the two scans then run side by side, each reporting into its
        // own box.
        XLinkSDK.start();
        final AtomicReference<XLinkCoreException> first = new AtomicReference<>();
        final AtomicReference<XLinkCoreException> second = new AtomicReference<>();
        Task scan = AppXLink.scanDevice(errorInto(first));
        AppXLink.scanDevice(errorInto(second));
        // Only the first scan is stopped: it must end with a cancel while the second has reported
        // nothing yet.
        AppXLink.scanStop(scan);
        await("cancel", () -> first.get() != null);
        assertTrue(String.valueOf(first.get()), isCancel(first.get()));
        assertEquals(null, second.get());
        // Stopping the SDK must cancel the scan still running, which then reports a cancel of its
        // own.
        AppXLink.stop();
        await("stop", () -> second.get() != null);
        assertTrue(String.valueOf(second.get()), isCancel(second.get()));
    }

    private static boolean isCancel(XLinkCoreException e) {
        // A cancel may show up as the TASK_CANCELED error code or as an error whose cause is
        // CancellationException; either counts.
        return e.getErrorCode() == AppXLink.XLinkErrorCode.TASK_CANCELED || e.getCause() instanceof CancellationException;
    }

    /**
     * Only onError is recorded, since these tests check just how the scans end.
     */
    private static XLinkScanDeviceListener errorInto(final AtomicReference<XLinkCoreException> box) {
        return new XLinkScanDeviceListener() {
            @Override
            public void onScanResult(XDevice device) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(Void result) {
            }

            @Override
            public void onError(XLinkCoreException e) {
                box.set(e);
            }
        };
    }
}
