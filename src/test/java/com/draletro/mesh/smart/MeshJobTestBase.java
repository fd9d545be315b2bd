package com.draletro.mesh.smart;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.widgets.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.MeshLights;

/**
 * What the light, group and scene job tests share: lights of chosen types brought in by the app's
 * own add flow, the Main tabs, list rows, fragments of a page and finger drags.
 */
public abstract class MeshJobTestBase extends AppTestBase {

    /** The stand-in lights in the order startAppConnected added them (short addresses 1, 2, ...). */
    protected List<MeshLights.Light> mesh;

    /**
     * startAppConnected with one light per {mainType, secondType[, group id]}: the stand-in is
     * swapped for one whose n-th added light takes the n-th types (and is in that group).
     */
    protected MainActivity connect(final int[]... types) {
        final List<MeshLights.Light> added = new ArrayList<>();
        lights.stop();
        lights = new MeshLights() {
            @Override
            public Light add(String mac, String name, int mainType, int secondType, int firmwareVersion, int shortAddr) {
                int[] type = types[added.size()];
                Light light = super.add(mac, name, type[0], type[1], firmwareVersion, shortAddr);
                if (type.length > 2) {
                    // Already a member of group 0x8000 + type[2].
                    light.groups[0] = (byte) type[2];
                }
                configure(light);
                added.add(light);
                return light;
            }
        };
        lights.start();
        mesh = added;
        return startAppConnected(types.length);
    }

    /** A page the app has started, with the intent that started it (to hand its result back). */
    protected final class Page {
        public final Intent intent;
        public final SingleBackActivity activity;

        Page() {
            intent = nextStarted(SingleBackActivity.class);
            activity = Robolectric.buildActivity(SingleBackActivity.class, intent).setup().get();
            idleFor(100);
        }

        /** The page's result goes back to the activity that started it for a result. */
        public void returnTo(Activity caller) {
            assertTrue("the page is still open", activity.isFinishing());
            shadowOf(caller).receiveResult(intent, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
            idleFor(100);
        }
    }

    protected Page page() {
        return new Page();
    }

    /** What a light holds before the app meets it (a test may store scenes, ...). */
    protected void configure(MeshLights.Light light) {
    }

    /** A tap on the n-th tab of Main (0 lights, 1 groups, 2 scenes, ...). */
    protected static void tab(MainActivity main, int index) {
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) main.findViewById(R.id.activity_main_psts_tab);
        click(((ViewGroup) strip.getChildAt(0)).getChildAt(index));
        idleFor(100);
    }

    /** The row view at an adapter position (the list is laid out first). */
    protected static View row(RecyclerView list, int position) {
        idleFor(50);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The first fragment of the class among the activity's fragments and their children. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        T found = find(activity.getSupportFragmentManager().getFragments(), cls);
        assertNotNull("no " + cls.getSimpleName(), found);
        return found;
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            if (f.isAdded()) {
                T child = find(f.getChildFragmentManager().getFragments(), cls);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * A tap on a view whose tap only changes its own state (a Switch or RadioButton without a
     * click listener: performClick answers false there).
     */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title of a page tapped, a new name typed into the dialog and confirmed. */
    protected static void rename(SingleBackActivity page, String name) {
        click(page.findViewById(R.id.toolbar_title));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = first(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(name);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    protected static <T extends View> T first(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The confirm button of the message dialog now showing. */
    protected static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A finger pressed on the bar, moved to the given fraction of its width and lifted. */
    protected static void drag(SeekBar bar, float fraction) {
        assertTrue("the bar is not laid out", bar.getWidth() > 0);
        float y = bar.getHeight() / 2f;
        float start = bar.getPaddingLeft() + 1;
        float end = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        touch(bar, MotionEvent.ACTION_DOWN, start, y);
        touch(bar, MotionEvent.ACTION_MOVE, (start + end) / 2, y);
        touch(bar, MotionEvent.ACTION_MOVE, end, y);
        touch(bar, MotionEvent.ACTION_UP, end, y);
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
