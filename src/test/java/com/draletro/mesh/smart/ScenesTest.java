package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draletro.mesh.smart.adapter.AdapterScene;
import com.draletro.mesh.smart.adapter.AdapterSceneSettings;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.ui.MainActivity;

import org.junit.Test;

import standin.MeshLights;

/** Scenes on the Scenes tab and the scene settings page. */
public class ScenesTest extends MeshJobTestBase {

    /**
     * Main type 4, second type 1, passed to connect for each light.
     */
    private static final int[] RGB = {4, 1};
    /** Scene 1 as the lights hold it: colour type, on, level 60, hue 10, saturation 20. */
    private static final byte[] SCENE_1 = {3, 1, 60, 10, 20};

    /**
     * Read by configure while connect adds the lights, so it must be set before connect is called.
     */
    private boolean withScene;

    @Override
    protected void configure(MeshLights.Light light) {
        if (withScene) {
            // A clone per light, so changing one light's scene bytes leaves the other light and
            // the constant unchanged.
            light.scenes.put(1, SCENE_1.clone());
        }
    }

    private static RecyclerView sceneList(MainActivity main) {
        // The list lives in the scenes fragment, so its tab is tapped before the view is looked
        // up.
        tab(main, 2);
        return (RecyclerView) main.findViewById(R.id.fragment_scene_recyclerView);
    }

    private static MeshScene scene(RecyclerView list, int row) {
        return ((AdapterScene) list.getAdapter()).getItem(row);
    }

    /** All off, all on, then scene 1 brings back its stored state. */
    @Test
    public void activateScene() {
        withScene = true;
        MainActivity main = connect(RGB, RGB);
        final MeshLights.Light a = mesh.get(0);
        final MeshLights.Light b = mesh.get(1);
        RecyclerView list = sceneList(main);
        assertEquals(1, scene(list, 2).getSceneId());

        click(row(list, 1).findViewById(R.id.adapter_scene_ibt_switch));
        waitUntil("all off", 50, () -> !a.on && !b.on);
        click(row(list, 0).findViewById(R.id.adapter_scene_ibt_switch));
        // All on brings both lights to the full level, 255.
        waitUntil("all on at full level", 50, () -> a.on && b.on && a.level == 255 && b.level == 255);
        click(row(list, 2).findViewById(R.id.adapter_scene_ibt_switch));
        // Scene 1 restores SCENE_1: level 60, hue 10, saturation 20, switched on.
        waitUntil("scene 1's state", 50, () -> a.level == 60 && b.level == 60 && a.hue == 10 && b.sat == 20 && a.on);
    }

    /** An empty scene is named and given both lights' state; then one light leaves it. */
    @Test
    public void editScene() {
        MainActivity main = connect(RGB, RGB);
        final MeshLights.Light a = mesh.get(0);
        final MeshLights.Light b = mesh.get(1);
        RecyclerView list = sceneList(main);

        // A long press on the empty scene 1 row opens its settings page; page() then builds the
        // activity that was started.
        assertTrue(row(list, 2).performLongClick());
        idleFor(100);
        final Page settings = page();
        rename(settings.activity, "Evening");
        RecyclerView devices = (RecyclerView) settings.activity.findViewById(R.id.fragment_scene_recyclerView);
        // The folded section is one head row; its select button chooses every light in the
        // section.
        assertEquals("one section, folded", 1, devices.getAdapter().getItemCount());
        click(row(devices, 0).findViewById(R.id.adapter_scene_setting_head_btn_select));
        click(settings.activity.findViewById(R.id.fragment_scene_start_setting));
        waitUntil("scene 1 stored in both lights and the page closed", 50, () -> a.scenes.containsKey(1)
                && b.scenes.containsKey(1) && settings.activity.isFinishing());
        // Byte 2 of the stored scene is the level; masking with 0xFF turns the signed byte back
        // into 0..255, since 255 would otherwise read as -1.
        assertEquals("light 1's colour state at level 255", 255, a.scenes.get(1)[2] & 0xFF);
        settings.returnTo(main);
        assertEquals("Evening", scene(list, 2).getSceneName());

        // Light 2 leaves the scene.
        waitUntil("scene 1 listing both lights", 100, () -> scene(list, 2).getDeviceArray().size() == 2);
        // The long press shows the row's settings button, which opens the page again for editing.
        assertTrue(row(list, 2).performLongClick());
        idleFor(100);
        click(row(list, 2).findViewById(R.id.adapter_scene_ibt_settings));
        final Page again = page();
        devices = (RecyclerView) again.activity.findViewById(R.id.fragment_scene_recyclerView);
        click(row(devices, 0).findViewById(R.id.adapter_scene_setting_head_btn_arrow));
        // Unfolded: the head row plus one row for each of the two lights.
        assertEquals("the section unfolded", 3, devices.getAdapter().getItemCount());
        // The second listed light is already in the scene, so it starts selected; the tap that
        // follows deselects it, and the wait after saving expects light b to lose scene 1.
        assertTrue(row(devices, 2).findViewById(R.id.adapter_scene_setting_desc_btn_select).isSelected());
        click(row(devices, 2).findViewById(R.id.adapter_scene_setting_desc_btn_select));
        click(again.activity.findViewById(R.id.fragment_scene_start_setting));
        waitUntil("light 2 out of scene 1", 50, () -> !b.scenes.containsKey(1) && again.activity.isFinishing());
        assertTrue(a.scenes.containsKey(1));
    }

