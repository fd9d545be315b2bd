/*
 * Robolectric tests for the app's background work, driven through the simulated mesh (`lights` and
 * `mesh`) and the helpers of MeshJobTestBase. Bluetooth changes are made by flipping the shadow
 * adapter and then broadcasting the matching state. SDK events are posted straight onto the
 * default EventBus, as the SDK listeners would post them. Link and heartbeat behaviour is forced
 * by changing fields of the simulated lights. Each test waits for the app's reaction with
 * `idleFor` or `waitUntil`, and `closeMesh` runs after every test.
 */
package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import cn.aldevia.restful.api.app.UserAuthApi;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.bean.event.EventHeart;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayLogin;
import com.draletro.mesh.smart.bean.event.gateway.EventGateway;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayDataPoint;
import com.draletro.mesh.smart.bean.gateway.Gateway;
import com.draletro.mesh.smart.bean.gateway.UserGateway;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.OneKeySettingsActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.MeshLights;

/**
 * What runs in the background of the app: the Bluetooth state watchers, the mesh
 * notification parser, the reconnect loop, the gateway event handlers of AppMesh (events posted
 * as the SDK's listeners in AppXLink post them) and the one-key/accessory page handlers.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest extends MeshJobTestBase {

    /**
     * The same pair is passed to `connect` once per light, so `connect(RGB, RGB)` gives the two
     * lights that the reconnect test uses as `mesh.get(0)` and `mesh.get(1)`.
     */
    private static final int[] RGB = {4, 1};

    /**
     * Runs after every test and calls the app's `destoryMeshBle`, so mesh state built by one test
     * does not carry into the next.
     */
    @After
    public void closeMesh() {
        ((AppContext) app).destoryMeshBle();
    }

    /**
     * Only flips the shadow default adapter's enabled flag and sends no broadcast, so a receiver
     * notices the change only after `broadcastState` follows.
     */
    private static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /**
     * Sends the system's state-changed broadcast with the given state, then idles 100 so that
     * registered receivers and whatever they post get to run before the test asserts.
     */
    private void broadcastState(int state) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.putExtra(BluetoothAdapter.EXTRA_STATE, state);
        app.sendBroadcast(intent);
        idleFor(100);
    }

    /** Bluetooth off at the start: AppStart asks for it and opens Main once it is on. */
    @Test
    public void appStartWaitsForBluetooth() {
        // Every permission the start screen could ask for is granted up front, so the missing
        // Bluetooth is the thing it has to react to.
        bluetooth(false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", Manifest.permission.WAKE_LOCK);
        Robolectric.buildActivity(AppStart.class).setup();
        idleFor(1000);
        // The enable request must be the first activity started; Main may start only after the
        // STATE_ON broadcast.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        bluetooth(true);
        broadcastState(BluetoothAdapter.STATE_ON);
        nextStarted(MainActivity.class);
        assertTrue(AppMesh.getInstance(app).isEnabled());
    }

    /** Bluetooth switched off under Main: Main asks for it, and a yes reopens Main. */
    @Test
    public void mainAsksAgainWhenBluetoothGoesOff() {
        MainActivity main = startApp();
        bluetooth(false);
        broadcastState(BluetoothAdapter.STATE_OFF);
        // Main asks for Bluetooth with startActivityForResult, so the request is read from the
        // for-result queue, and its answer is fed back through `receiveResult`.
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());

        bluetooth(true);
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        idleFor(100);
        nextStarted(MainActivity.class);
        // The yes opens a fresh Main and finishes the old one.
        assertTrue(main.isFinishing());
    }

    /** The light settings page shows the version the light reports (0xC8 through the parser). */
    @Test
    public void versionAnswerReachesSettingsPage() {
        MainActivity main = connect(RGB);
        // The version is set on the simulated light before the page opens, so the only way "42"
        // reaches the page is the page's own query and the parsed answer.
        mesh.get(0).firmwareVersion = 42;
        Bundle args = new Bundle();
        args.putSerializable("tag_device", AppMesh.getInstance(app).getDevices().get(0));
        SingleBackActivity.showSimpleBack(main, SingleBackPage.LIGHT_SETTING, args);
        SingleBackActivity settings = openStartedPage();
        final TextView version = (TextView) settings.findViewById(R.id.tv_version);
        // The text is trimmed before comparing, so padding around the number in the view does not
        // fail the check.
        waitUntil("the version", 50, () -> "42".equals(version.getText().toString().trim()));
    }

    /** A dropped link marks the lights offline; the loop rescans and they come back online. */
    @Test
    public void reconnectsAfterDroppedLink() {
        connect(RGB, RGB);
        final AppMesh appMesh = AppMesh.getInstance(app);
        String connected = appMesh.getMeshAdapter().getMeshController().getMeshPeripheral().getMac();
        // Of the two lights, the one whose MAC matches the peripheral the phone is linked through
        // is the one to cut, because dropping the other would not break the link.
        MeshLights.Light via = mesh.get(0).mac.equals(connected) ? mesh.get(0) : mesh.get(1);

        assertTrue(lights.dropLink(via));
        idleFor(50);
        for (MeshDevice device : appMesh.getDevices()) {
            // After 50 idle ms every device must already read offline, and not just the one whose
            // link was dropped.
            assertFalse(device.getName() + " offline", device.onLine());
        }
        waitUntil("both lights online again", 200, () -> {
            int online = 0;
            for (MeshDevice device : appMesh.getDevices()) {
                online += device.onLine() ? 1 : 0;
            }
            return online == 2;
        });
        // Commands reach the mesh again.
        appMesh.callSwitch(0xFFFF, false);
        waitUntil("both lights off", 50, () -> !mesh.get(0).on && !mesh.get(1).on);
    }

    /** The SDK's login and logout events set the user's login flag. */
    @Test
    public void loginAndLogoutEventsSetTheFlag() {
        startApp();
        AppContext context = (AppContext) app;
        // A user is stored before the event arrives, because the assertions read the mail of the
        // user gateway that AppMesh holds after the login.
        context.appDb.saveUserGateway(new UserGateway("user@example.com", "secret1"));
        AppMesh appMesh = AppMesh.getInstance(app);

        EventGatewayLogin in = new EventGatewayLogin(EventAbs.EVENT.GW_LOGIN_IN, EventGatewayLogin.FLAG_LOGIN_SUCCESS);
        // The success event carries an empty auth response.
        in.userAuthResponse = new UserAuthApi.UserAuthResponse();
        EventBus.getDefault().post(in);
        idleFor(10);
        assertEquals("user@example.com", appMesh.getUserGateway().getMail());
        assertTrue(appMesh.getUserGateway().isLogin());

        // The logout event uses flag 1; the login flag must be false once the event has been
        // handled.
        EventBus.getDefault().post(new EventGatewayLogin(EventAbs.EVENT.GW_LOGIN_OUT, 1));
        idleFor(10);
        assertFalse(appMesh.getUserGateway().isLogin());
    }

    /** A gateway added to the mesh takes its bind table from the SDK's data-point event. */
    @Test
    public void dataPointEventFillsBindTable() {
        MainActivity main = startAppConnected(1);
        lights.add("A4:C1:38:00:00:08", "GW", 0x20, 1, 5, 8);
        shadowOf(main).clickMenuItem(R.id.menu_add);
        addFoundLights(1);
        final AppMesh appMesh = AppMesh.getInstance(app);
        // A one-element array holds the MAC, because the lambda passed to `waitUntil` can only
        // capture effectively final locals.
        final String[] mac = new String[1];
        waitUntil("the gateway known to the app", 100, () -> {
            for (MeshDevice device : appMesh.getSwitchList()) {
                // Only a device that reports itself a gateway and whose gateway MAC AppMesh
                // already resolves counts, so the event below targets a gateway the app knows.
                if (device.isGateway() && appMesh.getGateway(device.getGatewayMac()) != null) {
                    mac[0] = device.getGatewayMac();
                }
            }
            return mac[0] != null;
        });
        final Gateway gateway = appMesh.getGateway(mac[0]);

        // Two bindings: light 1 to group 0x8001, light 2 to group 0x8002 (count, then address and group).
        EventGatewayDataPoint event = new EventGatewayDataPoint(mac[0], EventGateway.EVEN_GATEWAY.COMPLETE);
        event.list = new ArrayList<>();
        event.list.add(new XLinkDataPoint(1, DataPointValueType.BOOL, true));
        event.list.add(new XLinkDataPoint(2, DataPointValueType.BYTE_ARRAY, new byte[]{2, 1, 1, (byte) 0x80, 2, 2, (byte) 0x80}));
        EventBus.getDefault().post(event);
        // The bind table is checked by its child count first; `getArrayBind` is keyed by the light
        // address and holds the group from the event's byte-array data point.
        waitUntil("the bind table", 50, () -> gateway.getBindChildCount() == 2);
        assertEquals(Integer.valueOf(0x8001), gateway.getArrayBind().get(1));
        assertEquals(Integer.valueOf(0x8002), gateway.getArrayBind().get(2));
    }

    /** Heartbeats seen by the app (EventHeart), counted by the test. */
    public static class Beats {
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void onBeat(EventHeart event) {
            count.incrementAndGet();
        }
    }

    /**
     * The one-key settings page and the remote's detail page re-send the heartbeat before
     * each interval the remote asks for ends; the detail page tells when the remote stops answering.
     */
    @Test
    public void oneKeySettingsKeepsTheHeartbeat() {
        MainActivity main = startAppConnected(1);
        MeshLights.Light remote = lights.add("A4:C1:38:00:00:07", "K7", 0x11, 1, 5, 7);
        remote.heartbeat = 2;
        shadowOf(main).clickMenuItem(R.id.menu_add);
        addFoundLights(1);
        final AppMesh appMesh = AppMesh.getInstance(app);
        final MeshDevice[] found = new MeshDevice[1];
        waitUntil("the remote online", 100, () -> {
            for (MeshDevice device : appMesh.getSwitchList()) {
                if (device.isOneKeyDevice() && device.onLine()) {
                    found[0] = device;
                }
            }
            return found[0] != null;
        });
        Beats beats = new Beats();
        EventBus.getDefault().register(beats);
        try {
            Intent intent = new Intent(app, OneKeySettingsActivity.class);
            intent.putExtra(OneKeySettingsActivity.BUNDLE_TAG_DEVICE, found[0]);
            ActivityController<OneKeySettingsActivity> page = Robolectric.buildActivity(OneKeySettingsActivity.class, intent).setup();
            // 2 s asked for: a beat every 1.5 s of the page's clock.
            waitUntil("three heartbeats", 100, () -> beats.count.get() >= 3);
            // Pausing must stop the page's timer: at a beat every 1.5 s, 5000 idle ms would give
            // three beats, but only one answer already in flight is allowed.
            page.pause();
            int paused = beats.count.get();
            idleFor(5000);
            assertTrue("at most the answer in flight after the pause", beats.count.get() <= paused + 1);
            page.resume();
            // Resuming must restart the timer, so two more beats are expected from the count taken
            // at resume.
            final int resumed = beats.count.get();
            waitUntil("heartbeats again after the resume", 100, () -> beats.count.get() >= resumed + 2);
            // The settings page is torn down fully before the detail page opens, so the beats
            // counted next come from the detail page alone.
            page.pause().stop().destroy();

            // the remote's detail page keeps it too, and says the remote is inactive once
            // it answers no more
            Bundle args = new Bundle();
            args.putSerializable("MeshDevice", found[0]);
            SingleBackActivity.showSimpleBack(main, SingleBackPage.ONE_KEY_DETAIL, args);
            openStartedPage();
            final int before = beats.count.get();
            waitUntil("three heartbeats on the detail page", 100, () -> beats.count.get() >= before + 3);
            remote.shortAddr += 0x40; // out of reach: nothing answers at its address
            waitUntil("the inactive dialog", 100, () -> {
                // The dialog is found through Robolectric's latest-dialog record, and its message
                // is compared with the string resource, so any other dialog does not satisfy the
                // wait.
                Dialog dialog = ShadowDialog.getLatestDialog();
                TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
                return message != null && dialog.isShowing()
                        && app.getString(R.string.onekey_message_inactive).equals(message.getText().toString());
            });
        } finally {
            // Unregistered in finally, so a failed wait does not leave the counter subscribed for
            // later tests.
            EventBus.getDefault().unregister(beats);
        }
    }

    /** Renaming on the accessory page writes the name, and the page re-reads it 400 ms later. */
    @Test
    public void accessoryRenameIsReadBack() {
        MainActivity main = connect(RGB);
        final MeshLights.Light light = mesh.get(0);
        Bundle args = new Bundle();
        args.putSerializable("MeshDevice", AppMesh.getInstance(app).getDevices().get(0));
        SingleBackActivity.showSimpleBack(main, SingleBackPage.PERIPHERAL_DETAIL, args);
        final SingleBackActivity page = openStartedPage();

        // Tapping the title opens the rename dialog; its input is found by type, by walking the
        // dialog's view tree.
        click(page.tvTitle);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText("Desk");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The first wait proves the name was written to the light; the second proves the page read
        // it back into its title, rather than only echoing the input.
        waitUntil("the new name at the light", 50, () -> "Desk".equals(light.name));
        waitUntil("the name read back", 50, () -> "Desk".equals(page.tvTitle.getText().toString()));
    }

    /**
     * Depth-first search that returns the first EditText in child order, the view itself if it is
     * one, or null when the tree holds none.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
