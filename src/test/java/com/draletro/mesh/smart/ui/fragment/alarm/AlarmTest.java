package com.draletro.mesh.smart.ui.fragment.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draletro.mesh.smart.AppContext;
import com.draletro.mesh.smart.MeshJobTestBase;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.alarm.MeshAlarm;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.MeshLights;

/**
 * The alarm list and delete, creating or editing an alarm and the device clock sync, from
 * the app's start with lights of the current region.
 */
public class AlarmTest extends MeshJobTestBase {

    /**
     * Passed to connect once for each light, so connect(RGB, RGB) gives the two lights that
     * light(0) and light(1) reach.
     */
    private static final int[] RGB = {4, 1};


    /** The alarms held by the lights are listed by time; deleting a row clears them on the lights. */
    @Test
    public void alarmListGroupsDeviceAlarmsAndDeleteRemovesThem() {
        MainActivity main = connect(RGB, RGB);
        MeshLights.Light first = light(0);
        MeshLights.Light second = light(1);
        // The first light holds only alarm id 1, so the 07:30 group spans both lights and the
        // 22:05 group spans only the second.
        first.alarms.put(1, alarm(1, 7, 30, true));
        second.alarms.put(1, alarm(1, 7, 30, true));
        second.alarms.put(2, alarm(2, 22, 5, false));

        click(main.findViewById(R.id.acitity_main_tvw_nav_alarm));
        SingleBackActivity page = openStartedPage();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.fragment_alarm_list_recyclerView);
        // Two rows are expected: 07:30 with count 2 and 22:05 with count 1, listed in time order.
        waitUntil("both alarm groups", 100, new Condition() {
            @Override
            public boolean done() {
                // The count check makes the wait last until both lights have reported, not just
                // until two rows exist.
                return list.getAdapter().getItemCount() == 2 && text(list, 0, R.id.adapter_alarm_count).startsWith("2");
            }
        });
        assertEquals("07:30", text(list, 0, R.id.adapter_alarm_time));
        assertEquals("22:05", text(list, 1, R.id.adapter_alarm_time));
        assertTrue(text(list, 1, R.id.adapter_alarm_count).startsWith("1"));