    /** A scene given only light 1 is not written into light 2. */
    @Test
    public void sceneTakesOnlyTheChosenLight() {
        MainActivity main = connect(RGB, RGB);
        RecyclerView list = sceneList(main);

        assertTrue(row(list, 2).performLongClick());
        idleFor(100);
        final Page settings = page();
        RecyclerView devices = (RecyclerView) settings.activity.findViewById(R.id.fragment_scene_recyclerView);
        click(row(devices, 0).findViewById(R.id.adapter_scene_setting_head_btn_arrow));
        click(row(devices, 1).findViewById(R.id.adapter_scene_setting_desc_btn_select));
        // the first light listed (the app lists them by its own addresses)
        int chosen = ((AdapterSceneSettings) devices.getAdapter()).getMeshDeviece(0, 0).getShortAddr();
        final MeshLights.Light a = mesh.get(mesh.get(0).shortAddr == chosen ? 0 : 1);
        final MeshLights.Light b = mesh.get(mesh.get(0).shortAddr == chosen ? 1 : 0);
        click(settings.activity.findViewById(R.id.fragment_scene_start_setting));
        waitUntil("scene 1 stored and the page closed", 50, () -> a.scenes.containsKey(1)
                && settings.activity.isFinishing());
        // Gives any late write to light b time to arrive before checking that it never got scene
        // 1.
        idleFor(1000);
        assertFalse(b.scenes.containsKey(1));
    }

    /** A scene is deleted from every light and its name cleared. */
    @Test
    public void deleteScene() {
        withScene = true;
        MainActivity main = connect(RGB, RGB);
        final MeshLights.Light a = mesh.get(0);
        final MeshLights.Light b = mesh.get(1);
        RecyclerView list = sceneList(main);
        waitUntil("scene 1 listing both lights", 100, () -> scene(list, 2).getDeviceArray().size() == 2);

        assertTrue(row(list, 2).performLongClick());
        idleFor(100);
        View delete = row(list, 2).findViewById(R.id.adapter_scene_ibt_del);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Light b gets scene 2 just before the delete, so re-reading the lights of the deleted
        // scene can list it.
        b.scenes.put(2, SCENE_1.clone());
        click(delete);
        confirm();
        waitUntil("scene 1 gone from the lights", 50, () -> !a.scenes.containsKey(1) && !b.scenes.containsKey(1));
        waitUntil("the row emptied", 100, () -> scene(list, 2).getDeviceArray().isEmpty());
        // The lights of the deleted scene are read again: light b's other scene is listed.
        assertEquals(2, scene(list, 3).getSceneId());
        waitUntil("scene 2 listing light b", 100, () -> scene(list, 3).getDeviceArray().contains(b.shortAddr));
        boolean cleared = false;
        // Looks through the stored scenes of the current region for scene 1 with an empty name.
        for (MeshScene stored : ((AppContext) app).appDb.getScenes(AppMesh.getInstance(app).getMeshShare().getUserName())) {
            cleared |= stored.getSceneId() == 1 && "".equals(stored.getSceneName());
        }
        assertTrue("the name cleared in the database", cleared);
        assertFalse(a.scenes.containsKey(1));
    }
}
