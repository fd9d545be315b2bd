package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.aldevia.restful.api.app.UserAuthApi;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.listener.XLinkScanDeviceListener;
import cn.aldevia.sdk.v5.listener.XLinkTaskListener;
import cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.connection.XLinkScanDeviceTask;
import cn.aldevia.sdk.v5.module.http.XLinkSyncDeviceListTask;
import cn.aldevia.sdk.v5.module.subscription.XLinkAddDeviceTask;

import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayLogin;
import com.draletro.mesh.smart.bean.gateway.UserGateway;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.GatewayHosts;
import standin.WifiGateway;

/**
 * The cloud user and gateway path through the app's own AppXLink and SDK against the cloud and
 * gateway stand-ins on 127.0.0.1 (jobs 50, 51, 53, 54).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGatewayTest {

    private static final long TIMEOUT = 40000;

    @Before
    public void startHostsAndApp() throws Exception {
        GatewayHosts.start();
        // as AppStart does once its permissions are granted (createMeshBle starts AppXLink)
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        app.createDb();
        app.createMeshBle();
    }

    @After
    public void stopApp() {
        ((AppContext) RuntimeEnvironment.getApplication()).destoryMeshBle();
    }

    /** Runs the main looper, its clock keeping up with the real one, until the condition holds. */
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

    private static String newEmail() {
        return "user" + System.nanoTime() + "@example.com";
    }

    private static void register(String email, String password) throws Exception {
        final AtomicReference<Response<UserAuthApi.EmailRegisterResponse>> answer = new AtomicReference<>();
        AppXLink.register(email, password, new Callback<UserAuthApi.EmailRegisterResponse>() {
            @Override
            public void onResponse(Call<UserAuthApi.EmailRegisterResponse> call, Response<UserAuthApi.EmailRegisterResponse> response) {
                answer.set(response);
            }

            @Override
            public void onFailure(Call<UserAuthApi.EmailRegisterResponse> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        await("register", () -> answer.get() != null);
        assertTrue(answer.get().isSuccessful());
    }

    /** Collects the app's logout event. */
    public static class Events {
        final AtomicReference<EventGatewayLogin> logout = new AtomicReference<>();

        @Subscribe
        public void onLogin(EventGatewayLogin event) {
            if (event.event == EventAbs.EVENT.GW_LOGIN_OUT) {
                logout.set(event);
            }
        }
    }

    @Test
    public void registerLoginSyncSetDataPointLogout() throws Exception {
        WifiGateway gateway = GatewayHosts.gateway();
        String email = newEmail();
        register(email, "secret1");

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
        // kept as the login page keeps it
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        UserGateway user = new UserGateway(email, "secret1");
        app.appDb.saveUserGateway(user);
        user.setLogin(true);
        app.meshBle.setUserGateway(user, false);
        await("cloud session", () -> XLinkCloudConnectionManager.getInstance().isCloudConnected());

        // the gateway on the LAN, as AppMesh.scanLocalDevice finds it
        final AtomicReference<XDevice> found = new AtomicReference<>();
        XLinkScanDeviceTask scan = XLinkScanDeviceTask.newBuilder()
                .setProductIds(WifiGateway.PID_GATEWAY)
                .setTotalTimeout((int) TIMEOUT)
                .setScanDeviceListener(new XLinkScanDeviceListener() {
                    @Override
                    public void onScanResult(XDevice device) {
                        found.compareAndSet(null, device);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(Void result) {
                    }

                    @Override
                    public void onError(XLinkCoreException e) {
                    }
                })
                .build();
        AppXLink.startTask(scan);
        await("LAN scan", () -> found.get() != null);
        AppXLink.scanStop(scan);
        assertEquals(GatewayHosts.GATEWAY_MAC, found.get().getMacAddress());

        // subscribed as AppMesh.subscribeDevice does
        final AtomicReference<Object> added = new AtomicReference<>();
        AppXLink.startTask(XLinkAddDeviceTask.newBuilder()
                .setXDevice(found.get())
                .setConnectLocal(false)
                .setListener(new TaskListenerAdapter<XDevice>() {
                    @Override
                    public void onComplete(Task<XDevice> task, XDevice result) {
                        added.set(result);
                    }

                    @Override
                    public void onError(Task<XDevice> task, Throwable error) {
                        added.set(error);
                    }
                })
                .build());
        await("subscribe", () -> added.get() != null);
        assertTrue(String.valueOf(added.get()), added.get() instanceof XDevice);

        // the device list, as AppMesh.syncDeviceList reads it
        final AtomicReference<List<XDevice>> list = new AtomicReference<>();
        AppXLink.startTask(XLinkSyncDeviceListTask.newBuilder()
                .setConnectLocal(false)
                .setListener(new TaskListenerAdapter<List<XDevice>>() {
                    @Override
                    public void onComplete(Task<List<XDevice>> task, List<XDevice> result) {
                        list.set(result);
                    }
                })
                .build());
        await("device list", () -> list.get() != null);
        XDevice device = null;
        for (XDevice d : list.get()) {
            if (GatewayHosts.GATEWAY_MAC.equals(d.getMacAddress())) {
                device = d;
            }
        }
        assertNotNull(device);
        assertEquals(gateway.getGatewayNode().getDeviceId(), device.getDeviceId());
        final XDevice gatewayDevice = device;
        await("cloud connection of the gateway", () -> gatewayDevice.getCloudConnectionState() == XDevice.State.CONNECTED);

        // a data point set by the app reaches the gateway
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            assertTrue(gateway.getGatewayNode().isOn(1));
            AppXLink.updateDataPoint(device, new XLinkDataPoint(1, DataPointValueType.BOOL, false));
            await("data point at the gateway", () -> !GatewayHosts.gateway().getGatewayNode().isOn(1));

            new AppXLink().loginOut();
            await("logout", () -> events.logout.get() != null);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertFalse(gateway.getGatewayNode().isOn(1));
    }

    /**
     * On the gateway login page the user types the account and a password the cloud does not take
     * and taps login: the page shows the app's error.
     */
    @Test
    public void wrongPasswordShowsTheAppsError() throws Exception {
        String email = newEmail();
        register(email, "secret1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleBackActivity.class);
        intent.putExtra(SingleBackActivity.BUNDLE_KEY_PAGE, SingleBackPage.GATEWAY_USER_LOGIN.getValue());
        SingleBackActivity activity = Robolectric.buildActivity(SingleBackActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.fragment_gateway_user_login_account_mail)).setText(email);
        ((EditText) activity.findViewById(R.id.fragment_gateway_user_login_account_password)).setText("wrong12");
        assertTrue(activity.findViewById(R.id.fragment_gateway_user_login_login).performClick());
        shadowOf(Looper.getMainLooper()).idle();

        await("error dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null;
        });
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_unknown), message.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
