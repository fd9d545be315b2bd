package com.draletro.mesh.smart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.draletro.mesh.smart.adapter.AdapterBindDevice;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.gateway.Gateway;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.fragment.device.gateway.GatewayBindDeviceFragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.WifiGateway;

/**
 * The cloud and gateway path from the app's start: with a gateway node added to the region, its
 * detail page registers a new account and logs in; back on the detail page the
 * app syncs, finds the gateway on the LAN and subscribes it and its sub-devices; the
 * bound-device page binds a light to a sub-device (the gateway's bind table and the
 * sub-device's cloud name) and "all lights" to the other, switches the first off and removes both;
 * then the detail page logs out.
 */
public class GatewayBindTest extends GatewayTestBase {

    @Test
    public void registerLoginSyncBindAndLogout() throws Exception {
        MainActivity main = connectGateway(1);
        final WifiGateway wifiGateway = new WifiGateway(cloud, gatewayMac, 2);
        wifiGateway.start();
        try {
            // detail -> user centre -> register a new account
            Page detail = openGatewayDetail(main);
            click(detail.activity.findViewById(R.id.fragment_gateway_detail_user_center));
            // Robolectric matches a result to its request by the intent's filter, which the user
            // centre and login pages share: the user centre's result goes back by its request code
            int centerRequest = shadowOf(detail.activity).peekNextStartedActivityForResult().requestCode;
            Page center = page();
            click(center.activity.findViewById(R.id.fragment_gateway_user_center_sgv_register));
            Page register = page();
            String email = "bind" + System.nanoTime() + "@example.com";
            type(register.activity, R.id.fragment_gateway_user_register_account_mail, email);
            type(register.activity, R.id.fragment_gateway_user_register_account_password, "secret1");
            type(register.activity, R.id.fragment_gateway_user_register_account_password_again, "secret1");
            click(register.activity.findViewById(R.id.fragment_gateway_user_register));
            waitUntil("the account registered", 50, new Condition() {
                @Override
                public boolean done() {
                    return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            assertTrue(register.activity.isFinishing());

            // user centre -> login; both pages close and the detail page syncs the gateway
            click(center.activity.findViewById(R.id.fragment_gateway_user_center_sgv_login));
            final Page login = page();
            type(login.activity, R.id.fragment_gateway_user_login_account_mail, email);
            type(login.activity, R.id.fragment_gateway_user_login_account_password, "secret1");
            click(login.activity.findViewById(R.id.fragment_gateway_user_login_login));
            waitUntil("the login page closed", 50, new Condition() {
                @Override
                public boolean done() {
                    return login.activity.isFinishing();
                }
            });
            login.returnTo(center.activity);
            assertTrue(center.activity.isFinishing());
            shadowOf(detail.activity).callOnActivityResult(centerRequest,
                    shadowOf(center.activity).getResultCode(), shadowOf(center.activity).getResultIntent());
            final Gateway gateway = AppMesh.getInstance(app).getGateway(gatewayMac);
            waitUntil("the gateway and its sub-devices subscribed", 100, new Condition() {
                @Override
                public boolean done() {
                    return gateway.connect() && gateway.getArrayChildDevice().size() == 2
                            && gateway.getArraySubscribeChildDevice().isEmpty();
                }
            });
            final WifiGateway.Node sub = wifiGateway.getSubDevices().get(0);
            assertTrue(cloud.getSubscribers(sub.getDeviceId()).contains(cloud.getUser(email).id));

            click(detail.activity.findViewById(R.id.fragment_gateway_detail_bind_device));
            final Page bind = page();
            fragment(bind.activity, GatewayBindDeviceFragment.class);
            final RecyclerView list = (RecyclerView) bind.activity.findViewById(R.id.fragment_gateway_bind_device_list);
            final AdapterBindDevice rows = (AdapterBindDevice) list.getAdapter();
            assertEquals(0, rows.getDataList().size());

            // add: the lights row (after "all lights") -> the light
            shadowOf(bind.activity).clickMenuItem(R.id.add);
            Page choice = page();
            RecyclerView choices = (RecyclerView) choice.activity.findViewById(R.id.fragment_choice_device_list);
            click(row(choices, 1));
            click(row(choices, 0));
            choice.returnTo(bind.activity);
            waitUntil("the bind table at the gateway", 100, new Condition() {
                @Override
                public boolean done() {
                    return wifiGateway.getGatewayNode().getValue(2)[0] == 1;
                }
            });
            waitUntil("the bound light listed", 100, new Condition() {
                @Override
                public boolean done() {
                    return rows.getDataList().size() == 1;
                }
            });
            MeshDevice light = (MeshDevice) rows.getDataList().get(0);
            assertEquals(AppMesh.getInstance(app).getDevicesByOnline().get(0).getShortAddr(), light.getShortAddr());
            // one entry: the sub-device's address 1 and the light's mesh address, low byte first
            assertArrayEquals(new byte[]{1, 1, (byte) light.getShortAddr(), (byte) (light.getShortAddr() >> 8)},
                    Arrays.copyOf(wifiGateway.getGatewayNode().getValue(2), 4));
            // the sub-device took the light's name in the cloud
            assertEquals(light.getName(app), cloud.getDevice(sub.getDeviceId()).getName());

            // a second binding ("all lights", the top row) names the unbound sub-device, not the bound one
            final WifiGateway.Node sub2 = wifiGateway.getSubDevices().get(1);
            final String all = MeshDevice.getAllMeshDevice().getName(app);
            shadowOf(bind.activity).clickMenuItem(R.id.add);
            choice = page();
            click(row((RecyclerView) choice.activity.findViewById(R.id.fragment_choice_device_list), 0));
            choice.returnTo(bind.activity);
            waitUntil("the unbound sub-device renamed", 100, new Condition() {
                @Override
                public boolean done() {
                    return rows.getDataList().size() == 2 && all.equals(cloud.getDevice(sub2.getDeviceId()).getName());
                }
            });
            assertEquals(light.getName(app), cloud.getDevice(sub.getDeviceId()).getName());

            // switch the bound sub-device off
            assertTrue(sub.isOn(1));
            click(row(list, 0).findViewById(R.id.adapter_gateway_bind_device_ibt_switch));
            waitUntil("the sub-device off", 100, new Condition() {
                @Override
                public boolean done() {
                    return !sub.isOn(1);
                }
            });

            // remove both: the gateway's table is rewritten each time, at last empty (a report of
            // the earlier table may still redraw the list before the new one comes in)
            for (int left = 1; left >= 0; left--) {
                final int count = left;
                assertTrue(row(list, 0).performLongClick());
                click(row(list, 0).findViewById(R.id.adapter_gateway_bind_device_ibt_delete));
                waitUntil("the bind table at the gateway and in the list", 100, new Condition() {
                    @Override
                    public boolean done() {
                        return wifiGateway.getGatewayNode().getValue(2)[0] == count && rows.getDataList().size() == count;
                    }
                });
            }

            // the detail page's logout row
            bind.activity.onBackPressed();
            click(detail.activity.findViewById(R.id.fragment_gateway_detail_loginout));
            waitUntil("logged out", 100, new Condition() {
                @Override
                public boolean done() {
                    return !AppMesh.getInstance(app).getUserGateway().isLogin();
                }
            });
        } finally {
            wifiGateway.stop();
        }
    }
}
