/*
 * Robolectric tests of the app's launch path: the splash consent gate and its saved flag, the
 * legal texts opened from the splash and the drawer, the core start with Bluetooth on or off, and
 * the main shell's tabs, drawer and Bluetooth prompt. Started intents are read back one by one
 * from the application shadow in launch order, so each check must consume them in the order the
 * app starts them. Bluetooth state is set on the default adapter's shadow before the matching
 * ACTION_STATE_CHANGED broadcast is sent, so adapter queries and broadcast agree.
 */
package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.utils.SPUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Consent, legal texts, permissions/Bluetooth/core init, the main shell. */
public class StartupTest extends AppTestBase {

    /** Without the box ticked a toast; ticked, the flag is saved and later launches skip the splash. */
    @Test
    public void consentIsAskedOnceThenLaunchGoesStraightOn() {
        // setup() takes the splash through create, start and resume, so its views can be clicked;
        // the consent flag is still unset here.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash.findViewById(R.id.btn_ex));
        assertEquals("请阅读并同意服务协议和隐私政策", ShadowToast.getTextOfLatestToast());
        // Null means the refused press started nothing, not even AppStart.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(SPUtils.getPrivacyPolicyFlag(app));

        ((CheckBox) splash.findViewById(R.id.checkbox)).setChecked(true);
        // The same button, now with the box ticked, must pass the gate.
        click(splash.findViewById(R.id.btn_ex));
        nextStarted(AppStart.class);
        assertTrue(splash.isFinishing());
        assertTrue(SPUtils.getPrivacyPolicyFlag(app));

        // A fresh splash with the flag already stored forwards to AppStart during setup alone,
        // with no click.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        nextStarted(AppStart.class);
        assertTrue(again.isFinishing());
    }

    /** The splash links and the drawer entries open the agreement (TAG 1) or the policy (TAG 2). */
    @Test
    public void legalTextsOpenFromSplashAndDrawer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The agreement link; the policy link follows.
        click(splash.findViewById(R.id.tv_xieyi));
        assertLegalText(R.string.xieyi);
        click(splash.findViewById(R.id.tv_celve));
        assertLegalText(R.string.privacy_policy_content);

        MainActivity main = startApp();
        click(main.findViewById(R.id.acitity_main_tvw_nav_xieyi));
        assertLegalText(R.string.xieyi);
        click(main.findViewById(R.id.acitity_main_tvw_nav_cl));
        assertLegalText(R.string.privacy_policy_content);
    }

    /**
     * Builds the legal page from the intent just started, so it reads the extras the caller's
     * click put in, then compares its shown text with the given string resource; it must run
     * straight after the click, or the next started intent is the wrong one.
     */
    private void assertLegalText(int text) {
        XieYiActivity page = Robolectric.buildActivity(XieYiActivity.class, nextStarted(XieYiActivity.class)).setup().get();
        TextView protocol = (TextView) page.findViewById(R.id.tv_protocol);
        assertEquals(app.getString(text), protocol.getText().toString());
    }

    /** With permissions held and Bluetooth on, the DB and the mesh start and Main opens. */
    @Test
    public void coreStartsAndMainOpens() {
        MainActivity main = startApp();
        assertFalse(main.isFinishing());
        // The cache file left by the core start shows the DB and mesh set-up ran.
        assertTrue(new File(app.getCacheDir(), "mesh.ble.bin").exists());
        assertTrue(AppMesh.getInstance(app).isEnabled());
    }

    /** With Bluetooth off AppStart asks to enable it and goes on to Main on STATE_ON. */
    @Test
    public void bluetoothOffAsksToEnableThenOpensMain() {
        // Every permission is granted first, so Bluetooth being off is the only thing that stops
        // AppStart.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", Manifest.permission.WAKE_LOCK);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        // One second of looper time lets AppStart's delayed work reach the enable request.
        idleFor(1000);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        assertFalse(start.isFinishing());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is switched on first so the state the page reads matches STATE_ON in the
        // broadcast.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idleFor(100);
        nextStarted(MainActivity.class);
        assertTrue(start.isFinishing());
        // the page left its Bluetooth receiver: a later switch-on starts nothing
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idleFor(100);
        // Null proves the receiver was unregistered when the page finished.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Five tabs, the toolbar's button opens the drawer, the drawer opens pages, Bluetooth
     * turning off brings the enable prompt.
     */
    @Test
    public void mainShellTabsDrawerAndBluetoothPrompt() {
        MainActivity main = startApp();
        ViewPager pager = (ViewPager) main.findViewById(R.id.acitity_main_viewpager);
        assertEquals(5, pager.getAdapter().getCount());

        // the toolbar's navigation button opens the drawer (its slide moves on as the window draws)
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());
        // The navigation button has no id of its own, so every ImageButton child of the toolbar is
        // clicked to reach it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                click(toolbar.getChildAt(i));
            }
        }
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.acitity_main_drawerlayout);
        // Fifty 20 ms steps, about one second in all, each followed by computeScroll to drive the
        // drawer's slide to its end.
        for (int i = 0; i < 50; i++) {
            idleFor(20);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        click(main.findViewById(R.id.acitity_main_tvw_nav_region));
        Intent page = nextStarted(SingleBackActivity.class);
        // The default of -1 makes the check fail if the page extra is missing.
        assertEquals(SingleBackPage.REGION_LIST.getValue(), page.getIntExtra(SingleBackActivity.BUNDLE_KEY_PAGE, -1));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idleFor(100);
        // Main asks for Bluetooth with startActivityForResult, so the request is read from the
        // activity's shadow, not the application's.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
    }
}
