package com.draletro.mesh.smart;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.recycler.BaseAdapter;

import java.util.Locale;

import standin.MeshLights;

/**
 * A gateway node brought into a new region by the app's own add flow, as startAppConnected does
 * for lights (the app lists gateways apart from its lights, so it is waited for as a gateway).
 */
public abstract class GatewayTestBase extends MeshJobTestBase {

    protected MeshLights.Light node;
    /** The gateway's Wi-Fi MAC as the app keys its gateways (12 hex digits). */
    protected String gatewayMac;

    protected MainActivity connectGateway() {
        node = lights.add("A4:C1:38:00:00:01", "G1", 0x20, 1, 5, 1);
        gatewayMac = String.format(Locale.ROOT, "%02X%02X%02X%02X%02X%02X", node.gatewayMac[0], node.gatewayMac[1],
                node.gatewayMac[2], node.gatewayMac[3], node.gatewayMac[4], node.gatewayMac[5]);
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        openStartedPage();
        final SingleBackActivity scan = openStartedPage();
        final View search = scan.findViewById(R.id.fragment_search_tbtn_search);
        toggle(search);
        waitUntil("the scan to find the gateway", 500, new Condition() {
            @Override
            public boolean done() {
                RecyclerView list = (RecyclerView) scan.findViewById(R.id.fragment_search_recyclerView);
                return ((BaseAdapter<?, ?>) list.getAdapter()).getDataList().size() == 1;
            }
        });
        waitUntil("the search button", 100, new Condition() {
            @Override
            public boolean done() {
                return search.isEnabled();
            }
        });
        toggle(search);
        shadowOf(scan).clickMenuItem(R.id.menu_complete);
        final AppMesh mesh = AppMesh.getInstance(app);
        waitUntil("the gateway known in the region", 500, new Condition() {
            @Override
            public boolean done() {
                return scan.isFinishing() && mesh.isNormal() && mesh.getGateway(gatewayMac) != null;
            }
        });
        return main;
    }

    /** Peripherals tab -> the gateway's row -> GATEWAY_DETAIL. */
    protected Page openGatewayDetail(MainActivity main) {
        tab(main, 4);
        RecyclerView list = (RecyclerView) fragment(main, com.draletro.mesh.smart.ui.fragment.PeripheralFragment.class)
                .getView().findViewById(R.id.fragment_peripheral_recyclerView);
        click(row(list, 0));
        return page();
    }
}
