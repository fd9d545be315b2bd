/*
 * Drives the app through adding lights to a region, reconnecting to it on a relaunch and removing
 * a light. Each outcome is checked in three places: the lights held by the inherited `lights`
 * collection (their own mesh name, key and short address), the in-memory mesh from `AppMesh`, and
 * the rows stored in `AppDb`. Each test seeds lights with `lights.add` or `startAppConnected`,
 * steps through the UI by menu items and list rows, and polls with `waitUntil` where results
 * arrive later.
 */
package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.fragment.LightsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.MeshLights;

/** Add new devices to the mesh, connect to the current region, remove a light. */
public class DeviceAddTest extends AppTestBase {

    /**
     * Fetched on each call rather than kept in a field, so a lookup after `destoryMeshBle` and a
     * relaunch does not reuse a reference taken earlier.
     */
    private AppMesh mesh() {
        return AppMesh.getInstance(app);
    }

    /**
     * The cast assumes the test's application object is an `AppContext`, which owns the database.
     */
    private AppDb db() {
        return ((AppContext) app).appDb;
    }

    /** The found lights take the new region's name and code and are saved with it. */
    @Test
    public void foundLightsJoinTheNewRegionAndAreSaved() {
        startAppConnected(2);
        MeshShare share = mesh().getMeshShare();
        assertTrue(share.isHighGrade());
        // Every light must carry the share's user name and key as its own mesh credentials, which
        // shows each one moved into the new region.
        for (MeshLights.Light light : lights.all()) {
            assertEquals(share.getUserName(), light.meshName);
            assertEquals(share.getUserKey(), light.meshPassword);
        }
        // Exactly one stored region and, under its name, one row per connected light.
        assertEquals(1, db().getMeshShares().size());
        assertEquals(2, db().getMeshDevices(share.getUserName()).size());
    }

    /** Two new lights with the same short address end up with different ones. */
    @Test
    public void duplicateShortAddressesAreReassigned() {
        // The two calls differ only in MAC and name, so the lights start out equal in every other
        // respect.
        lights.add("A4:C1:38:00:00:01", "L1", 4, 1, 5, 1);
        lights.add("A4:C1:38:00:00:02", "L2", 4, 1, 5, 1);
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        addFoundLights(2);
        // Compared after the add flow, so at least one light must have been given a new address.
        assertNotEquals(lights.all().get(0).shortAddr, lights.all().get(1).shortAddr);
        assertEquals(2, mesh().getDevices().size());
    }

