/*
 * Drives the light detail page, its tabs and menus, and the light settings pages through the UI of
 * a connected mesh. Each test connects lights by type array, opens a page from the Lights tab,
 * acts on its widgets, then waits until the matching MeshLights.Light fields show the command. In
 * the Lights tab, row 0 stands for all lights, so the first single light is row 1. Commands arrive
 * asynchronously, so most checks use waitUntil.
 */
package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draletro.ble.lib.mesh.MeshCode;
import com.draletro.ble.lib.utils.ColorUtils;
import com.draletro.mesh.smart.bean.Atmosphere;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.fragment.AtmosphereFragment;
import com.draletro.mesh.smart.ui.fragment.LightColors2Fragment;
import com.draletro.mesh.smart.ui.fragment.LightColorsFragment;
import com.draletro.mesh.smart.ui.fragment.LightDynamicFragment;
import com.draletro.mesh.smart.ui.fragment.MotorClFragment;
import com.draletro.mesh.smart.ui.fragment.device.LightBeltDynamicFragment;
import com.draletro.mesh.smart.ui.fragment.tune.SwitchFragment;
import com.draletro.mesh.smart.ui.widgets.ColorPickerView;
import com.draletro.mesh.smart.ui.widgets.HopSeekBar;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.MeshLights;

