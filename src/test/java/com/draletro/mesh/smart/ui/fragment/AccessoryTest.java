package com.draletro.mesh.smart.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draletro.ble.lib.mesh.MeshParameters;
import com.draletro.mesh.smart.AppContext;
import com.draletro.mesh.smart.MeshJobTestBase;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshOneKey;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.OneKeySettingsActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.fragment.onekey.OneKeyDetailFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.MeshLights;

/**
 * The accessory list, the accessory detail, the one-key device detail and the one-key wizard,
 * from the app's start with a light, a dimmer switch and a one-key remote in the region.
 */
public class AccessoryTest extends MeshJobTestBase {

    private static final int SWITCH = 0x12;
    private static final int ONE_KEY = 0x11;

    /** The stand-in lights and accessories, short addresses 1, 2, ... */
    private List<MeshLights.Light> all;

    /** The tab lists the switch and the remote, not the light; deleting one kicks it out. */
    @Test
    public void accessoriesListedAndDeletedOneIsKickedOut() {
        MainActivity main = connectWith(1, SWITCH, ONE_KEY);
        tab(main, 4);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_peripheral_recyclerView);
        waitUntil("two accessories", 100, new Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals(nameOf(all.get(1)), name(list, 0));
        assertEquals(nameOf(all.get(2)), name(list, 1));

        assertTrue(row(list, 0).performLongClick());
        click(row(list, 0).findViewById(R.id.vh_peripheral_ibt_del));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(nameOf(all.get(2)), name(list, 0));
        waitUntil("the switch kicked out", 100, new Condition() {
            @Override
            public boolean done() {
                return MeshParameters.MESH_NAME.equals(all.get(1).meshName);
            }
        });
        String region = all.get(0).meshName;
        for (MeshDevice device : ((AppContext) app).appDb.getMeshDevices(region)) {
            assertTrue(device.getShortAddr() != all.get(1).shortAddr);
        }
    }

