// Stand-in for the phone's back camera: a Robolectric shadow of android.hardware.Camera (on top of
// ShadowCamera) whose preview frames show a QR code made from a given text, held in front of the
// lens, in the NV21 format and size the app set. Register it with @Config(shadows = PhoneCamera.class).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The camera. While it previews, a one-shot preview callback gets the next frame one frame time
 * later (from the preview frame rate) on the main looper, as the platform delivers it. The frame
 * shows what {@link #show} put in front of the lens: a QR code printed black on white paper,
 * centred and filling three quarters of the short side, on a grey background; with nothing shown
 * the frame is plain grey.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

    private static final byte BACKGROUND = (byte) 128;
    private static final byte PAPER = (byte) 235;
    private static final byte INK = (byte) 16;
    /** Quiet zone around the code, in modules. */
    private static final int MARGIN = 4;

    private static volatile String shown;

    @RealObject
    private Camera camera;
    private Camera.PreviewCallback pending;

    /** Holds a QR code of the text in front of the lens; null takes it away. */
    public static void show(String text) {
        shown = text;
    }

    @Resetter
    public static void reset() {
        shown = null;
    }

    /**
     * The window shows the views: each SurfaceView under root gets its surface, and the callbacks
     * on its holder hear surfaceCreated (Robolectric's SurfaceView never creates one by itself).
     */
    public static void createSurfaces(View root) {
        if (root instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) root).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(final Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        pending = callback;
        if (callback == null) {
            return;
        }
        int rate = camera.getParameters().getPreviewFrameRate();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pending != callback || !isPreviewing() || isReleased()) {
                    return;
                }
                pending = null;
                PhoneCamera.super.setOneShotPreviewCallback(null);
                Camera.Size size = camera.getParameters().getPreviewSize();
                callback.onPreviewFrame(frame(shown, size.width, size.height), camera);
            }
        }, 1000L / (rate > 0 ? rate : 30));
    }

    /** One NV21 frame: the luminance plane, then the chroma plane at neutral grey. */
    private static byte[] frame(String text, int width, int height) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, BACKGROUND);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        if (text == null) {
            return nv21;
        }
        int side = Math.min(width, height) * 3 / 4;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, MARGIN);
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException("no QR code holds this text", e);
        }
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                nv21[(top + y) * width + left + x] = code.get(x, y) ? INK : PAPER;
            }
        }
        return nv21;
    }
}
