package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draletro.mesh.smart.adapter.AdapterSort;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.MeshLights;

/**
 * The Lights tab switches, dims and opens the lights, the detail page colours one, and the
 * type rows cover their lights.
 */
public class LightsTabTest extends AppTestBase {

    @Test
    public void switchDimAndColourFromTheLightsTab() {
        MainActivity main = startAppConnected(2);
        RecyclerView rows = DeviceAddTest.lightRows(main);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.lights_all), text(rows, 0, R.id.adapter_device_name));
        MeshDevice one = AppMesh.getInstance(app).getDevices().get(0);
        final MeshLights.Light light1 = lightWith(one.getShortAddr());
        final MeshLights.Light light2 = lights.all().get(light1 == lights.all().get(0) ? 1 : 0);

        // "All lights" switches every light off, then row 1 switches its light on again.
        click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_device_ibt_switch));
        waitUntil("all lights off", 10, new Condition() {
            @Override
            public boolean done() {
                return !light1.on && !light2.on;
            }
        });
        click(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_device_ibt_switch));
        waitUntil("light 1 on", 10, new Condition() {
            @Override
            public boolean done() {
                return light1.on;
            }
        });
        assertTrue(!light2.on);

        // Dragging row 1's brightness slider to its middle sets about half the level.
        View slider = DeviceAddTest.lightRows(main).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.adapter_device_widget_birghtness);
        float y = slider.getHeight() * 3 / 4f;
        touch(slider, MotionEvent.ACTION_DOWN, 5, y);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f + 1, y);
        // The percentage shows while dragging and is gone after the release.
        View percentage = slider.findViewById(R.id.text_pro);
        assertEquals(1f, percentage.getAlpha(), 0f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f + 1, y);
        idleFor(500);
        assertEquals(0f, percentage.getAlpha(), 0f);
        waitUntil("light 1 dimmed", 10, new Condition() {
            @Override
            public boolean done() {
                return light1.level > 90 && light1.level < 160;
            }
        });

        // A tap on row 1 opens its detail page; a colour lump there colours that light.
        click(DeviceAddTest.lightRows(main).findViewHolderForAdapterPosition(1).itemView);
        SingleBackActivity detail = openStartedPage();
        idleFor(500);
        // The colour page opens on the picker; the right arrow brings the colour lumps.
        click(detail.findViewById(R.id.fragment_light_color_ibt_right));
        View root = detail.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View lumps = detail.findViewById(R.id.fragment_light_color_clview);
        final int satBefore = light1.sat;
        // The ring's middle, at 3 o'clock: the first colour lump.
        float x = lumps.getWidth() / 2f + Math.min(lumps.getWidth(), lumps.getHeight()) / 3f;
        touch(lumps, MotionEvent.ACTION_DOWN, x, lumps.getHeight() / 2f);
        touch(lumps, MotionEvent.ACTION_UP, x, lumps.getHeight() / 2f);
        waitUntil("light 1 coloured", 10, new Condition() {
            @Override
            public boolean done() {
                return light1.sat != satBefore;
            }
        });
        assertEquals(0, light2.sat);
    }

    /**
     * The type rows (the "more" menu sorts by type): the colour row switches the RGB and the RGBW
     * light, and stays while one of them is left after the other is deleted.
     */
    @Test
    public void colourTypeRowTakesRgbwAndStaysWhileOneIsLeft() {
        final MeshLights.Light desk = lights.add("A4:C1:38:00:00:01", "Desk", 4, 1, 5, 1);
        final MeshLights.Light shelf = lights.add("A4:C1:38:00:00:02", "Shelf", 5, 1, 5, 2);
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        addFoundLights(2);
        sortBy(main, AdapterSort.SORT_TYPE);
        RecyclerView rows = DeviceAddTest.lightRows(main);
        assertEquals(2, rows.getAdapter().getItemCount());
        click(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_device_ibt_switch));
        waitUntil("both colour lights off", 10, new Condition() {
            @Override
            public boolean done() {
                return !desk.on && !shelf.on;
            }
        });

        sortBy(main, AdapterSort.SORT_SINGLE);
        assertTrue(DeviceAddTest.lightRows(main).findViewHolderForAdapterPosition(1).itemView.performLongClick());
        click(DeviceAddTest.lightRows(main).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_device_ibt_del));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, AppMesh.getInstance(app).getDevices().size());
        sortBy(main, AdapterSort.SORT_TYPE);
        assertEquals(2, DeviceAddTest.lightRows(main).getAdapter().getItemCount());
    }

    /** The "more" menu's sort popup, its row {@code sort} chosen. */
    private void sortBy(MainActivity main, int sort) {
        shadowOf(main).clickMenuItem(R.id.menu_more);
        ListView choices = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sort_menu_list);
        choices.performItemClick(null, sort, sort);
        idleFor(100);
    }

    private static String text(RecyclerView rows, int position, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idleFor(10);
    }

    private MeshLights.Light lightWith(int shortAddr) {
        for (MeshLights.Light light : lights.all()) {
            if (light.shortAddr == shortAddr) {
                return light;
            }
        }
        throw new AssertionError("no light at " + shortAddr);
    }
}
