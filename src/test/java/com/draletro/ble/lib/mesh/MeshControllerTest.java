package com.draletro.ble.lib.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;

import com.draletro.ble.lib.command.Command;
import com.draletro.ble.lib.utils.ColorUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.MeshLights;

/**
 * The app's MeshAdapter and MeshController against three stand-in lights, two of them factory-new
 * and one in another region: the scan finds and logs in to a factory light, the status reports of
 * the factory mesh arrive, and a switch to all and a colour to one change the lights' state. It
 * needs none of the app's screens, so it runs on a plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeshControllerTest {

    private volatile MeshController connected;
    /** Short address to the last status report (0xDC) received from it. */
    private final Map<Integer, byte[]> reports = new ConcurrentHashMap<>();
    /** Short address << 8 | sub-code to the last answer (0xEB) with that sub-code, its 10 bytes. */
    private final Map<Integer, byte[]> answers = new ConcurrentHashMap<>();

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

    /** Scans, logs in to a factory light and waits for the status reports of the given lights. */
    private MeshAdapter login(final int... addresses) throws Exception {
        final MeshAdapter adapter = new MeshAdapter();
        adapter.start(RuntimeEnvironment.getApplication());
        adapter.scan(Collections.singletonList(new MeshParameters()), true, new Recorder() {
            @Override
            public void onConnect(MeshController controller) {
                connected = controller;
                adapter.startNotify();
            }
        });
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
        }

        @Override
        public void onError(int errorId) {
        }

        @Override
        public boolean onLeScan(MeshPeripheral peripheral, int mode, byte[] scanRecord) {
            return false;
        }

        @Override
        public void onCommandResponse(MeshPeripheral mperipheral, int mode, Command command, boolean success) {
        }

        @Override
        public void onOtaSuccee() {
        }

        @Override
        public void onOtaFail() {
        }

        @Override
        public void onStartOtaFile() {
        }
    }
}