/** The light detail page, its tabs and menu, and the light settings pages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightControlTest extends MeshJobTestBase {

    /**
     * Arrays passed to connect for one light of each kind; the tests also use {9, 1} for a belt,
     * {48, 1} for a motor and {49, 1} for a wall switch.
     */
    private static final int[] RGBWC = {6, 1};
    private static final int[] CCT = {3, 1};
    private static final int[] RGB = {4, 1};

    /** Lights tab row -> LIGHT_DETAIL of that row. */
    private Page openDetail(MainActivity main, int row) {
        // page() returns the single-back page that this click starts.
        click(row(lightList(main), row));
        return page();
    }

    private static RecyclerView lightList(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.fragment_lights_recyclerView);
    }

    /** Brightness, colour and CCT of one light, then the brightness of all lights. */
    @Test
    public void colourCctAndBrightness() throws InterruptedException {
        // Row 1 is the RGBWC light and row 2 the CCT light.
        MainActivity main = connect(RGBWC, CCT);
        final MeshLights.Light rgb = mesh.get(0);
        final MeshLights.Light cct = mesh.get(1);

        // Opening the page for a light with a stored CCT sends nothing: the light switched off
        // stays off.
        ((AppContext) app).meshBle.getMeshDevice(rgb.shortAddr).setCct(120);
        rgb.on = false;
        SingleBackActivity detail = openDetail(main, 1).activity;
        // The idle gives any stray command time to arrive before asserting that none did.
        idleFor(500);
        assertFalse(rgb.on);
        LightColors2Fragment colours = fragment(detail, LightColors2Fragment.class);
        SeekBar level = (SeekBar) colours.getView().findViewById(R.id.fragment_light_color_sbar_brightness);
        drag(level, 0.25f);
        final int chosen = level.getProgress();
        // The bounds only show the drag moved the bar off both ends; the light must then match the
        // exact progress.
        assertTrue(chosen > 0 && chosen < 200);
        waitUntil("the light's level", 50, () -> rgb.level == chosen);

        ColorPickerView picker = (ColorPickerView) colours.getView().findViewById(R.id.fragment_light_color_cpview);
        // The drag starts at the wheel's centre and ends a fifth of the width to the right, so the
        // release point lies off-centre and picks a real colour.
        float cx = picker.getWidth() / 2f;
        float cy = picker.getHeight() / 2f;
        touch(picker, MotionEvent.ACTION_DOWN, cx, cy);
        touch(picker, MotionEvent.ACTION_MOVE, cx + picker.getWidth() / 5f, cy);
        touch(picker, MotionEvent.ACTION_UP, cx + picker.getWidth() / 5f, cy);
        assertTrue("a colour of the wheel", picker.getColor() != 0);
        final int[] hsl = new int[3];
        // The picked colour is converted the same way the app converts it, and the masked low
        // bytes of hue and saturation are what the light is compared with.
        ColorUtils.Color2Hsl(picker.getColor(), hsl);
        waitUntil("the light's colour", 50, () -> rgb.hue == (hsl[0] & 0xFF) && rgb.sat == (hsl[1] & 0xFF) && rgb.on);

        SeekBar cctBar = (SeekBar) colours.getView().findViewById(R.id.cct_brightness);
        // One click on the add button is expected to move the CCT by 3, for example from progress
        // 120 to 123.
        final int warmer = cctBar.getProgress() + 3;
        // The bar passes on one change per HOP_DELAY of real time, and restoring the stored CCT
        // was one.
        Thread.sleep(HopSeekBar.HOP_DELAY + 50);
        click(colours.getView().findViewById(R.id.ivAdd));
        waitUntil("the light's CCT", 50, () -> rgb.cct == warmer);
        // 255 is the level the untouched light keeps.
        assertEquals("the other light is untouched", 255, cct.level);
        detail.onBackPressed();

        // Row 0 stands for all lights.
        detail = openDetail(main, 0).activity;
        // The all-lights page uses LightColorsFragment, while a single RGBWC light gets
        // LightColors2Fragment.
        LightColorsFragment all = fragment(detail, LightColorsFragment.class);
        level = (SeekBar) all.getView().findViewById(R.id.fragment_light_color_sbar_brightness);
        drag(level, 0.5f);
        final int half = level.getProgress();
        waitUntil("both lights' level", 50, () -> rgb.level == half && cct.level == half);
    }

    /** A dynamic mode in fade, then jump, then stopped by tapping it again. */
    @Test
    public void dynamicModes() {
        MainActivity main = connect(RGBWC);
        final MeshLights.Light light = mesh.get(0);
        SingleBackActivity detail = openDetail(main, 1).activity;
        LightDynamicFragment dynamic = fragment(detail, LightDynamicFragment.class);
        RecyclerView modes = (RecyclerView) dynamic.getView().findViewById(R.id.fragment_light_dynamic_list);
        // An RGBWC light offers four dynamic modes.
        assertEquals("the RGB modes", 4, modes.getAdapter().getItemCount());

        // Row 2 is mode id 3, as the wait shows: fade mode reports fadeTime 255, and after the
        // toggle, jump mode reports 0.
        click(row(modes, 2));
        waitUntil("mode 3 fading", 50, () -> light.inMode && light.modeId == 3 && light.fadeTime == 255);
        tap(dynamic.getView().findViewById(R.id.fragment_light_dynamic_mode));
        waitUntil("mode 3 jumping", 50, () -> light.inMode && light.modeId == 3 && light.fadeTime == 0);
        assertTrue(dynamic.getView().findViewById(R.id.fragment_light_dynamic_mode_jump).isSelected());

        // Clicking the running mode a second time stops it instead of restarting it.
        click(row(modes, 2));
        waitUntil("the mode stopped", 50, () -> !light.inMode);
    }

    /** A belt: its dynamic page sends the saved (or first) belt mode as it opens. */
    @Test
    public void beltMode() {
        MainActivity main = connect(new int[]{9, 1});
        final MeshLights.Light belt = mesh.get(0);
        // Only opening the page is needed; the fragment lookup waits for the page, and the belt
        // mode is sent without any further input.
        fragment(openDetail(main, 1).activity, LightBeltDynamicFragment.class);
        waitUntil("the belt mode at the light", 50, () -> belt.belt[0] == 0x21);
    }

    /** An atmosphere applied, then one edited live and saved. */
    @Test
    public void atmospheres() {
        MainActivity main = connect(RGBWC);
        final MeshLights.Light light = mesh.get(0);
        AppDb db = ((AppContext) app).appDb;
        // Row 0 of the atmosphere grid applies this first stored preset, so the expected level and
        // colour come from it.
        final Atmosphere first = db.getAtmospheres().get(0);
        SingleBackActivity detail = openDetail(main, 1).activity;
        AtmosphereFragment atmospheres = fragment(detail, AtmosphereFragment.class);
        RecyclerView grid = (RecyclerView) atmospheres.getView().findViewById(R.id.fragment_atmosphere_recyclerview);

        click(row(grid, 0));
        final int[] hsl = new int[3];
        ColorUtils.Color2Hsl(first.getColor(), hsl);
        waitUntil("the atmosphere on the light", 50, () -> light.on && light.level == first.getLevel()
                && light.hue == (hsl[0] & 0xFF) && light.sat == (hsl[1] & 0xFF));

        // The arrow opens the editor for preset 1, which changes the light live before anything is
        // saved.
        click(row(grid, 1).findViewById(R.id.adapter_atmosphere_btn_arrow));
        Page edit = page();
        SeekBar level = (SeekBar) edit.activity.findViewById(R.id.fragment_eidt_atmosphere_color_sbar_bright);
        drag(level, 0.2f);
        final int chosen = level.getProgress();
        waitUntil("the edited level on the light", 50, () -> light.level == chosen);
        shadowOf(edit.activity).clickMenuItem(R.id.menu_complete);
        edit.returnTo(detail);
        // Completing the edit writes the new level into stored preset 1.
        assertEquals("the preset is saved", chosen, db.getAtmospheres().get(1).getLevel());
    }

    /** The delayed switch-off runs its countdown and switches off; "off" cancels it. */
    @Test
    public void delayedSwitchOff() {
        MainActivity main = connect(RGBWC);
        final MeshLights.Light light = mesh.get(0);
        SingleBackActivity detail = openDetail(main, 1).activity;

        // A one-minute delay followed by off: after 61 s of idle time the light must still be on,
        // which proves the cancel held.
        chooseDelay(detail, 2); // 1 min
        chooseDelay(detail, 0); // off
        idleFor(61000);
        assertTrue("a cancelled delay switches nothing", light.on);

        chooseDelay(detail, 1); // 30 s
        // The page counts the delay down on the phone's wall clock.
        shadowOf(detail).clickMenuItem(R.id.menu_delay);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        String shown = ((TextView) pop.getContentView().findViewById(R.id.layout_delay_pop_tv_time)).getText().toString();
        // Because the countdown uses the wall clock, some seconds may already have passed, so any
        // value from 00:00:20 to 00:00:30 passes.
        assertTrue("the countdown shows up to 30 s: " + shown, shown.matches("00:00:(2\\d|30)"));
        pop.dismiss();
        // At 29 s the light is still on; 2 s more passes the 30 s mark, and the wait then covers
        // the command's delivery.
        idleFor(29000);
        assertTrue(light.on);
        idleFor(2000);
        waitUntil("the light off", 50, () -> !light.on);
    }

    /**
     * Opens the delay popup from the menu and clicks list item position, with a row view built
     * from the adapter; the idle lets the choice apply before the caller continues.
     */
    private void chooseDelay(SingleBackActivity detail, int position) {
        shadowOf(detail).clickMenuItem(R.id.menu_delay);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = (ListView) pop.getContentView().findViewById(R.id.layout_delay_pop_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idleFor(100);
    }

    /** The curtain motor's start, close, position bar and stop. */
    @Test
    public void motor() {
        // Close is expected to give off with level 255, and start to give on with level 0.
        MainActivity main = connect(new int[]{48, 1});
        final MeshLights.Light motor = mesh.get(0);
        SingleBackActivity detail = openDetail(main, 1).activity;
        MotorClFragment cl = fragment(detail, MotorClFragment.class);

        click(cl.getView().findViewById(R.id.tv_close));
        waitUntil("closed", 50, () -> !motor.on && motor.level == 255);
        click(cl.getView().findViewById(R.id.tv_start));
        waitUntil("started", 50, () -> motor.on && motor.level == 0);
        SeekBar position = (SeekBar) cl.getView().findViewById(R.id.fragment_cl_sbar_brightness);
        drag(position, 0.5f);
        final int half = position.getProgress();
        // The bounds show that a drag to the middle landed away from both ends.
        assertTrue(half > 60 && half < 200);
        waitUntil("at the chosen position", 50, () -> motor.on && motor.level == half);
        // Moving the position bar keeps the motor's last command at CL_START.
        assertEquals(MeshCode.CL_START, motor.motorCommand);
        click(cl.getView().findViewById(R.id.tv_stop));
        waitUntil("stopped", 50, () -> motor.motorCommand == MeshCode.CL_STOP);
    }

    /** The wall switch is switched off and on again. */
    @Test
    public void wallSwitch() {
        MainActivity main = connect(new int[]{49, 1});
        final MeshLights.Light wall = mesh.get(0);
        SingleBackActivity detail = openDetail(main, 1).activity;
        SwitchFragment page = fragment(detail, SwitchFragment.class);
        // Each click toggles the switch, first off and then on again.
        click(page.getView().findViewById(R.id.iv_switch));
        waitUntil("off", 50, () -> !wall.on);
        click(page.getView().findViewById(R.id.iv_switch));
        waitUntil("on", 50, () -> wall.on);
    }

    /** Lights tab long press on a light -> its settings button -> LIGHT_SETTING. */
    private SingleBackActivity openSettings(MainActivity main, int row) {
        // The long press reveals the row's settings button; the idle lets it become visible before
        // it is read.
        assertTrue(row(lightList(main), row).performLongClick());
        idleFor(100);
        View settings = row(lightList(main), row).findViewById(R.id.adapter_device_ibt_settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        click(settings);
        return page().activity;
    }

    /** The title names the light, the firmware version shows and power-on memory is switched off. */
    @Test
    public void lightSettings() {
        MainActivity main = connect(RGB);
        final MeshLights.Light light = mesh.get(0);
        // Set before the page opens so that the version it reads back is 7.
        light.firmwareVersion = 7;
        SingleBackActivity settings = openSettings(main, 1);
        // the title names the light
        String name = AppMesh.getInstance(app).getMeshDevice(light.shortAddr).getName();
        // The name must be non-empty, otherwise contains would match any title.
        assertTrue(name, !name.isEmpty() && settings.tvTitle.getText().toString().contains(name));
        final TextView version = (TextView) settings.findViewById(R.id.tv_version);
        waitUntil("the version shown", 50, () -> "7".equals(version.getText().toString()));

        TextView memory = (TextView) settings.findViewById(R.id.fragment_light_setting_tv_memory);
        // The light reports 0: memory on.
        assertEquals(app.getString(R.string.lable_light_memory_open), memory.getText().toString());
        tap(settings.findViewById(R.id.fragment_light_setting_switch_memory));
        // After the tap, the light reports powerMemory 1, shown as memory off.
        waitUntil("power-on memory off", 50, () -> light.powerMemory == 1);
        assertEquals(app.getString(R.string.lable_light_memory_close), memory.getText().toString());
        // The type change button stays hidden here; changeDeviceType enables it first through
        // changeModifyDeviceType.
        assertEquals(View.GONE, settings.findViewById(R.id.fragment_light_setting_btn_modify_device_type).getVisibility());
    }

    /** The device type is changed (both types required) and the light dropped locally. */
    @Test
    public void changeDeviceType() {
        ((AppContext) app).changeModifyDeviceType(true);
        MainActivity main = connect(RGB);
        final MeshLights.Light light = mesh.get(0);
        SingleBackActivity settings = openSettings(main, 1);
        click(settings.findViewById(R.id.fragment_light_setting_btn_modify_device_type));
        SingleBackActivity modify = page().activity;
        RadioGroup mainTypes = (RadioGroup) modify.findViewById(R.id.modify_device_main_type);
        RadioGroup secondTypes = (RadioGroup) modify.findViewById(R.id.modify_device_second_type);
        // The page preselects the main type that matches the light, RGB here.
        assertEquals(R.id.modify_device_main_type_rgb, mainTypes.getCheckedRadioButtonId());

        // With no second type chosen, the page shows its prompt toast and sends nothing, so the
        // light keeps main type 4.
        secondTypes.clearCheck();
        click(modify.findViewById(R.id.modify_device_btn_modify));
        assertEquals("请选择主类型/子类型", ShadowToast.getTextOfLatestToast());
        assertEquals(4, light.mainType);

        // The light is expected to receive main type 3 and second type 3 for this choice of main
        // and second type.
        tap(modify.findViewById(R.id.modify_device_main_type_cct));
        tap(modify.findViewById(R.id.modify_device_second_type_strip));
        click(modify.findViewById(R.id.modify_device_btn_modify));
        waitUntil("the new main type", 50, () -> light.mainType == 3);
        assertEquals(3, light.secondType);
        // After the change the app drops the light both from its mesh model and from its stored
        // device list.
        assertNull(AppMesh.getInstance(app).getMeshDevice(light.shortAddr));
        assertTrue(((AppContext) app).appDb.getMeshDevices(AppMesh.getInstance(app).getMeshShare().getUserName()).isEmpty());
    }
}
