package com.draletro.mesh.smart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.fragment.device.gateway.GatewayNetSettingFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.WifiGateway;

/**
 * With the user signed in, the gateway's network row opens the Wi-Fi page, which hands the
 * phone's network and the typed password to the gateway by smartlink and closes when the gateway
 * with the page's MAC answers. On the way: the detail page shows the account and the user
 * centre's "modify password" sends the password mail.
 */
public class GatewayNetTest extends GatewayTestBase {

    @Test
    public void networkSettingReachesTheGateway() throws Exception {
        MainActivity main = connectGateway();
        WifiGateway wifiGateway = new WifiGateway(cloud, gatewayMac, 0);
        wifiGateway.start();
        try {
            final String email = signIn();

            // the phone is on "Home"
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("Home");
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi).setConnectionInfo(info);

            Page detail = openGatewayDetail(main);
            // the detail page shows the signed-in account
            ViewGroup userCenter = (ViewGroup) detail.activity.findViewById(R.id.fragment_gateway_detail_user_center);
            assertEquals(email, ((TextView) userCenter.getChildAt(1)).getText().toString());

            // user centre "modify password" sends the forgot-password mail
            click(userCenter);
            Page center = page();
            click(center.activity.findViewById(R.id.fragment_gateway_user_center_sgv_modify_password));
            waitUntil("the mail sent message", 50, new Condition() {
                @Override
                public boolean done() {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null;
                }
            });
            assertEquals(app.getString(R.string.forgot_password_tip),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            List<String[]> mails = cloud.getMails();
            assertEquals(email, mails.get(mails.size() - 1)[0]);
            click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            assertTrue(center.activity.isFinishing());
            click(detail.activity.findViewById(R.id.fragment_gateway_detail_setting_network));
            final Page net = page();
            fragment(net.activity, GatewayNetSettingFragment.class);
            assertEquals("Home", ((EditText) net.activity.findViewById(R.id.fragment_gateway_net_setting_net)).getText().toString());
            type(net.activity, R.id.fragment_gateway_net_setting_net_password, "wifipass");
            click(net.activity.findViewById(R.id.fragment_gateway_net_setting_confirm));
            waitUntil("the gateway to answer", 100, new Condition() {
                @Override
                public boolean done() {
                    return net.activity.isFinishing();
                }
            });
            assertArrayEquals(new String[]{"Home", "wifipass"}, wifiGateway.getWifi());
            assertTrue(net.activity.isFinishing());
        } finally {
            wifiGateway.stop();
        }
    }
}
