package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.recycler.BaseAdapter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.IotCloud;
import standin.MeshLights;
import standin.VendorServer;
import standin.WifiGateway;

/**
 * The app as a user meets it: the hosts' stand-ins (mesh lights, IoT cloud, vendor web server) run
 * on this machine, the LAN broadcasts go to 127.0.0.1 (a test that needs the Wi-Fi gateway starts a
 * {@link WifiGateway} on {@link #cloud}), and {@link #startApp()} goes Splash -> AppStart -> Main.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    /** One cloud per JVM: the app reads its addresses once, when AppXLink loads. */
    private static IotCloud sharedCloud;
    protected IotCloud cloud;
    protected MeshLights lights;
    protected VendorServer vendor;
    protected File vendorFiles;

    @Before
    public void startHosts() throws IOException {
        app = RuntimeEnvironment.getApplication();
        if (sharedCloud == null) {
            sharedCloud = new IotCloud();
            sharedCloud.start();
        }
        cloud = sharedCloud;
        System.setProperty(WifiGateway.PROP_LAN_BROADCAST, "127.0.0.1");
        System.setProperty(WifiGateway.PROP_SMARTLINK_GROUP, "127.0.0.1");
        System.setProperty(WifiGateway.PROP_QR_BROADCAST, "127.0.0.1");
        vendorFiles = Files.createTempDirectory("vendor-files").toFile();
        vendor = new VendorServer(vendorFiles);
        vendor.start();
        vendor.offer(BuildConfig.VERSION_CODE, "none.apk");
        lights = new MeshLights();
        lights.start();
    }

    @After
    public void stopHosts() throws ReflectiveOperationException {
        shadowOf(Looper.getMainLooper()).idle();
        // What Main's back does before the process ends. The tests of a class share one JVM, so
        // the mesh singletons and the default EventBus (with the old pages' subscribers) go too.
        ((AppContext) app).destoryMeshBle();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        lights.stop();
        vendor.stop();
    }

    /** Splash (terms accepted) -> AppStart (permissions held, Bluetooth on) -> Main. */
    protected MainActivity startApp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", Manifest.permission.WAKE_LOCK,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((CheckBox) splash.findViewById(R.id.checkbox)).setChecked(true);
        click(splash.findViewById(R.id.btn_ex));
        Robolectric.buildActivity(AppStart.class, nextStarted(AppStart.class)).setup();
        idleFor(1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
        idleFor(100);
        return main;
    }

    /**
     * startApp() with {@code count} factory-new stand-in lights (RGB, MACs A4:C1:38:00:00:0n, short
     * addresses n) that the app's own add flow brings into a new region, which the app's
     * connect flow then logs in to: the lights are members of the current region, online.
     * The add flow gives every light but the directly connected one a new short address (0x80 and
     * up): read a light's address from the stand-in ({@code lights.all()}).
     */
    protected MainActivity startAppConnected(int count) {
        for (int n = 1; n <= count; n++) {
            lights.add("A4:C1:38:00:00:0" + n, "L" + n, 4, 1, 5, n);
        }
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        addFoundLights(count);
        return main;
    }

    /**
     * From the add-device entry page (SBP.SCAN_SELECT) that the app has just started: its scan
     * page searches until {@code count} devices are listed, the search is stopped, Complete adds
     * them all (a found device starts selected), and the scan page closes; returns once the app
     * is connected to the region again with at least {@code count} devices online.
     */
    protected void addFoundLights(final int count) {
        openStartedPage();
        final SingleBackActivity scan = openStartedPage();
        final View search = scan.findViewById(R.id.fragment_search_tbtn_search);
        toggle(search);
        // Steps of 10 ms keep the main looper's clock near real time: the scan page ends the
        // search on that clock, while the app's mesh queue waits in real time.
        waitUntil("the scan to list " + count + " devices", 10, new Condition() {
            @Override
            public boolean done() {
                RecyclerView list = (RecyclerView) scan.findViewById(R.id.fragment_search_recyclerView);
                return ((BaseAdapter<?, ?>) list.getAdapter()).getDataList().size() == count;
            }
        });
        // The search button is off for 2.5 s after each start.
        waitUntil("the search button", 10, new Condition() {
            @Override
            public boolean done() {
                return search.isEnabled();
            }
        });
        toggle(search);
        shadowOf(scan).clickMenuItem(R.id.menu_complete);
        final AppMesh mesh = AppMesh.getInstance(app);
        waitUntil(count + " lights online in the region", 10, new Condition() {
            @Override
            public boolean done() {
                int online = 0;
                for (MeshDevice device : mesh.getDevices()) {
                    online += device.onLine() ? 1 : 0;
                }
                for (MeshDevice device : mesh.getSwitchList()) {
                    online += device.onLine() ? 1 : 0;
                }
                return scan.isFinishing() && mesh.isNormal() && online >= count;
            }
        });
    }

    /** Opens the SingleBackActivity page that the app has just started. */
    protected SingleBackActivity openStartedPage() {
        return Robolectric.buildActivity(SingleBackActivity.class, nextStarted(SingleBackActivity.class)).setup().get();
    }

    protected Intent nextStarted(Class<? extends Activity> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A tap; the main looper then runs, which also re-arms ButterKnife's click debounce. */
    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Text typed into the page's field. */
    protected static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** A tap on a toggle button (it has no click listener, so performClick reports false). */
    protected static void toggle(View button) {
        boolean checked = ((CompoundButton) button).isChecked();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checked != ((CompoundButton) button).isChecked());
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected interface Condition {
        boolean done();
    }

    /**
     * Runs the main looper (its clock moved on by stepMs each round) until the condition holds,
     * for at most 60 s of real time: the stand-in servers work on other threads.
     */
    protected static void waitUntil(String what, long stepMs, Condition condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.done()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idleFor(stepMs);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
