/*
 * Robolectric tests for pages a normal user does not reach: the test settings page, the pages its
 * flags unlock, the gateway settings stub, the test pages, TestActivity and ScanActivity. The
 * settings tests go through the drawer and check both AppContext's saved flags and what Main and
 * the light settings page show for them. The remaining pages are opened directly through
 * `openPage`, or by building their activity, against the simulated mesh of MeshJobTestBase. Media
 * playback is faked with ShadowMediaPlayer and a Visualizer shadow. `closeMesh` runs after every
 * test and resets that shadow's static state.
 */
package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draletro.mesh.smart.adapter.test.AdapterCommand;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.ScanActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.fragment.ColorTestFragment;
import com.draletro.mesh.smart.ui.fragment.device.gateway.GatewaySettingFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import standin.MeshLights;

/**
 * The gateway settings stub and the developer and test pages. The settings pages are reached from
 * the drawer's personal settings (the flags they save are read by Main and the light settings
 * page); the test pages have no caller in the app and are opened as the app would open them (their
 * page code or activity). The test widgets and beans are referenced nowhere: no user reaches them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevPagesTest extends MeshJobTestBase {

    /**
     * The same pair the lights of these tests are built with, and also the type values given to
     * `lights.add` in the scan test.
     */
    private static final int[] RGB = {4, 1};

    @After
    public void closeMesh() {
        ((AppContext) app).destoryMeshBle();
        // The colour and TestActivity tests install a static media-info provider, media info and a
        // create listener; resetting them here keeps them from leaking into later tests.
        ShadowMediaPlayer.resetStaticState();
    }

    private AppContext context() {
        return (AppContext) app;
    }

    /** Drawer:个人设置 -> SETTINGS_TEST. */
    private SingleBackActivity openTestSettings(MainActivity main) {
        // The drawer's settings entry opens the test settings page as a SingleBackActivity, which
        // `openStartedPage` builds from the started intent.
        click(main.findViewById(R.id.acitity_main_tvw_nav_settings));
        return openStartedPage();
    }

    /** Back on the test settings page, answered "no" to the restart question. */
    private void leaveTestSettings(SingleBackActivity page) {
        // Pressing back does not leave the page at once; it first shows the restart question,
        // whose text is asserted exactly.
        page.onBackPressed();
        idleFor(10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否重启App?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Answering no must finish the page without restarting the app, so the same Main can keep
        // being used by the caller.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(page.isFinishing());
    }

    /** Lights tab: a long press on the single light's row (below "all lights"), then its settings button. */
    private SingleBackActivity openLightSettings(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_lights_recyclerView);
        // Two rows means the "all lights" row plus exactly one light, so row 1 is that light.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(row(list, 1).performLongClick());
        click(row(list, 1).findViewById(R.id.adapter_device_ibt_settings));
        return openStartedPage();
    }

    /**
     * Builds the same intent the app's page code would, with the page value and an args bundle
     * that may be null, and runs the activity through setup so its fragment is resumed.
     */
    private SingleBackActivity openPage(SingleBackPage page, Bundle args) {
        Intent intent = new Intent(app, SingleBackActivity.class);
        intent.putExtra(SingleBackActivity.BUNDLE_KEY_PAGE, page.getValue());
        intent.putExtra(SingleBackActivity.BUNDLE_KEY_ARGS, args);
        return Robolectric.buildActivity(SingleBackActivity.class, intent).setup().get();
    }

    /** The three switches are saved, and back asks whether to restart the app. */
    @Test
    public void testSettingsAreSaved() {
        MainActivity main = startApp();
        SingleBackActivity page = openTestSettings(main);
        assertEquals("测试设置", page.tvTitle.getText().toString());

        // Only the first and third switches are toggled, so the collect-command flag must stay
        // false and shows that each switch saves its own flag.
        toggle(page.findViewById(R.id.fragment_settings_for_test_switch_kqxglxrk));
        toggle(page.findViewById(R.id.fragment_settings_for_test_switch_kqsdxsrk));
        assertTrue(context().enableModifyDeviceType());
        assertFalse(context().enableCollectCommand());
        assertTrue(context().enableTimingByHand());
        // Toggling again must clear the saved flag, so the reopened page below should show this
        // switch unchecked.
        toggle(page.findViewById(R.id.fragment_settings_for_test_switch_kqsdxsrk));
        assertFalse(context().enableTimingByHand());
        leaveTestSettings(page);

        // The page shows the saved states when opened again.
        page = openTestSettings(main);
        assertTrue(((CompoundButton) page.findViewById(R.id.fragment_settings_for_test_switch_kqxglxrk)).isChecked());
        assertFalse(((CompoundButton) page.findViewById(R.id.fragment_settings_for_test_switch_kqsdxsrk)).isChecked());
    }

    /** The modify-type button of the light settings shows only with its flag, and opens the page. */
    @Test
    public void modifyTypeEntryFollowsItsFlag() {
        MainActivity main = connect(RGB);
        SingleBackActivity settings = openLightSettings(main);
        assertEquals(View.GONE, settings.findViewById(R.id.fragment_light_setting_btn_modify_device_type).getVisibility());
        // Finished so that the settings page opened later is a new one that reads the flag again.
        settings.finish();

        SingleBackActivity page = openTestSettings(main);
        toggle(page.findViewById(R.id.fragment_settings_for_test_switch_kqxglxrk));
        leaveTestSettings(page);

        settings = openLightSettings(main);
        View entry = settings.findViewById(R.id.fragment_light_setting_btn_modify_device_type);
        assertEquals(View.VISIBLE, entry.getVisibility());
        click(entry);
        Intent started = nextStarted(SingleBackActivity.class);
        assertEquals(SingleBackPage.MODIFY_DEVICE_TYPE.getValue(), started.getIntExtra(SingleBackActivity.BUNDLE_KEY_PAGE, -1));
    }

    /** With "collect commands" saved, Main lists the commands sent and received; hide and clear. */
    @Test
    public void commandLogListsTraffic() {
        // Set before `connect`, so Main is created with the log already shown and collecting.
        context().changeCollectCommand(true);
        MainActivity main = connect(RGB);
        MeshLights.Light light = mesh.get(0);
        RecyclerView log = (RecyclerView) main.findViewById(R.id.activity_main_test_list);
        AdapterCommand commands = (AdapterCommand) log.getAdapter();
        assertEquals(View.VISIBLE, log.getVisibility());

        // Cleared first, so the send and receive entries found below come from the switch tap
        // alone.
        click(main.findViewById(R.id.activity_main_tv_clear));
        assertEquals(0, commands.getItemCount());
        RecyclerView lightsList = (RecyclerView) main.findViewById(R.id.fragment_lights_recyclerView);
        click(row(lightsList, 1).findViewById(R.id.adapter_device_ibt_switch));
        waitUntil("the light off", 50, () -> !light.on);
        waitUntil("its status back in the log", 50, () -> commands.getItemCount() >= 2);
        boolean sent = false;
        boolean received = false;
        // Scans the whole log, because the order and number of entries around the one switch
        // command are not fixed; one send and one receive are enough.
        for (int i = 0; i < commands.getItemCount(); i++) {
            sent |= commands.getItem(i).event == EventAbs.EVENT.COMMAND_SEND;
            received |= commands.getItem(i).event == EventAbs.EVENT.COMMAND_RECEIVE;
        }
        assertTrue(sent && received);

        TextView show = (TextView) main.findViewById(R.id.activity_main_tv_show);
        click(show);
        assertEquals(View.GONE, log.getVisibility());
        // Hiding the log changes the toggle's label; a second tap shows the log again.
        assertEquals("显", show.getText().toString());
        click(show);
        assertEquals(View.VISIBLE, log.getVisibility());
        click(main.findViewById(R.id.activity_main_tv_clear));
        assertEquals(0, commands.getItemCount());
    }

    /** With "timing by hand" saved, the clock is not synced on connect; set and read it by hand. */
    @Test
    public void manualTimeSetAndRead() {
        // Saved before connecting, so the connect step skips the clock sync and the light starts
        // with no clock set.
        context().changeTimingByHand(true);
        MainActivity main = connect(RGB);
        SingleBackActivity settings = openLightSettings(main);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.fragment_light_setting_test_timing_root).getVisibility());
        final TextView time = (TextView) settings.findViewById(R.id.fragment_light_setting_test_timing_tvw_sj);
        final String before = time.getText().toString();

        // A light without a set clock does not answer the read.
        click(settings.findViewById(R.id.fragment_light_setting_test_timing_btn_dq));
        // Idles 1500 ms with no answer, so the time text must still equal the value it had before
        // the read.
        idleFor(1500);
        assertEquals(before, time.getText().toString());

        click(settings.findViewById(R.id.fragment_light_setting_test_timing_btn_xs));
        idleFor(300);
        // Once the xs button has been pressed, the same read must return a time, and that time
        // must start with today's date in the yyyy-MM-dd form of the default locale.
        click(settings.findViewById(R.id.fragment_light_setting_test_timing_btn_dq));
        waitUntil("the light's time", 50, () -> !before.equals(time.getText().toString()));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        assertTrue(time.getText().toString(), time.getText().toString().startsWith(today));
    }

    /** SBP.GATEWAY_SETTING opens its empty page under the app's name. */
    @Test
    public void gatewaySettingPageOpens() {
        startApp();
        SingleBackActivity page = openPage(SingleBackPage.GATEWAY_SETTING, null);
        assertEquals(app.getString(R.string.app_name), page.tvTitle.getText().toString());
        // The page has no content to check beyond its title, so the fragment being resumed is the
        // proof that it opened.
        assertTrue(fragment(page, GatewaySettingFragment.class).isResumed());
    }

    /** SBP.TEST lists its four fixed items; a tap opens nothing. */
    @Test
    public void testFragmentListsFourItems() {
        startApp();
        SingleBackActivity page = openPage(SingleBackPage.TEST, null);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.test_recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        click(row(list, 0));
        // No activity must have been started by the tap.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** TEST2 -> TEST3 -> TEST1, the last with CLEAR_TOP, closing TEST3. */
    @Test
    public void testPagesChain() {
        startApp();
        SingleBackActivity test2 = openPage(SingleBackPage.TEST2, null);
        click(test2.findViewById(R.id.test_btn2));
        Intent toTest3 = nextStarted(SingleBackActivity.class);
        assertEquals(SingleBackPage.TEST3.getValue(), toTest3.getIntExtra(SingleBackActivity.BUNDLE_KEY_PAGE, -1));
        SingleBackActivity test3 = Robolectric.buildActivity(SingleBackActivity.class, toTest3).setup().get();

        click(test3.findViewById(R.id.test_btn3));
        Intent toTest1 = nextStarted(SingleBackActivity.class);
        assertEquals(SingleBackPage.TEST1.getValue(), toTest1.getIntExtra(SingleBackActivity.BUNDLE_KEY_PAGE, -1));
        // TEST3 starts TEST1 with CLEAR_TOP and finishes itself; the chain ends on TEST1, whose
        // tune layout must be a RecyclerView.
        assertTrue((toTest1.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(test3.isFinishing());
        SingleBackActivity test1 = Robolectric.buildActivity(SingleBackActivity.class, toTest1).setup().get();
        assertTrue(test1.findViewById(R.id.layout_tune) instanceof RecyclerView);
    }

    /** While the sound plays, the light gets random colours; stop ends them. */
    @Test
    public void colourTestSendsRandomColours() {
        // Every data source gets a 60 s duration, so the sound keeps playing long enough for
        // several colour changes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        connect(RGB);
        final MeshLights.Light light = mesh.get(0);
        MeshDevice device = AppMesh.getInstance(app).getDevices().get(0);
        Bundle args = new Bundle();
        args.putSerializable(ColorTestFragment.TAG_DEVICE, device);
        SingleBackActivity page = openPage(SingleBackPage.COLOR_TEST, args);

        click(page.findViewById(R.id.fragment_color_test_btn_start));
        final List<String> colours = new ArrayList<>();
        // Records a hue/sat pair only when it differs from the last recorded one, so four entries
        // are the starting colour plus three changes.
        waitUntil("three colours at the light", 50, () -> {
            String colour = light.hue + "/" + light.sat;
            if (colours.isEmpty() || !colours.get(colours.size() - 1).equals(colour)) {
                colours.add(colour);
            }
            return colours.size() >= 4;
        });
        assertTrue(light.on);

        click(page.findViewById(R.id.fragment_color_test_btn_stop));
        // 300 ms lets any command already sent land; the colour must then hold steady over another
        // 1000 ms.
        idleFor(300);
        String last = light.hue + "/" + light.sat;
        idleFor(1000);
        assertEquals(last, light.hue + "/" + light.sat);
    }

    /** The phone's visualizer range (Robolectric's shadow leaves this native out). */
    @Implements(Visualizer.class)
    public static class VisualizerWithRange extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }
    }

    /** TestActivity plays its file (with visualizer and equalizer) and releases the player on close. */
    @Test
    @Config(shadows = VisualizerWithRange.class)
    public void testActivityPlaysItsFile() {
        String path = "/storage/emulated/0/music/iPhone+(MetroGnome+Remix).mp3";
        // The fixed file path TestActivity plays is registered with media info, because the shadow
        // player only accepts sources it has info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        startApp();
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();

        click(test.findViewById(R.id.test_start));
        idleFor(100);
        // The create listener records every player, and the last one created is the one
        // TestActivity started.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        test.finish();
        // Finishing the activity must release the player, which the shadow reports as the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** ScanActivity finds a factory-new light, and adding it moves it into the current region. */
    @Test
    public void scanActivityAddsSelectedLight() {
        startAppConnected(1);
        // The current region is the user name of the app's stored mesh share; added lights must
        // take it as their mesh name.
        final String region = context().appDb.getNewMeshShare().getUserName();
        final MeshLights.Light fresh = lights.add("A4:C1:38:00:00:09", "L9", 4, 1, 5, 9);
        final MeshLights.Light second = lights.add("A4:C1:38:00:00:08", "L8", 4, 1, 5, 8);
        ScanActivity page = Robolectric.buildActivity(ScanActivity.class).setup().get();

        TextView scan = (TextView) page.findViewById(R.id.activity_scan_btn_scan);
        click(scan);
        // The scan button's label switches between its stop and scan texts as it toggles.
        assertEquals("停止", scan.getText().toString());
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.activity_scan_list);
        // More than one row is required, because a single row cannot list both new lights.
        waitUntil("the new lights listed", 100, () -> list.getAdapter().getItemCount() > 1);
        click(scan);
        assertEquals("扫描", scan.getText().toString());
        int selected = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are matched by the MAC in their second title, so other devices found by the
            // scan are left unselected.
            String mac = ((TextView) row(list, i).findViewById(R.id.adapter_common_tv_second_title)).getText().toString();
            if (fresh.mac.equals(mac) || second.mac.equals(mac)) {
                click(row(list, i));
                assertTrue(row(list, i).findViewById(R.id.adapter_common_ibt_mult).isSelected());
                selected++;
            }
        }
        assertEquals("both new lights are listed", 2, selected);

        click(page.findViewById(R.id.activity_scan_btn_start));
        // Adding the selected lights must move both of them into the region read above.
        waitUntil("both lights in the region", 100, () -> region.equals(fresh.meshName) && region.equals(second.meshName));
    }
}
