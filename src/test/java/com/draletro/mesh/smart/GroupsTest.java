/*
 * Drives the Groups tab and the group editor through the app's UI on a connected mesh, then checks
 * the effect on the mesh's MeshLights.Light objects. Each test connects lights, switches to tab 1
 * and acts on rows of the group list. Commands reach the lights asynchronously, so results are
 * awaited with waitUntil rather than asserted at once. inGroup reads a light's group bytes to
 * check membership.
 */
package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.fragment.LightColorsFragment;

import org.junit.Test;

import standin.MeshLights;

/** The Groups tab and the group editor. */
public class GroupsTest extends MeshJobTestBase {

    /**
     * Linear scan of the light's group byte array, so an empty array yields false; the tests pass
     * small group numbers such as 1 and 2.
     */
    private static boolean inGroup(MeshLights.Light light, int id) {
        for (byte group : light.groups) {
            if (group == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looked up from the activity's view tree, so the Groups tab must already be shown (tab 1).
     */
    private static RecyclerView groupList(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.fragment_groups_recyclerView);
    }

    /** A group of two lights is switched, dimmed through its detail page and cleared. */
    @Test
    public void groupsTab() {
        // The wait below expects group 1 (row 0) to list the first two lights, while the third
        // light must stay untouched throughout.
        MainActivity main = connect(new int[]{4, 1, 1}, new int[]{4, 1, 1}, new int[]{4, 1});
        final MeshLights.Light a = mesh.get(0);
        final MeshLights.Light b = mesh.get(1);
        final MeshLights.Light other = mesh.get(2);
        tab(main, 1);
        final RecyclerView list = groupList(main);
        // Row i stands for group i + 1 in these tests: row 0 is group 1, row 1 is group 2.
        assertEquals("the eight mesh groups", 8, list.getAdapter().getItemCount());
        // The prefix includes the space so that a count such as "20 …" would not pass as "2".
        waitUntil("group 1 listing its two lights", 100, () -> ((TextView) row(list, 0)
                .findViewById(R.id.adapter_group_count)).getText().toString().startsWith("2 "));
        assertTrue(((TextView) row(list, 1).findViewById(R.id.adapter_group_count)).getText().toString().startsWith("0 "));

        click(row(list, 0).findViewById(R.id.adapter_group_ibt_switch));
        waitUntil("the group's lights off", 50, () -> !a.on && !b.on);
        assertTrue(other.on);

        // A plain click on a non-empty group opens its detail page, whereas in editGroup an empty
        // row opens the editor instead.
        click(row(list, 0));
        Page detail = page();
        LightColorsFragment colours = fragment(detail.activity, LightColorsFragment.class);
        SeekBar level = (SeekBar) colours.getView().findViewById(R.id.fragment_light_color_sbar_brightness);
        drag(level, 0.3f);
        // The progress is read back after the drag because the exact value depends on the bar's
        // width and maximum; the lights must then report that same level.
        final int chosen = level.getProgress();
        waitUntil("the group's lights dimmed and on", 50, () -> a.on && b.on && a.level == chosen && b.level == chosen);
        // 255 is the level the untouched light keeps.
        assertEquals(255, other.level);
        detail.activity.onBackPressed();
        // The later rows must be read from main's list, so the test has to return there first.
        detail.returnTo(main);

        // A long press puts the rows into edit mode, which reveals the delete button; the idle
        // lets that take effect before the row is read again.
        assertTrue(row(list, 0).performLongClick());
        idleFor(100);
        View delete = row(list, 0).findViewById(R.id.adapter_group_ibt_del);
        assertEquals(View.VISIBLE, delete.getVisibility());
        click(delete);
        // Nothing is sent until the confirmation dialog is accepted.
        confirm();
        waitUntil("the group cleared in the lights", 50, () -> !inGroup(a, 1) && !inGroup(b, 1));
        assertTrue(((TextView) row(list, 0).findViewById(R.id.adapter_group_count)).getText().toString().startsWith("0 "));
    }

    /** An empty group is named and given a light; a second edit sends only the change. */
    @Test
    public void editGroup() {
        MainActivity main = connect(new int[]{4, 1}, new int[]{4, 1});
        final MeshLights.Light a = mesh.get(0);
        final MeshLights.Light b = mesh.get(1);
        tab(main, 1);
        RecyclerView list = groupList(main);

        // Row 1 (group 2) starts empty, so the click opens the editor rather than the detail page.
        click(row(list, 1)); // empty: the editor opens
        Page edit = page();
        rename(edit.activity, "Kitchen");
        RecyclerView devices = (RecyclerView) edit.activity.findViewById(R.id.fragment_select_device_recyclerView);
        // The editor lists every light of the mesh, two here, and row 0 is light a.
        assertEquals(2, devices.getAdapter().getItemCount());
        click(row(devices, 0).findViewById(R.id.adapter_select_device_check));
        shadowOf(edit.activity).clickMenuItem(R.id.menu_complete);
        // The editor finishes only after the complete action has been handled, so the wait covers
        // both conditions.
        waitUntil("light 1 in group 2 and the editor closed", 50, () -> inGroup(a, 2) && edit.activity.isFinishing());
        assertFalse(inGroup(b, 2));
        edit.returnTo(main);
        assertEquals("Kitchen", ((TextView) row(list, 1).findViewById(R.id.adapter_group_name)).getText().toString());
        boolean saved = false;
        // The stored group record for row 1's group carries id 0x8002, and the loop ORs the
        // matches so that any one row satisfies the check.
        for (MeshGroup group : ((AppContext) app).appDb.getGroups(AppMesh.getInstance(app).getMeshShare().getUserName())) {
            saved |= group.getGroupId() == 0x8002 && "Kitchen".equals(group.getGroupName());
        }
        assertTrue("the name is stored", saved);

        // Now light 2 instead of light 1.
        waitUntil("group 2 listing light 1", 100, () -> ((TextView) row(list, 1)
                .findViewById(R.id.adapter_group_count)).getText().toString().startsWith("1 "));
        // The group is no longer empty, so a plain click would open the detail page; the long
        // press and settings button reopen the editor instead.
        assertTrue(row(list, 1).performLongClick());
        idleFor(100);
        click(row(list, 1).findViewById(R.id.adapter_group_ibt_settings));
        Page again = page();
        devices = (RecyclerView) again.activity.findViewById(R.id.fragment_select_device_recyclerView);
        // The editor preselects the current members, here light a.
        assertTrue(row(devices, 0).findViewById(R.id.adapter_select_device_check).isSelected());
        click(row(devices, 0).findViewById(R.id.adapter_select_device_check));
        click(row(devices, 1).findViewById(R.id.adapter_select_device_check));
        shadowOf(again.activity).clickMenuItem(R.id.menu_complete);
        waitUntil("light 2 in and light 1 out of group 2", 50, () -> inGroup(b, 2) && !inGroup(a, 2)
                && again.activity.isFinishing());
        again.returnTo(main);
        // The app's own model of group 2 is updated only after the lights answer, hence the wait
        // on its device array.
        final MeshGroup kitchen = AppMesh.getInstance(app).getGroup(0x8002);
        waitUntil("the tab's group 2 holding light 2 only", 100, () -> kitchen.getDeviceArray().size() == 1
                && kitchen.getDeviceArray().contains(b.shortAddr));

        // The editor shows the new members; with none chosen, the group is emptied.
        assertTrue(row(list, 1).performLongClick());
        idleFor(100);
        click(row(list, 1).findViewById(R.id.adapter_group_ibt_settings));
        Page third = page();
        devices = (RecyclerView) third.activity.findViewById(R.id.fragment_select_device_recyclerView);
        // Once the editor reopens, it reflects the new membership: only light b is checked.
        assertFalse(row(devices, 0).findViewById(R.id.adapter_select_device_check).isSelected());
        assertTrue(row(devices, 1).findViewById(R.id.adapter_select_device_check).isSelected());
        // Unchecking the only member and completing sends removal to both lights.
        click(row(devices, 1).findViewById(R.id.adapter_select_device_check));
        shadowOf(third.activity).clickMenuItem(R.id.menu_complete);
        waitUntil("group 2 empty", 50, () -> !inGroup(a, 2) && !inGroup(b, 2));
    }
}