    /** A device unticked in the scan list stays in the factory mesh. */
    @Test
    public void untickedDeviceIsNotAdded() {
        // Unlike the previous test, the last argument differs here (1 and 2).
        lights.add("A4:C1:38:00:00:01", "L1", 4, 1, 5, 1);
        lights.add("A4:C1:38:00:00:02", "L2", 4, 1, 5, 2);
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        // The page opened from the add menu is not used directly; opening it leads on to the scan
        // page, which the second call returns.
        openStartedPage();
        final SingleBackActivity scan = openStartedPage();
        final View search = scan.findViewById(R.id.fragment_search_tbtn_search);
        toggle(search);
        final RecyclerView list = (RecyclerView) scan.findViewById(R.id.fragment_search_recyclerView);
        // Three adapter items means the banner row plus both lights.
        waitUntil("two devices listed", 10, new Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
        // The second toggle is only issued once the search button is enabled again.
        waitUntil("the search button", 10, new Condition() {
            @Override
            public boolean done() {
                return search.isEnabled();
            }
        });
        toggle(search);
        // Without a measure and layout, the RecyclerView binds no view holders, and
        // `findViewHolderForAdapterPosition` would find none to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Row 0 is the banner; row 1 is unticked.
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_scan_device_check));
        shadowOf(scan).clickMenuItem(R.id.menu_complete);
        // The page must have closed and the mesh must be normal with exactly one device, and that
        // device online, before the light-side counts are read.
        waitUntil("one light online in the region", 10, new Condition() {
            @Override
            public boolean done() {
                return scan.isFinishing() && mesh().isNormal() && mesh().getDevices().size() == 1
                        && mesh().getDevices().get(0).onLine();
            }
        });
        // Counts lights whose own mesh name matches the region; exactly one shows that the
        // unticked light kept its old mesh.
        int inRegion = 0;
        for (MeshLights.Light light : lights.all()) {
            inRegion += light.meshName.equals(mesh().getMeshShare().getUserName()) ? 1 : 0;
        }
        assertEquals(1, inRegion);
        assertEquals(1, db().getMeshDevices(mesh().getMeshShare().getUserName()).size());
    }

    /**
     * On the next launch, once the user picks the stored region, the app logs in to it,
     * loads the cached lights, seeds groups and scenes and reads each light's state again.
     */
    @Test
    public void nextLaunchConnectsToTheStoredRegion() {
        startAppConnected(2);
        final String region = mesh().getMeshShare().getUserName();
        ((AppContext) app).destoryMeshBle();
        // The first light's state is changed only after the app's mesh is torn down, so the off
        // state and level 40 checked below can only come from reading the light again, not from
        // the cache.
        MeshLights.Light first = lights.all().get(0);
        first.on = false;
        first.level = 40;

        // A fresh launch through `AppStart`, idled for 1000 ms, then the `MainActivity` it started
        // is built from that intent.
        Robolectric.buildActivity(AppStart.class).setup();
        idleFor(1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
        click(main.findViewById(R.id.acitity_main_tvw_nav_region));
        SingleBackActivity regions = openStartedPage();
        RecyclerView rows = (RecyclerView) regions.findViewById(R.id.fragment_region_list_recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_share_btn_select));
        // Waits for the mesh to be normal, on the same region name as before, with both lights
        // online.
        waitUntil("the stored region connected", 10, new Condition() {
            @Override
            public boolean done() {
                int online = 0;
                for (MeshDevice device : mesh().getDevices()) {
                    online += device.onLine() ? 1 : 0;
                }
                return mesh().isNormal() && region.equals(mesh().getMeshShare().getUserName()) && online == 2;
            }
        });
        MeshDevice device = mesh().getMeshDevice(first.shortAddr);
        assertFalse(device.isOpen());
        assertEquals(40, device.getLevel());
        // The group and scene lists must hold exactly these counts once seeding has run.
        assertEquals(8, mesh().getGroupList().size());
        assertEquals(18, mesh().getSceneList().size());
    }

    /** A light removed on the Lights tab leaves the mesh, the caches and the DB. */
    @Test
    public void removedLightIsKickedOut() {
        MainActivity main = startAppConnected(2);
        String region = mesh().getMeshShare().getUserName();
        RecyclerView rows = lightRows(main);
        MeshDevice removed = mesh().getDevices().get(0);
        // The long press must be handled (`performLongClick` returns true) before row 1's delete
        // button is used; the list is then measured and laid out again before that button is
        // looked up.
        assertTrue(rows.findViewHolderForAdapterPosition(1).itemView.performLongClick());
        rows = lightRows(main);
        click(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_device_ibt_del));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        idleFor(500);

        MeshLights.Light light = lightWith(removed.getShortAddr());
        // Back on the mesh name "Light" that the lights start with, so the removed light left the
        // region.
        assertEquals("Light", light.meshName);
        assertEquals(1, mesh().getDevices().size());
        assertEquals(1, db().getMeshDevices(region).size());
        // With one device left the adapter still has two rows, one besides the device.
        assertEquals(2, lightRows(main).getAdapter().getItemCount());
    }

    /**
     * Linear search by short address; the test fails with an `AssertionError` when no light
     * matches.
     */
    private MeshLights.Light lightWith(int shortAddr) {
        for (MeshLights.Light light : lights.all()) {
            if (light.shortAddr == shortAddr) {
                return light;
            }
        }
        throw new AssertionError("no light at " + shortAddr);
    }

    /**
     * Shared by tests: finds the `LightsFragment` among the activity's fragments and lays out its
     * list so view holders exist; fails the test if the tab is absent.
     */
    static RecyclerView lightRows(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LightsFragment) {
                RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.fragment_lights_recyclerView);
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                return list;
            }
        }
        throw new AssertionError("no Lights tab");
    }
}
