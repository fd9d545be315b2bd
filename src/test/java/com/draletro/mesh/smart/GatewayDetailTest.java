package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.draletro.ble.lib.mesh.MeshParameters;
import com.draletro.mesh.smart.adapter.AdapterPeripheral;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.fragment.PeripheralFragment;
import com.draletro.mesh.smart.ui.fragment.device.gateway.GatewayDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A gateway node brought into the region by the app's add flow, its detail page
 * from the peripherals tab (rename; rows that need a login) and its removal from that tab.
 */
public class GatewayDetailTest extends GatewayTestBase {

    @Test
    public void gatewayDetailRenameThenDelete() {
        MainActivity main = connectGateway();
        final AppMesh meshBle = AppMesh.getInstance(app);
        final String region = node.meshName;
        Page detail = openGatewayDetail(main);
        fragment(detail.activity, GatewayDetailFragment.class);

        // no account yet: the network row asks for a login first
        click(detail.activity.findViewById(R.id.fragment_gateway_detail_setting_network));
        assertEquals(app.getString(R.string.error_login_first), ShadowToast.getTextOfLatestToast());

        // rename through the title: the node in the mesh and the DB row take the new name
        rename(detail.activity, "Hall");
        waitUntil("the new name in the node", 100, new Condition() {
            @Override
            public boolean done() {
                return "Hall".equals(node.name);
            }
        });
        MeshDevice stored = null;
        for (MeshDevice d : ((AppContext) app).appDb.getMeshDevices(region)) {
            if (d.getShortAddr() == node.shortAddr) {
                stored = d;
            }
        }
        assertNotNull(stored);
        assertEquals("Hall", stored.getName());

        detail.activity.onBackPressed();
        detail.returnTo(main);
        RecyclerView list = (RecyclerView) fragment(main, PeripheralFragment.class).getView()
                .findViewById(R.id.fragment_peripheral_recyclerView);
        assertEquals("Hall", ((AdapterPeripheral) list.getAdapter()).getItem(0).getName(main));

        // Delete it from the tab; the DB row, the app's gateway and the node's membership go
        click(row(list, 0).findViewById(R.id.vh_peripheral_ibt_del));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(((AppContext) app).appDb.getMeshDevices(region).isEmpty());
        assertNull(meshBle.getGateway(gatewayMac));
        waitUntil("the node kicked out", 100, new Condition() {
            @Override
            public boolean done() {
                return MeshParameters.MESH_NAME.equals(node.meshName);
            }
        });
    }
}
