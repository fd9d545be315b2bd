package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draletro.mesh.smart.ui.FileSelectActivity;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.MeshLights;

/**
 * Light firmware OTA from the light settings page, through the file chooser and FastBle,
 * to the stand-in light's OTA characteristic.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtaTest extends MeshJobTestBase {

    private static final int[] RGB = {4, 1};

    /** The mesh singletons outlive the test's application: close them as the app's exit does. */
    @After
    public void closeMesh() {
        ((AppContext) app).destoryMeshBle();
    }

    /**
     * Lights tab: a long press on the light's row, then its settings button (LIGHT_SETTING).
     */
    private SingleBackActivity openSettings(MainActivity main, MeshLights.Light light) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_lights_recyclerView);
        String name = light.name;
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            if (name.equals(((TextView) row(list, i).findViewById(R.id.adapter_device_name)).getText().toString())) {
                assertTrue(row(list, i).performLongClick());
                click(row(list, i).findViewById(R.id.adapter_device_ibt_settings));
                return openStartedPage();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A light of the region that the mesh controller is not connected to. */
    private MeshLights.Light unconnected() {
        String connected = AppMesh.getInstance(app).getMeshAdapter().getMeshController().getMeshPeripheral().getMac();
        return mesh.get(0).mac.equals(connected) ? mesh.get(1) : mesh.get(0);
    }

    /** Taps the version label, waits for the chooser and picks the file there. */
    private void chooseFirmware(SingleBackActivity settings, String fileName) {
        click(settings.findViewById(R.id.tv_version));
        waitUntil("the file chooser", 100, () -> shadowOf(app).peekNextStartedActivity() != null);
        FileSelectActivity chooser = Robolectric.buildActivity(FileSelectActivity.class,
                nextStarted(FileSelectActivity.class)).setup().get();
        ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (fileName.equals(files.getAdapter().getItem(i))) {
                files.performItemClick(null, i, i);
                idleFor(10);
                assertTrue(chooser.isFinishing());
                return;
            }
        }
        throw new AssertionError("no file " + fileName + " in the chooser");
    }

    private static void writeFile(String name, byte[] data) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** A 100-byte image goes out as 7 data packets and a check packet; the page shows its version. */
    @Test
    public void firmwareReachesTheLight() throws IOException {
        byte[] firmware = new byte[100];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        System.arraycopy("V2.4".getBytes(), 0, firmware, 2, 4);
        writeFile("light.bin", firmware);
        MainActivity main = connect(RGB, RGB);
        MeshLights.Light light = unconnected();
        SingleBackActivity settings = openSettings(main, light);

        chooseFirmware(settings, "light.bin");
        waitUntil("the upgrade", 100, () -> "升级成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7 + 1, light.otaPackets);
        assertEquals("V2.4", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        assertFalse(settings.findViewById(R.id.fragment_light_setting_tv_ota).isEnabled());
    }

    /** A file too short to carry a version is refused, and nothing is written to the light. */
    @Test
    public void shortFileIsRefused() throws IOException {
        writeFile("short.bin", new byte[]{1, 2, 3});
        MainActivity main = connect(RGB, RGB);
        MeshLights.Light light = unconnected();
        SingleBackActivity settings = openSettings(main, light);

        chooseFirmware(settings, "short.bin");
        assertEquals("File parse error!", ShadowToast.getTextOfLatestToast());
        idleFor(2000);
        assertEquals(0, light.otaPackets);
        assertTrue(settings.findViewById(R.id.fragment_light_setting_tv_ota).isEnabled());
    }
}