    /**
     * The switch's page lists the first four groups; the switch button of a group turns
     * its lights off, and only those.
     */
    @Test
    public void switchDetailSwitchesItsGroups() {
        MainActivity main = connectWith(2, SWITCH);
        all.get(0).groups[0] = 1; // light 1 in group 0x8001
        tab(main, 4);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_peripheral_recyclerView);
        click(row(list, 0));
        SingleBackActivity page = openStartedPage();
        assertEquals(PeripheralDetailFragment.class, page.getSupportFragmentManager().getFragments().get(0).getClass());
        RecyclerView groups = (RecyclerView) page.findViewById(R.id.fragment_peripheral_detail_list);
        // a header row, then four groups
        assertEquals(5, groups.getAdapter().getItemCount());
        final MeshGroup first = ((AppContext) app).meshBle.getGroupList().get(0);
        assertEquals(0x8001, first.getGroupId());
        // The switch button flips the group; tapped until it is off.
        click(row(groups, 1).findViewById(R.id.adapter_group_ibt_switch));
        if (first.isOpen()) {
            click(row(groups, 1).findViewById(R.id.adapter_group_ibt_switch));
        }
        waitUntil("the group's light off", 100, new Condition() {
            @Override
            public boolean done() {
                return !all.get(0).on;
            }
        });
        assertTrue(all.get(1).on);
    }

    /**
     * The remote's page shows the setting the remote reports (a group switch with a
     * delay) and keeps it in the DB.
     */
    @Test
    public void oneKeyDetailShowsAndStoresTheRemoteSetting() {
        MainActivity main = connectWith(1, ONE_KEY);
        // type 1 (switch and level), target group 0x8001, delay 30
        all.get(1).oneKey = new byte[]{1, 0x01, (byte) 0x80, 30, 0, 0, 0, 0, 0, 0};
        tab(main, 4);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_peripheral_recyclerView);
        click(row(list, 0));
        final SingleBackActivity page = openStartedPage();
        final MeshDevice remote = ((AppContext) app).meshBle.getMeshDevice(all.get(1).shortAddr);
        waitUntil("the remote's setting stored", 100, new Condition() {
            @Override
            public boolean done() {
                return ((AppContext) app).appDb.findMeshOneKey(remote.getMacs()) != null;
            }
        });
        MeshOneKey stored = ((AppContext) app).appDb.findMeshOneKey(remote.getMacs());
        assertEquals(1, stored.getType());
        assertEquals(0x8001, stored.getShortAddr());
        assertEquals(30, stored.getDelayTime());
        String action = text(page, R.id.fragment_onekey_detail_tv_shortclick_action);
        assertEquals(app.getString(R.string.onekey_open_and_close) + "(" + app.getString(R.string.onekey_delay_close) + ")",
                action);
        assertEquals(app.getString(R.string.onekey_function_switch_level), text(page, R.id.fragment_onekey_detail_tv_longclick_action));
    }

    /** The wizard (all lights -> switch and level -> finish) writes the setting into the remote. */
    @Test
    public void oneKeyWizardWritesTheRemote() {
        MainActivity main = connectWith(1, ONE_KEY);
        tab(main, 4);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_peripheral_recyclerView);
        click(row(list, 0));
        final SingleBackActivity page = openStartedPage();
        fragment(page, OneKeyDetailFragment.class);
        waitUntil("the title enabled", 100, new Condition() {
            @Override
            public boolean done() {
                return page.findViewById(R.id.toolbar_title).isEnabled();
            }
        });
        click(page.findViewById(R.id.fragment_onekey_detail_layout_set));
        Intent request = nextStarted(OneKeySettingsActivity.class);
        OneKeySettingsActivity wizard = Robolectric.buildActivity(OneKeySettingsActivity.class, request).setup().get();

        // object: all lights (row 0)
        RecyclerView objects = (RecyclerView) wizard.findViewById(R.id.fragment_base_select_recyclerView);
        click(row(objects, 0));
        click(wizard.findViewById(R.id.fragment_base_select_btn_next));
        // function: the first (switch and level), chosen for the RGB light
        RecyclerView functions = visibleList(wizard);
        click(row(functions, 0));
        click(visibleNext(wizard));
        click(wizard.findViewById(R.id.fragment_one_key_select_finish_btn_finish));
        assertTrue(wizard.isFinishing());

        waitUntil("the remote written", 100, new Condition() {
            @Override
            public boolean done() {
                byte[] k = all.get(1).oneKey;
                return k[0] == 1 && k[1] == (byte) 0xFF && k[2] == (byte) 0xFF;
            }
        });
    }

    // -------------------------------------------------------------------------------- helpers

    /**
     * The app started with RGB lights and accessories of the given types, all brought into its
     * region by the app's own add flow (MeshJobTestBase.connect).
     */
    private MainActivity connectWith(int lightCount, int... accessoryTypes) {
        int[][] types = new int[lightCount + accessoryTypes.length][];
        for (int i = 0; i < types.length; i++) {
            types[i] = i < lightCount ? new int[]{4, 1} : new int[]{accessoryTypes[i - lightCount], 0};
        }
        MainActivity main = connect(types);
        all = mesh;
        return main;
    }

    private String nameOf(MeshLights.Light light) {
        return ((AppContext) app).meshBle.getMeshDevice(light.shortAddr).getName();
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.vh_peripheral_name)).getText().toString();
    }

    private static String text(SingleBackActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The select list of the wizard step now shown (the hidden steps keep theirs). */
    private static RecyclerView visibleList(OneKeySettingsActivity wizard) {
        return (RecyclerView) shown(wizard).findViewById(R.id.fragment_base_select_recyclerView);
    }

    private static View visibleNext(OneKeySettingsActivity wizard) {
        return shown(wizard).findViewById(R.id.fragment_base_select_btn_next);
    }

    private static View shown(OneKeySettingsActivity wizard) {
        for (android.support.v4.app.Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no step shown");
    }
}