        View row = row(list, 0);
        // A long click puts the rows into delete mode, and the idle lets them redraw so the delete
        // button can be found.
        assertTrue(row.performLongClick());
        idleFor(10);
        // The row is looked up again because the rows were redrawn after the long click.
        click(row(list, 0).findViewById(R.id.adapter_alarm_ibt_del));
        assertEquals(1, list.getAdapter().getItemCount());
        waitUntil("the alarms deleted on the lights", 100, new Condition() {
            @Override
            public boolean done() {
                // The first light loses its only alarm, and the second loses id 1 but keeps id 2.
                return light(0).alarms.isEmpty() && !light(1).alarms.containsKey(1);
            }
        });
        // The surviving alarm still decodes to its 22:05 time, so only the deleted group's id was
        // removed.
        assertEquals(22, new MeshAlarm(second.alarms.get(2)).getHour());
    }

    /**
     * A new alarm at 06:45 on Monday and Friday for two lights, one switching on and one
     * switching off, is stored in each light.
     */
    @Test
    public void newAlarmIsStoredInEachChosenLight() {
        MainActivity main = connect(RGB, RGB);
        click(main.findViewById(R.id.acitity_main_tvw_nav_alarm));
        SingleBackActivity list = openStartedPage();
        shadowOf(list).clickMenuItem(R.id.menu_add);
        SingleBackActivity detail = openStartedPage();
        ((WheelView) detail.findViewById(R.id.fragment_alarm_detail_wvw_hour)).setCurrentItem(6);
        ((WheelView) detail.findViewById(R.id.fragment_alarm_detail_wvw_minute)).setCurrentItem(45);
        // The wheels were set to items 6 and 45 just above, and the asserts below expect those to
        // be stored as 06:45.
        click(detail.findViewById(R.id.fragment_alarm_detail_btn_mon));
        click(detail.findViewById(R.id.fragment_alarm_detail_btn_fri));

        chooseAllDevices(detail);
        RecyclerView alarms = (RecyclerView) detail.findViewById(R.id.fragment_alarm_detail_alarm_list);
        // After all lights are chosen, there is one row per light, and each row gets its own
        // function.
        assertEquals(2, alarms.getAdapter().getItemCount());
        chooseFunction(detail, alarms, 0, R.id.adapter_alarm_select_enable_tv_open);
        chooseFunction(detail, alarms, 1, R.id.adapter_alarm_select_enable_tv_close);

        shadowOf(detail).clickMenuItem(R.id.menu_complete);
        waitUntil("the alarms stored", 100, new Condition() {
            @Override
            public boolean done() {
                // Each light must hold exactly one alarm, so the value read below is that alarm.
                return light(0).alarms.size() == 1 && light(1).alarms.size() == 1;
            }
        });
        for (int i = 0; i < 2; i++) {
            byte[] stored = light(i).alarms.values().iterator().next();
            MeshAlarm alarm = new MeshAlarm(stored);
            assertEquals(6, alarm.getHour());
            assertEquals(45, alarm.getMinute());
            assertTrue(alarm.isMon() && alarm.isFri() && !alarm.isSun() && !alarm.isTue());
            assertTrue(alarm.isEnable());
            assertEquals(1, alarm.getCmd());
            // Byte 6 of the stored params must be 1 for the first light, which chose open, and 0
            // for the second, which chose close.
            assertEquals("light " + i + " switches " + (i == 0 ? "on" : "off"), i == 0 ? 1 : 0, stored[6]);
        }
        // detail is not final, and the anonymous Condition can only capture a final local, so it
        // is copied here.
        final SingleBackActivity page = detail;
        waitUntil("the detail page closed", 50, new Condition() {
            @Override
            public boolean done() {
                return page.isFinishing();
            }
        });
    }

    /**
     * Edit: a group moved to another time and left with one light is deleted on both
     * lights and stored again only in the one kept.
     */
    @Test
    public void editedAlarmReplacesTheOldOnesAndDropsUnchosenLights() {
        MainActivity main = connect(RGB, RGB);
        light(0).alarms.put(1, alarm(1, 8, 0, true));
        light(1).alarms.put(1, alarm(1, 8, 0, true));
        click(main.findViewById(R.id.acitity_main_tvw_nav_alarm));
        SingleBackActivity page = openStartedPage();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.fragment_alarm_list_recyclerView);
        waitUntil("the group of two", 100, new Condition() {
            @Override
            public boolean done() {
                // Both lights hold alarm id 1 at 08:00, so the list shows one row with a count of
                // 2.
                return list.getAdapter().getItemCount() == 1 && text(list, 0, R.id.adapter_alarm_count).startsWith("2");
            }
        });
        click(row(list, 0));
        // Tapping a row opens it for edit, and the hour wheel is then moved to item 9.
        SingleBackActivity detail = openStartedPage();
        ((WheelView) detail.findViewById(R.id.fragment_alarm_detail_wvw_hour)).setCurrentItem(9);

        // Device page: the two chosen lights are shown checked; untick the second.
        click(detail.findViewById(R.id.fragment_alarm_detail_tvw_add));
        Intent request = nextStarted(SingleBackActivity.class);
        SingleBackActivity devices = Robolectric.buildActivity(SingleBackActivity.class, request).setup().get();
        RecyclerView deviceList = (RecyclerView) devices.findViewById(R.id.fragment_alarm_select_device_recyclerView);
        // Both lights arrive checked, so tapping row 1 unchecks the second light.
        click(row(deviceList, 1));
        shadowOf(devices).clickMenuItem(R.id.menu_complete);
        deliver(detail, request, devices);

        shadowOf(detail).clickMenuItem(R.id.menu_complete);
        waitUntil("the second light cleared and the first moved", 100, new Condition() {
            @Override
            public boolean done() {
                // The old alarm must be gone from the dropped light and rewritten at hour 9 on the
                // kept one.
                return light(1).alarms.isEmpty() && light(0).alarms.size() == 1
                        && new MeshAlarm(light(0).alarms.values().iterator().next()).getHour() == 9;
            }
        });
    }

    /** Each light found gets the phone's time. */
    @Test
    public void lightsGetThePhoneTimeWhenFound() {
        connect(RGB, RGB);
        waitUntil("the lights' clocks set", 100, new Condition() {
            @Override
            public boolean done() {
                return light(0).clockNow() != null && light(1).clockNow() != null;
            }
        });
        for (int i = 0; i < 2; i++) {
            Calendar clock = light(i).clockNow();
            // Each clock must be within 5 s of the phone time when it is read.
            assertTrue(Math.abs(clock.getTimeInMillis() - System.currentTimeMillis()) < 5000);
        }
    }

    /** With "timing by hand" on (test settings), the lights' clocks are left alone. */
    @Test
    public void timingByHandLeavesTheClocksAlone() {
        ((AppContext) app).changeTimingByHand(true);
        // The setting is switched on before connect, so it is already in place when the light is
        // found.
        connect(RGB);
        assertNull(light(0).clockNow());
    }

    // -------------------------------------------------------------------------------- helpers

    private MeshLights.Light light(int index) {
        // The light is looked up on each call, so conditions that use it see the current mesh
        // entry.
        return mesh.get(index);
    }

    /** An alarm as MeshAlarm writes it, on Monday only, switching on. */
    private static byte[] alarm(int id, int hour, int minute, boolean on) {
        // Builds the alarm bytes with MeshAlarm itself, so they match what the app parses. The on
        // argument goes to setOpen, and the id is the same key the callers use in the light's map.
        MeshAlarm alarm = new MeshAlarm();
        alarm.setHour((byte) hour);
        alarm.setMinute((byte) minute);
        alarm.changeWeek(MeshAlarm.WEEK.MON);
        alarm.setOpen(on);
        alarm.setAlarmId((byte) id);
        return alarm.getParams();
    }

    private static String text(RecyclerView list, int position, int id) {
        // Reads the text of the view with the given id inside the row at position.
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The "add lights" page: select all, complete, and the result goes back to the detail page. */
    private void chooseAllDevices(SingleBackActivity detail) {
        // The device page is started for a result, and building it from that same intent gives it
        // the request's extras.
        click(detail.findViewById(R.id.fragment_alarm_detail_tvw_add));
        Intent request = nextStarted(SingleBackActivity.class);
        SingleBackActivity devices = Robolectric.buildActivity(SingleBackActivity.class, request).setup().get();
        click(devices.findViewById(R.id.fragment_alarm_select_device_tv_select_all));
        shadowOf(devices).clickMenuItem(R.id.menu_complete);
        deliver(detail, request, devices);
    }

    private void chooseFunction(SingleBackActivity detail, RecyclerView alarms, int position, int buttonId) {
        // Tapping an alarm row opens the function page for that light, and the chosen button
        // finishes it with the result.
        click(row(alarms, position));
        Intent request = nextStarted(SingleBackActivity.class);
        SingleBackActivity function = Robolectric.buildActivity(SingleBackActivity.class, request).setup().get();
        click(function.findViewById(buttonId));
        deliver(detail, request, function);
    }

    /** Hands a finished page's result back to the page that started it. */
    private void deliver(SingleBackActivity to, Intent request, SingleBackActivity from) {
        // The page must have finished itself, or it has no result to hand back.
        assertTrue(from.isFinishing());
        // receiveResult matches the request against the caller's pending start and runs its
        // onActivityResult.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // Lets the work posted by the caller's result handler run before the test goes on.
        idleFor(10);
    }
}
