package com.draletro.mesh.smart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.adapter.AdapterShare;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.zxing.activity.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PhoneCamera;

/**
 * The app update check, download and install against the vendor-server stand-in, and sharing a
 * region as a QR code and importing it with the camera through the camera
 * stand-in; each from the app's start.
 */
@Config(shadows = PhoneCamera.class)
public class UpdateAndQrTest extends AppTestBase {

    private static final String APK = "mesh-smart-update.apk";

    private byte[] apkBytes;

    /** The update's APK, a plain file in the vendor server's folder. */
    @Before
    public void putApk() throws IOException {
        apkBytes = new byte[300 * 1024];
        new Random(7).nextBytes(apkBytes);
        try (FileOutputStream out = new FileOutputStream(new File(vendorFiles, APK))) {
            out.write(apkBytes);
        }
    }

    /** A newer version on the server marks the drawer item and offers the update. */
    @Test
    public void updateCheckFindsNewerVersion() {
        vendor.offer(BuildConfig.VERSION_CODE + 1, APK);
        MainActivity main = startApp();
        waitForHttp();

        TextView item = (TextView) main.findViewById(R.id.acitity_main_tvw_nav_update);
        assertEquals(app.getString(R.string.menu_update) + "  New", item.getText().toString());
        click(item);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.ask_for_update),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** The same version on the server: no mark, and the app says it is up to date. */
    @Test
    public void updateCheckFindsNoneForSameVersion() {
        vendor.offer(BuildConfig.VERSION_CODE, APK);
        MainActivity main = startApp();
        waitForHttp();

        TextView item = (TextView) main.findViewById(R.id.acitity_main_tvw_nav_update);
        assertEquals(app.getString(R.string.menu_update), item.getText().toString());
        click(item);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    /** The update page downloads the APK with its progress and hands it to the installer. */
    @Test
    public void downloadWritesApkAndStartsInstaller() throws IOException {
        vendor.offer(BuildConfig.VERSION_CODE + 1, APK);
        MainActivity main = startApp();
        waitForHttp();
        click(main.findViewById(R.id.acitity_main_tvw_nav_update));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));

        SingleBackActivity page = openStartedPage();
        File apk = new File(app.getCacheDir(), "temp.apk");
        final Intent[] install = new Intent[1];
        waitUntil("the installer", 0, new Condition() {
            @Override
            public boolean done() {
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                    install[0] = started;
                }
                return install[0] != null;
            }
        });

        assertArrayEquals(apkBytes, Files.readAllBytes(apk.toPath()));
        assertEquals("100%", ((TextView) page.findViewById(R.id.fragment_update_tv_progress)).getText().toString());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://com.draletro.mesh.smart.fileprovider/cache/temp.apk",
                install[0].getData().toString());
    }

    /**
     * A region shared as a high-grade QR code, deleted, then scanned back with the
     * camera, is in the region list again with its name and group names.
     */
    @Test
    public void sharedRegionScannedBackLandsInRegionList() throws Exception {
        MainActivity main = startApp();
        AppDb appDb = ((AppContext) app).appDb;
        MeshShare share = new MeshShare("mesh0716", "pw5678");
        share.setName("客厅");
        appDb.saveMeshShare(share);
        List<MeshGroup> groups = MeshGroup.getGroups("mesh0716");
        groups.get(0).setGroupName("吊灯");
        appDb.saveGroups(groups);

        // Drawer: regions -> the region's row -> share -> high grade -> QR code page
        click(main.findViewById(R.id.acitity_main_tvw_nav_region));
        SingleBackActivity regions = openStartedPage();
        idleFor(100);
        RecyclerView list = (RecyclerView) regions.findViewById(R.id.fragment_region_list_recyclerView);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        SingleBackActivity sharePage = openStartedPage();
        click(sharePage.findViewById(R.id.fragment_share_btn_high));
        // The code carries the region's password: the page shows it and sends it to no one.
        DatagramSocket network = new DatagramSocket(8003, InetAddress.getLoopbackAddress());
        network.setSoTimeout(1500);
        ActivityController<SingleBackActivity> qrPage = Robolectric.buildActivity(SingleBackActivity.class,
                nextStarted(SingleBackActivity.class)).setup();
        try {
            network.receive(new DatagramPacket(new byte[1024], 1024));
            fail("the share code was sent on the network");
        } catch (SocketTimeoutException expected) {
        } finally {
            network.close();
        }
        ImageView qr = (ImageView) qrPage.get().findViewById(R.id.fragment_qrcode_iv_qr);
        String text = readQrCode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        qrPage.pause().stop().destroy();

        // Long press the row, delete it and confirm: the list is empty
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idleFor(100);
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_share_btn_del));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, list.getAdapter().getItemCount());

        // Scan the code: the camera sees it, the scanner imports it and the list reloads
        PhoneCamera.show(text);
        shadowOf(regions).clickMenuItem(R.id.menu_scan);
        Intent scan = nextStarted(CaptureActivity.class);
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        PhoneCamera.createSurfaces(capture.getWindow().getDecorView());
        waitUntil("the scan", 50, new Condition() {
            @Override
            public boolean done() {
                return capture.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(regions).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        idleFor(100);

        AdapterShare adapter = (AdapterShare) list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        MeshShare imported = (MeshShare) adapter.getItem(0);
        assertEquals("mesh0716", imported.getUserName());
        assertTrue(imported.isHighGrade());
        assertEquals("客厅", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.adapter_share_name)).getText().toString());
        List<String> groupNames = new ArrayList<>();
        for (MeshGroup group : appDb.getGroups("mesh0716")) {
            groupNames.add(group.getGroupName());
        }
        assertTrue(groupNames.toString(), groupNames.contains("吊灯"));
    }

    /** Waits for the app's OkHttp calls (the version check) to end, then runs the main looper. */
    private void waitForHttp() {
        final com.squareup.okhttp.Dispatcher dispatcher =
                AppHttpClient.getInstance(app).returnOkHttpClient().getDispatcher();
        waitUntil("the version check", 0, new Condition() {
            @Override
            public boolean done() {
                return dispatcher.getRunningCallCount() == 0 && dispatcher.getQueuedCallCount() == 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a phone's camera pointed at the screen would read: the text of the QR code shown. */
    private static String readQrCode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels))), hints).getText();
        assertFalse(text.isEmpty());
        return text;
    }
}
