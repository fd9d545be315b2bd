package com.draletro.ble.lib.mesh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.os.Looper;

import com.draletro.ble.lib.command.Command;
import com.draletro.ble.lib.scan.ScanCallback;
import com.draletro.ble.lib.utils.ColorUtils;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshTime;
import com.draletro.mesh.smart.bean.alarm.MeshAlarm;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.MeshLights;

/**
 * The mesh library's public calls as the app makes them, through MeshAdapter,
 * MeshController and MeshScan1 against the stand-in lights: scan and login, the notification
 * stream, provisioning, light commands, groups, scenes, alarms and clock, one-key and gateway
 * info, device settings, OTA and the single-target scan; then the rules they rest on (a wrong
 * password refused, a spoiled notification dropped, a delayed switch, a kicked-out light, alarm
 * ids, the OTA packet count). It needs none of the app's screens, so it runs on a plain
 * Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeshControllerTest {

    private static final String MAC1 = "A4:C1:38:10:20:01";
    private static final String MAC2 = "A4:C1:38:10:20:02";
    private static final String MAC3 = "A4:C1:38:10:20:03";
    /** A region's mesh name and password, as setPDK writes them (6 and 4 characters). */
    private static final String REGION = "171205";
    private static final String CODE = "6817";

    private volatile MeshController connected;
    /** Short address to the last status report (0xDC) received from it. */
    private final Map<Integer, byte[]> reports = new ConcurrentHashMap<>();
    /** Short address << 8 | sub-code to the last answer (0xEB) with that sub-code, its 10 bytes. */
    private final Map<Integer, byte[]> answers = new ConcurrentHashMap<>();
    /** Short address << 8 | opcode to the last notification of that opcode, its 10 parameter bytes. */
    private final Map<Integer, byte[]> notes = new ConcurrentHashMap<>();
    /** Opcodes as Callback.onNotify passes them, in order. */
    private final List<Integer> opcodes = new CopyOnWriteArrayList<>();
    private final Map<String, MeshPeripheral> scanned = new ConcurrentHashMap<>();
    private final List<Command> commands = new CopyOnWriteArrayList<>();
    private final List<Integer> disconnects = new CopyOnWriteArrayList<>();
    private final AtomicInteger otaStarts = new AtomicInteger();
    private final AtomicInteger otaSuccesses = new AtomicInteger();
    private final AtomicInteger otaFailures = new AtomicInteger();

    /** The adapter and lights of the running test, stopped after it even when it fails. */
    private MeshAdapter adapter;
    private MeshLights lights;

    @After
    public void stopAll() {
        if (adapter != null) {
            adapter.stop();
        }
        if (lights != null) {
            lights.stop();
        }
    }

    @Test
    public void findsLogsInSwitchesAndColoursLights() throws Exception {
        MeshLights lights = new MeshLights();
        lights.start();
        final MeshLights.Light first = lights.add("A4:C1:38:10:20:01", "lamp1", 0x04, 0, 5, 1);
        final MeshLights.Light second = lights.add("A4:C1:38:10:20:02", "lamp2", 0x04, 0, 5, 2);
        final MeshLights.Light other = lights.add("A4:C1:38:10:20:03", "lamp3", 0x04, 0, 5, 3);
        other.meshName = "171205";
        other.meshPassword = "6817";

        MeshAdapter adapter = login(1, 2);
        assertFalse(reports.containsKey(3));

        reports.clear();
        assertTrue(connected.callSwitch(0xFFFF, false));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reports.containsKey(1) && reports.containsKey(2);
            }
        });
        assertTrue(!first.on && !second.on && other.on);
        assertEquals(MeshCode.STATE_CLOSE, reports.get(2)[10 + 3]);
        assertTrue(connected.changeOpen());
        waitFor(() -> first.on && second.on);
        assertTrue(connected.changeClose());
        waitFor(() -> !first.on && !second.on);

        int[] hsl = new int[3];
        ColorUtils.Color2Hsl(Color.BLUE, hsl);
        reports.clear();
        assertTrue(connected.callColor(2, Color.BLUE));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reports.containsKey(2);
            }
        });
        assertEquals(hsl[0] & 0xFF, second.hue);
        assertEquals(hsl[1] & 0xFF, second.sat);
        assertEquals(0, first.hue);
        assertEquals(hsl[0] & 0xFF, reports.get(2)[10 + 5] & 0xFF);

        // Connecting to the other light closes the link to the first.
        MeshLights.Light linked = connected.getMeshPeripheral().getMac().equals(first.mac) ? first : second;
        connected.connect(RuntimeEnvironment.getApplication(), scanned.get(linked == first ? second.mac : first.mac));
        idle(500);
        assertFalse(lights.dropLink(linked));
        adapter.stop();
        lights.stop();
    }

    /**
     * Group join and leave through updateGroup, then a switch to the group address reaches only its
     * members; the name and power-memory queries are answered with the sub-codes AppMesh parses.
     */
    @Test
    public void groupsAndQueriesReachTheRightLights() throws Exception {
        MeshLights lights = new MeshLights();
        lights.start();
        final MeshLights.Light first = lights.add("A4:C1:38:10:20:01", "lamp1", 0x04, 0, 5, 1);
        final MeshLights.Light second = lights.add("A4:C1:38:10:20:02", "lamp2", 0x04, 0, 5, 2);
        final MeshLights.Light third = lights.add("A4:C1:38:10:20:03", "lamp3", 0x04, 0, 5, 3);
        MeshAdapter adapter = login(1, 2, 3);

        assertTrue(connected.updateGroup(2, 0x8001, true));
        assertTrue(connected.updateGroup(3, 0x8001, true));
        assertTrue(connected.updateGroup(3, 0x8001, false));
        reports.clear();
        assertTrue(connected.callSwitch(0x8001, false));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reports.containsKey(2);
            }
        });
        assertTrue(first.on && !second.on && third.on);
        assertEquals(1, second.groups[0]);

        assertTrue(connected.getDeviceName(1));
        assertTrue(connected.switchPowerMemory(2, false));
        assertTrue(connected.getPowerMemory(2));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.containsKey(1 << 8 | 0xF0) && answers.containsKey(2 << 8 | 0xF2);
            }
        });
        byte[] name = answers.get(1 << 8 | 0xF0);
        assertEquals("lamp1", new String(name, 1, name.length - 1, "utf-8").trim());
        assertEquals(1, answers.get(2 << 8 | 0xF2)[1]);

        adapter.stop();
        lights.stop();
    }

    // ------------------------------------------------------------------------------ one test a job

    /** Start makes the adapter usable, isEnable follows Bluetooth, stop frees the scanner. */
    @Test
    public void adapterStartsFollowsBluetoothAndStops() {
        startLights();
        adapter = new MeshAdapter();
        adapter.start(RuntimeEnvironment.getApplication());
        MeshMultScan scanner = MeshMultScan.getInstance();
        assertTrue(adapter.isMeshSupport());
        assertTrue(adapter.isEnable());
        assertTrue(scanner.isSupport(RuntimeEnvironment.getApplication()) && scanner.isEnabled());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(adapter.isEnable());
        assertFalse(scanner.isEnabled());

        adapter.stop();
        assertNull(adapter.getMeshController());
        assertFalse(adapter.isEnable());
        assertNotSame(scanner, MeshMultScan.getInstance());
    }

    /** The scan keeps to the region's name and password and passes a factory light by. */
    @Test
    public void scanLogsInToTheRegionsLightOnlyAndDisconnectEndsTheSession() throws Exception {
        startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        MeshLights.Light regional = lights.add(MAC2, "lamp2", 0x04, 0, 5, 2);
        regional.meshName = REGION;
        regional.meshPassword = CODE;

        login(Collections.singletonList(new MeshParameters(REGION, CODE)), 2);
        assertEquals(MAC2, connected.getMeshPeripheral().getMac());
        assertFalse(reports.containsKey(1));

        connected.disconnect();
        assertFalse(connected.isLogin());
        assertFalse(connected.callSwitch(2, false));
        idle(500);
        assertTrue(regional.on);
    }

    /**
     * The stream reports the found light with its scan-record address, each command as sent
     * while collected, and the answers with their source and the opcode as a signed byte.
     */
    @Test
    public void callbacksReportScanCommandsAndAnswers() throws Exception {
        startLights().add(MAC1, "lamp1", 0x04, 0, 5, 3);
        login(3);
        assertEquals(3, scanned.get(MAC1).getMeshAddr());

        connected.setCollectCommand(true);
        assertTrue(connected.callClLevel(3, 40, (byte) 90));
        byte[] sent = commands.get(0).datas;
        assertEquals(3, sent[5]);
        assertEquals(MeshCode.OP_STATE_SET, sent[7]);
        assertArrayEquals(new byte[]{MeshCode.MESH_CHANGE_CL, 40, 90}, Arrays.copyOfRange(sent, 10, 13));
        connected.setCollectCommand(false);

        opcodes.clear();
        assertTrue(connected.getDeviceName(3));
        waitFor(() -> answers.containsKey(3 << 8 | 0xF0));
        assertEquals(Collections.singletonList((int) MeshCode.RESP_DEVICE_INFO), opcodes);
        assertEquals(1, commands.size());
    }

    /**
     * A broadcast address change reaches only the light with that MAC; the light is renamed,
     * shows its details and is moved into a region by setPDK.
     */
    @Test
    public void provisioningSetsAddressNameAndRegion() throws Exception {
        final MeshLights.Light first = startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        final MeshLights.Light second = lights.add(MAC2, "lamp2", 0x04, 0, 5, 2);
        login(1, 2);

        assertTrue(connected.alterDeviceAddr(0xFFFF, 9, second.macBytes));
        waitFor(() -> notes.containsKey(9 << 8 | 0xE1));
        assertEquals(9, second.shortAddr);
        assertEquals(1, first.shortAddr);

        assertTrue(connected.modifyDeviceName(9, "desk"));
        assertTrue(connected.getDeviceName(9));
        assertTrue(connected.getStatus(9, Arrays.copyOf(second.macBytes, 3)));
        waitFor(() -> answers.containsKey(9 << 8 | 0xF0) && answers.containsKey(9 << 8 | 0xF1));
        assertEquals("desk", text(answers.get(9 << 8 | 0xF0)));
        // A name of 12 bytes is cut to the 9 the command holds.
        assertTrue(connected.modifyDeviceName(9, "书桌台灯"));
        waitFor(() -> "书桌台".equals(second.name));
        byte[] details = answers.get(9 << 8 | 0xF1);
        assertArrayEquals(new byte[]{0x04, 0, 5}, Arrays.copyOfRange(details, 1, 4));
        assertArrayEquals(second.macBytes, Arrays.copyOfRange(details, 4, 10));

        assertTrue(connected.getDeviceInfo());
        waitFor(() -> notes.containsKey(1 << 8 | 0xDB) && notes.containsKey(9 << 8 | 0xDB));

        assertTrue(connected.setPDK(9, REGION.getBytes(), CODE.getBytes()));
        waitFor(() -> REGION.equals(second.meshName));
        assertEquals(CODE, second.meshPassword);
        assertEquals(MeshParameters.MESH_NAME, first.meshName);
    }

    /** The light commands the app sends set what they name. */
    @Test
    public void lightCommandsSetSwitchLevelColourCctAndModes() throws Exception {
        final MeshLights.Light light = startLights().add(MAC1, "lamp1", 0x05, 0, 5, 1);
        login(1);
        final int[] red = hsl(Color.RED);
        final int[] green = hsl(Color.GREEN);
        final int[] blue = hsl(Color.BLUE);

        assertTrue(connected.callSwitchAndLevel(1, 100, false));
        waitFor(() -> light.level == 100 && !light.on);
        assertTrue(connected.callSwitchAndCct(1, 30, true));
        waitFor(() -> light.cct == 30 && light.on);
        assertTrue(connected.callSwitchAndColor(1, Color.GREEN, false));
        waitFor(() -> light.hue == (green[0] & 0xFF) && !light.on);
        assertTrue(connected.callColorAndLevelAndSwitch(1, Color.BLUE, 50, true));
        waitFor(() -> light.hue == (blue[0] & 0xFF) && light.level == 50 && light.on);
        // as the music pages fill it: the music level, then the change mode (1 gradual)
        assertTrue(connected.callMusicMode(1, Color.RED, 200, 1, true));
        waitFor(() -> light.hue == (red[0] & 0xFF) && light.level == 200 && light.musicMode == 1);
        assertTrue(connected.callMode(1, 3, 300, 0));
        waitFor(() -> light.inMode && light.modeId == 3 && light.switchTime == 300);
        assertTrue(connected.stopMode(1));
        waitFor(() -> !light.inMode);
        assertTrue(connected.changeStatus(1, MeshCode.MESH_CHANGE_LEVEL, (byte) 77));
        waitFor(() -> light.level == 77);
        assertTrue(connected.shortClick(1));
        waitFor(() -> !light.on);
    }

    /** A light's groups read back after joining two and leaving one. */
    @Test
    public void groupsReadBackAfterJoinAndLeave() throws Exception {
        startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        login(1);
        assertTrue(connected.updateGroup(1, 0x8002, true));
        assertTrue(connected.updateGroup(1, 0x8005, true));
        assertTrue(connected.getGroup(1));
        waitFor(() -> notes.containsKey(1 << 8 | 0xD4));
        assertArrayEquals(new byte[]{2, 5, (byte) 0xFF}, Arrays.copyOf(notes.remove(1 << 8 | 0xD4), 3));

        assertTrue(connected.updateGroup(1, 0x8002, false));
        assertTrue(connected.getGroup(1));
        waitFor(() -> notes.containsKey(1 << 8 | 0xD4));
        assertArrayEquals(new byte[]{(byte) 0xFF, 5}, Arrays.copyOf(notes.get(1 << 8 | 0xD4), 2));
    }

    /**
     * A scene stored on one light (as AppMesh.setScene records it) is listed, called by all
     * and brings back only that light; once deleted, calling it does nothing.
     */
    @Test
    public void sceneIsStoredListedCalledAndDeleted() throws Exception {
        final MeshLights.Light first = startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        final MeshLights.Light second = lights.add(MAC2, "lamp2", 0x04, 0, 5, 2);
        login(1, 2);
        assertTrue(connected.addScene(1, (byte) 1, (byte) 7, MeshCode.RESP_SCAN_DEVICE_COLOR,
                MeshCode.STATE_OPEN, (byte) 120, (byte) 40, (byte) 200));
        assertTrue(connected.getScene());
        assertTrue(connected.getSceneLocal(2));
        waitFor(() -> notes.containsKey(1 << 8 | 0xC1) && notes.containsKey(2 << 8 | 0xC1));
        assertEquals(7, notes.get(1 << 8 | 0xC1)[0]);
        assertEquals(0, notes.get(2 << 8 | 0xC1)[0]);

        assertTrue(connected.callSwitch(0xFFFF, false));
        assertTrue(connected.callScene(-1, 7));
        waitFor(() -> first.on && first.level == 120 && first.hue == 40 && first.sat == 200);
        assertFalse(second.on);

        assertTrue(connected.delScene(1, 7));
        assertTrue(connected.callSwitch(1, false));
        assertTrue(connected.callScene(-1, 7));
        notes.clear();
        assertTrue(connected.getSceneLocal(1));
        waitFor(() -> notes.containsKey(1 << 8 | 0xC1));
        assertFalse(first.on);
    }

    /** The clock set is read back, and an alarm added is listed, read back and deleted. */
    @Test
    public void clockAndAlarmAddReadBackDelete() throws Exception {
        startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        login(1);
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, 4, 5, 6, 7);
        assertTrue(connected.setTime(1, new MeshTime(calendar).toParams()));
        assertTrue(connected.getTime(1));
        waitFor(() -> notes.containsKey(1 << 8 | 0xE9));
        assertTrue(new MeshTime(notes.get(1 << 8 | 0xE9)).toString().startsWith("2026-03-04 05:06:0"));
        // the Calendar form sends what MeshTime sends (month from 1, hour of the day)
        calendar.set(2027, Calendar.JULY, 9, 21, 15, 30);
        notes.remove(1 << 8 | 0xE9);
        assertTrue(connected.setTime(1, calendar));
        assertTrue(connected.getTime(1));
        waitFor(() -> notes.containsKey(1 << 8 | 0xE9));
        assertTrue(new MeshTime(notes.get(1 << 8 | 0xE9)).toString().startsWith("2027-07-09 21:15:3"));

        MeshAlarm alarm = new MeshAlarm();
        alarm.setHour((byte) 7);
        alarm.setMinute((byte) 30);
        // a level alarm (cmd 2) switches the light on at its level
        alarm.setCmd((byte) 2);
        alarm.setLevel((byte) 128);
        assertTrue(connected.addAlarm(1, alarm.getParams()));
        byte[] ids = alarmList();
        assertEquals(MeshCode.FLAG_ALARM_COUNT, ids[0]);
        byte id = ids[1];
        assertTrue(id != 0);

        notes.remove(1 << 8 | 0xE7);
        assertTrue(connected.getAlarmByAlarmId(1, id));
        waitFor(() -> notes.containsKey(1 << 8 | 0xE7));
        MeshAlarm read = new MeshAlarm(notes.get(1 << 8 | 0xE7));
        assertEquals(id, read.getAlarmId());
        assertEquals(7, read.getHour());
        assertEquals(30, read.getMinute());
        assertTrue(read.isOpen() && read.isEnable());
        assertEquals((byte) 128, read.getLevel());

        assertTrue(connected.delAlarm(1, id));
        assertEquals(0, alarmList()[1]);
    }

    /** The one-key setting and the heartbeat read back; only a gateway gives its info. */
    @Test
    public void oneKeyHeartbeatAndGatewayInfo() throws Exception {
        startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        MeshLights.Light gateway = lights.add(MAC2, "gw", 0x20, 0, 5, 2);
        login(1, 2);
        byte[] keys = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        assertTrue(connected.setMeshOneKey(1, keys));
        assertTrue(connected.getOneKey(1));
        assertTrue(connected.sendHeartBeat(1));
        waitFor(() -> answers.containsKey(1 << 8 | 0xF7) && answers.containsKey(1 << 8 | 0xF8));
        assertArrayEquals(keys, Arrays.copyOfRange(answers.get(1 << 8 | 0xF7), 1, 10));
        assertEquals(10, answers.get(1 << 8 | 0xF8)[1]);

        answers.clear();
        assertTrue(connected.getGatewayInfo(0xFFFF));
        assertTrue(connected.sendHeartBeat(1));
        waitFor(() -> answers.containsKey(2 << 8 | 0xF7) && answers.containsKey(1 << 8 | 0xF8));
        assertFalse(answers.containsKey(1 << 8 | 0xF7));
        byte[] info = answers.get(2 << 8 | 0xF7);
        assertEquals(MeshCode.F7_FOR_GATEWAY, info[1]);
        assertArrayEquals(gateway.gatewayMac, Arrays.copyOfRange(info, 2, 8));
    }

    /** Light-string points, the types and the firmware version. */
    @Test
    public void pointsTypesAndVersion() throws Exception {
        final MeshLights.Light light = startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        login(1);
        assertTrue(connected.setPoints(1, 2, 300, 1));
        assertTrue(connected.getPoints(1));
        waitFor(() -> answers.containsKey(1 << 8 | 0xCB));
        assertArrayEquals(new byte[]{2, 0x2C, 0x01, 1}, Arrays.copyOfRange(answers.get(1 << 8 | 0xCB), 1, 5));

        assertTrue(connected.updateMainType(1, (byte) 0x05, (byte) 0));
        assertTrue(connected.updateSecondType(1, (byte) 0x03, (byte) 0x05));
        assertTrue(connected.getStatus(1, null));
        waitFor(() -> answers.containsKey(1 << 8 | 0xF1));
        assertArrayEquals(new byte[]{0x05, 0x03}, Arrays.copyOfRange(answers.get(1 << 8 | 0xF1), 1, 3));
        assertEquals(0x05, light.mainType);

        connected.sendGetVersionCommand(1);
        waitFor(() -> notes.containsKey(1 << 8 | 0xC8));
        assertEquals("5", text(notes.get(1 << 8 | 0xC8), 0));
    }

    /** Login announces the OTA start; a 40-byte image goes as 3 packets and the check packet. */
    @Test
    public void otaSendsPacketsAndReportsSuccess() throws Exception {
        final MeshLights.Light light = startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        login(1);
        assertEquals(1, otaStarts.get());
        assertTrue(connected.getDeviceInfo());
        connected.startOta(new byte[40]);
        waitFor(() -> otaSuccesses.get() == 1);
        assertEquals(4, light.otaPackets);
        assertEquals(0, otaFailures.get());
    }

    /** MeshScan1 finds the factory lights only, with their address and the password given. */
    @Test
    public void singleTargetScanFindsFactoryLightsOnly() throws Exception {
        startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        MeshLights.Light regional = lights.add(MAC2, "lamp2", 0x04, 0, 5, 2);
        regional.meshName = REGION;
        regional.meshPassword = CODE;
        MeshScan1 scan = MeshScan1.getInstance();
        scan.setParameters(new MeshParameters());
        scan.setLeScanCallback(new ScanCallback<MeshPeripheral>() {
            @Override
            public void onLeScan(MeshPeripheral ble) {
                scanned.put(ble.getMac(), ble);
            }

            @Override
            public void onScanFail(int errorCode) {
            }

            @Override
            public void onStartedScan() {
            }

            @Override
            public void onStoppedScan() {
            }
        });
        assertNotNull(scan.getAdapter(RuntimeEnvironment.getApplication()));
        assertTrue(scan.startScan(null));
        waitFor(() -> scanned.containsKey(MAC1));
        idle(1000);
        scan.stopScan();
        assertFalse(scanned.containsKey(MAC2));
        assertEquals(1, scanned.get(MAC1).getMeshAddr());
        assertEquals(MeshParameters.MESH_PASSWORD, new String(scanned.get(MAC1).getPassWord()));
    }

    // ------------------------------------------------------------------------------------- rules

    /** A wrong password is refused (no session, no commands) until the right one is given. */
    @Test
    public void wrongPasswordIsRefusedUntilTheRightOneIsGiven() throws Exception {
        final MeshLights.Light light = startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        adapter = new MeshAdapter();
        adapter.start(RuntimeEnvironment.getApplication());
        adapter.scan(Collections.singletonList(new MeshParameters(MeshParameters.MESH_NAME, "1234")), true,
                recorder());
        waitFor(() -> disconnects.contains(MeshAdapter.ERROR_CODE_LOGIN_FAIL));
        assertNull(connected);
        assertFalse(adapter.getMeshController().isLogin());
        assertFalse(adapter.getMeshController().callSwitch(1, false));

        adapter.updateMeshParameters(Collections.singletonList(new MeshParameters()));
        adapter.reScan();
        waitFor(() -> connected != null && connected.isLogin() && reports.containsKey(1));
        assertTrue(light.on);
    }

    /** A notification whose MIC does not match is dropped; the stream goes on after it. */
    @Test
    public void notificationWithBadMicIsDropped() throws Exception {
        final MeshLights.Light light = startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        login(1);
        opcodes.clear();
        reports.clear();
        assertTrue(lights.sendWithBadMic(light));
        idle(500);
        assertTrue(opcodes.isEmpty());

        assertTrue(connected.callSwitch(1, false));
        waitFor(() -> reports.containsKey(1));
        assertEquals(MeshCode.STATE_CLOSE, reports.get(1)[10 + 3]);
    }

    /**
     * Commands sent from two threads at once (as the add page's task and the app's queue send
     * them) each reach the light: none is sealed with the other's sequence number.
     */
    @Test
    public void commandsFromTwoThreadsAllReachTheLight() throws Exception {
        final MeshLights.Light light = startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        login(1);
        Thread other = new Thread(() -> storeScenes(1, 100));
        other.start();
        storeScenes(101, 200);
        other.join();
        waitFor(() -> light.scenes.size() == 200);
    }

    private void storeScenes(int first, int last) {
        for (int id = first; id <= last; id++) {
            assertTrue(connected.addScene(1, (byte) 1, (byte) id, (byte) 0, (byte) 1, (byte) 50, (byte) 0, (byte) 0));
        }
    }

    /** A delayed switch waits its time (low byte first, tenths of a second); closeDelay cancels it. */
    @Test
    public void delayedSwitchWaitsAndCloseDelayCancelsIt() throws Exception {
        final MeshLights.Light light = startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        login(1);
        assertTrue(connected.callSwitchAndDelay(1, 260));
        idle(25000);
        assertTrue(light.on);
        waitFor(() -> !light.on);

        assertTrue(connected.callSwitch(1, true));
        waitFor(() -> light.on);
        assertTrue(connected.callSwitchAndDelay(1, 20));
        assertTrue(connected.closeDelay(1));
        idle(4000);
        assertTrue(light.on);
    }

    /**
     * The copyright check: the value a light gives after setCheckKey is what MeshDevice.buildCheck
     * expects for its firmware and the app version. A kicked-out light leaves the region and no
     * longer obeys it.
     */
    @Test
    public void checkValueMatchesAndKickedOutLightLeavesTheRegion() throws Exception {
        startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        final MeshLights.Light second = lights.add(MAC2, "lamp2", 0x04, 0, 0x0103, 2);
        final MeshLights.Light third = lights.add(MAC3, "lamp3", 0x04, 0, 5, 3);
        for (MeshLights.Light light : Arrays.asList(second, third)) {
            light.meshName = REGION;
            light.meshPassword = CODE;
        }
        login(Collections.singletonList(new MeshParameters(REGION, CODE)), 2, 3);

        assertTrue(connected.setCheckKey(2, 0, 39, MeshDevice.CALE_CHECK_MODE));
        assertTrue(connected.getCheckValue(2));
        waitFor(() -> answers.containsKey(2 << 8 | 0xCC));
        byte[] value = answers.get(2 << 8 | 0xCC);
        MeshDevice device = new MeshDevice();
        device.setFirmwareVersion(0x0103);
        device.setCheckParams(0, 39);
        assertEquals(device.buildCheck(), (value[1] & 0xFF) | (value[2] & 0xFF) << 8);

        // The light kicked out is the one the phone is not connected through.
        final MeshLights.Light kicked = MAC2.equals(connected.getMeshPeripheral().getMac()) ? third : second;
        final MeshLights.Light kept = kicked == second ? third : second;
        assertTrue(connected.updateGroup(kicked.shortAddr, 0x8003, true));
        assertTrue(connected.kickOut(kicked.shortAddr));
        waitFor(() -> MeshParameters.MESH_NAME.equals(kicked.meshName));
        assertEquals((byte) 0xFF, kicked.groups[0]);
        reports.clear();
        assertTrue(connected.callSwitch(0xFFFF, false));
        waitFor(() -> reports.containsKey(kept.shortAddr));
        assertFalse(kept.on);
        assertTrue(kicked.on);
    }

    /** Alarm ids: a new alarm takes the lowest free id, delete removes only its id, clear all. */
    @Test
    public void alarmIdsDeleteOneAndClearAll() throws Exception {
        startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        login(1);
        MeshAlarm alarm = new MeshAlarm();
        alarm.setHour((byte) 6);
        assertTrue(connected.addAlarm(1, alarm.getParams()));
        assertTrue(connected.addAlarm(1, alarm.getParams()));
        assertArrayEquals(new byte[]{MeshCode.FLAG_ALARM_COUNT, 1, 2, 0}, Arrays.copyOf(alarmList(), 4));
        assertTrue(connected.delAlarm(1, (byte) 1));
        assertArrayEquals(new byte[]{MeshCode.FLAG_ALARM_COUNT, 2, 0}, Arrays.copyOf(alarmList(), 3));
        assertTrue(connected.addAlarm(1, alarm.getParams()));
        assertArrayEquals(new byte[]{MeshCode.FLAG_ALARM_COUNT, 1, 2, 0}, Arrays.copyOf(alarmList(), 4));
        assertTrue(connected.clearAlarm(1));
        assertEquals(0, alarmList()[1]);
    }

    /** An image of a whole number of 16-byte packets gets no extra packet; none goes before login. */
    @Test
    public void otaPacketCountForWholePackets() throws Exception {
        final MeshLights.Light light = startLights().add(MAC1, "lamp1", 0x04, 0, 5, 1);
        new MeshController(null).startOta(new byte[32]);
        login(1);
        connected.startOta(new byte[32]);
        waitFor(() -> otaSuccesses.get() == 1);
        assertEquals(3, light.otaPackets);
    }

    // ----------------------------------------------------------------------------------- helpers

    private MeshLights startLights() {
        lights = new MeshLights();
        lights.start();
        return lights;
    }

    /** Scans, logs in to a factory light and waits for the status reports of the given lights. */
    private MeshAdapter login(final int... addresses) throws Exception {
        return login(Collections.singletonList(new MeshParameters()), addresses);
    }

    /** Scans with the given parameters, logs in and waits for the status reports of the given lights. */
    private MeshAdapter login(List<MeshParameters> parameters, final int... addresses) throws Exception {
        final MeshAdapter adapter = new MeshAdapter();
        this.adapter = adapter;
        adapter.start(RuntimeEnvironment.getApplication());
        adapter.scan(parameters, true, recorder());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (connected == null || !connected.isLogin()) {
                    return false;
                }
                for (int address : addresses) {
                    if (!reports.containsKey(address)) {
                        return false;
                    }
                }
                return true;
            }
        });
        return adapter;
    }

    /** A recorder that starts the notifications once logged in, as AppMesh.onConnect does. */
    private Recorder recorder() {
        return new Recorder() {
            @Override
            public void onConnect(MeshController controller) {
                connected = controller;
                adapter.startNotify();
            }
        };
    }

    /** The alarm list (0xE7 [0xAA, ids...]) of light 1. */
    private byte[] alarmList() throws Exception {
        notes.remove(1 << 8 | 0xE7);
        assertTrue(connected.getAlarmAllIds(1));
        waitFor(() -> notes.containsKey(1 << 8 | 0xE7));
        return notes.get(1 << 8 | 0xE7);
    }

    private static int[] hsl(int color) {
        int[] hsl = new int[3];
        ColorUtils.Color2Hsl(color, hsl);
        return hsl;
    }

    /** An answer's text after its sub-code. */
    private static String text(byte[] answer) {
        return text(answer, 1);
    }

    private static String text(byte[] bytes, int from) {
        return new String(bytes, from, bytes.length - from, StandardCharsets.UTF_8).trim();
    }

    /** Runs the main looper for the given time. */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper 100 ms at a time (the app's and the lights' worker threads run meanwhile)
     * until the condition holds, at most 30 s of looper time.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met");
    }

    private abstract class Recorder implements MeshAdapter.Callback {

        @Override
        public void onNotify(MeshPeripheral peripheral, int mode, int opcode, int src, byte[] notifyData) {
            opcodes.add(opcode);
            notes.put(src << 8 | (opcode & 0xFF), Arrays.copyOfRange(notifyData, 10, 20));
            if ((byte) opcode == MeshCode.RESP_SCAN_DEVICE) {
                reports.put(src, notifyData);
            } else if ((byte) opcode == MeshCode.RESP_DEVICE_INFO) {
                answers.put(src << 8 | (notifyData[10] & 0xFF), Arrays.copyOfRange(notifyData, 10, 20));
            }
        }

        @Override
        public void onStatusChanged(MeshController controller, int mode, int oldStatus, int newStatus) {
        }

        @Override
        public void onDisconnect(MeshController controller, int errorId) {
            disconnects.add(errorId);
        }

        @Override
        public void onError(int errorId) {
        }

        @Override
        public boolean onLeScan(MeshPeripheral peripheral, int mode, byte[] scanRecord) {
            scanned.put(peripheral.getMac(), peripheral);
            return false;
        }

        @Override
        public void onCommandResponse(MeshPeripheral mperipheral, int mode, Command command, boolean success) {
            commands.add(command);
        }

        @Override
        public void onOtaSuccee() {
            otaSuccesses.incrementAndGet();
        }

        @Override
        public void onOtaFail() {
            otaFailures.incrementAndGet();
        }

        @Override
        public void onStartOtaFile() {
            otaStarts.incrementAndGet();
        }
    }
}
