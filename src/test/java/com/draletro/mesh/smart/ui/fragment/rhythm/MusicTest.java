package com.draletro.mesh.smart.ui.fragment.rhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draletro.mesh.smart.AppContext;
import com.draletro.mesh.smart.MeshJobTestBase;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.service.NotificationService;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import com.recycler.BaseAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import standin.MeshLights;


/**
 * The light to local music, the light to the microphone, the rhythm target and settings and the
 * sensor settings page, from the app's start with lights of the current region. The
 * phone's track list, the decoded audio and the microphone are what Robolectric's MediaStore
 * provider, MediaPlayer, Visualizer and AudioRecord shadows hand the app.
 */
@Config(shadows = MusicTest.DeviceVisualizer.class)
public class MusicTest extends MeshJobTestBase {

    /**
     * Passed to connect once for each light, so the tests that use two lights pass it twice.
     */
    private static final int[] RGB = {4, 1};
    /**
     * The same path is the DATA column in MediaStoreTracks and the key of the MediaPlayer info, so
     * the listed track can be opened.
     */
    private static final String TRACK = "/sdcard/Music/song.mp3";

    @After
    public void quietMicrophone() {
        // The AudioRecord source is static in the shadow, so it is cleared after each test to keep
        // a level from carrying into the next one.
        ShadowAudioRecord.clearSource();
    }

    /**
     * The phone's track is listed, plays, and its spectrum colours the lights; other
     * players are asked to pause, the notification service starts and the loop mode is kept.
     */
    @Test
    public void musicTrackDrivesTheLights() throws Exception {
        MainActivity main = connect(RGB, RGB);
        // The provider must be registered before the music tab opens, since the tab queries
        // MediaStore for its list.
        offerTrack(main);
        tab(main, 3);
        // Opening the music tab starts the notification service, and this is the first service
        // started.
        assertEquals(NotificationService.class.getName(), nextService().getComponent().getClassName());
        RecyclerView tracks = (RecyclerView) main.findViewById(R.id.fragment_music_play_list);
        assertEquals(1, tracks.getAdapter().getItemCount());

        click(row(tracks, 0));
        idleFor(100);
        assertTrue(((TextView) main.findViewById(R.id.play_music_name)).getText().toString().endsWith("Song"));
        // Playing a track must broadcast the music-service pause command with the "pause" extra.
        assertTrue(pauseBroadcastSent());
        // The spectrum is fed only after the idle, so the fragment has attached its Visualizer to
        // the track.
        loudSpectrum(main);
        waitUntil("the lights coloured", 100, new Condition() {
            @Override
            public boolean done() {
                return mesh.get(0).hue != 0 && mesh.get(1).hue != 0;
            }
        });
        assertTrue(mesh.get(0).on);
        // the music level, not the change mode (0-2), sets the light's level
        assertTrue(String.valueOf(mesh.get(0).level), mesh.get(0).level > 2);

        int loop = ((AppContext) app).appDb.findRhythmInfo().getLoopId();
        click(main.findViewById(R.id.play_music_loop));
        // The loop button steps through three modes and wraps, so 2 becomes 0.
        assertEquals((loop + 1) % 3, ((AppContext) app).appDb.findRhythmInfo().getLoopId());
    }

    /** A loud microphone colours the lights; the sensitivity the user sets is kept. */
    @Test
    public void microphoneDrivesTheLightsAndSensitivityIsKept() {
        MainActivity main = connect(RGB);
        // A level of 16384 is about half of Short.MAX_VALUE, loud enough that the light is
        // expected to colour.
        microphone((short) 16384);
        tab(main, 3);
        ((RadioGroup) main.findViewById(R.id.fragment_music_type)).check(R.id.fragment_music_play_by_recorde);
        idleFor(10);
        android.widget.SeekBar sensitivity = (android.widget.SeekBar) main.findViewById(R.id.record_seekBar);
        // Measures the window at 720x1280 so the seek bar has a width before it is dragged.
        layOut(main);
        drag(sensitivity, 0f);
        // The default of -1 makes the assert fail if the app has stored nothing under that key.
        assertEquals(sensitivity.getProgress(), main.getSharedPreferences("com.draletro.mesh.smart", Context.MODE_PRIVATE)
                .getInt("record_sensitive", -1));

        click(main.findViewById(R.id.fragment_music_btn_record));
        waitUntil("the light coloured", 100, new Condition() {
            @Override
            public boolean done() {
                return mesh.get(0).hue != 0;
            }
        });
        // a second tap stops the recording
        click(main.findViewById(R.id.fragment_music_btn_record));
    }

    /** Silence sends nothing (only a rising level triggers the lights). */
    @Test
    public void silentMicrophoneSendsNothing() {
        MainActivity main = connect(RGB);
        microphone((short) 0);
        tab(main, 3);
        ((RadioGroup) main.findViewById(R.id.fragment_music_type)).check(R.id.fragment_music_play_by_recorde);
        idleFor(10);
        click(main.findViewById(R.id.fragment_music_btn_record));
        // Twenty rounds of 100 ms looper time plus 10 ms real sleep give the reading thread time
        // to run while the level stays at zero.
        for (int i = 0; i < 20; i++) {
            idleFor(100);
            sleep(10);
        }
        assertEquals(0, mesh.get(0).hue);
        // Neither hue nor saturation may change, so no colour command was sent at all.
        assertEquals(0, mesh.get(0).sat);
        click(main.findViewById(R.id.fragment_music_btn_record));
    }

    /** With one light chosen as the target, the music colours that light only. */
    @Test
    public void chosenLightAloneFollowsTheMusic() throws Exception {
        MainActivity main = connect(RGB, RGB);
        offerTrack(main);
        tab(main, 3);
        nextService();

        click(main.findViewById(R.id.fragment_music_tv_select_lights));
        // Its request code is taken now: receiveResult finds a request by the intent's filter,
        // which the next SingleBackActivity request shares.
        int selectCode = shadowOf(main).peekNextStartedActivityForResult().requestCode;
        Intent selectRequest = nextStarted(SingleBackActivity.class);
        SingleBackActivity select = Robolectric.buildActivity(SingleBackActivity.class, selectRequest).setup().get();
        RecyclerView kinds = firstList(select);
        click(row(kinds, 1)); // one light
        Intent lightsRequest = nextStarted(SingleBackActivity.class);
        SingleBackActivity lightsPage = Robolectric.buildActivity(SingleBackActivity.class, lightsRequest).setup().get();
        RecyclerView devices = firstList(lightsPage);
        click(row(devices, 1));
        int chosen = ((MeshDevice) ((BaseAdapter<?, ?>) devices.getAdapter()).getItem(1)).getShortAddr();
        final MeshLights.Light target = mesh.get(0).shortAddr == chosen ? mesh.get(0) : mesh.get(1);
        final MeshLights.Light other = target == mesh.get(0) ? mesh.get(1) : mesh.get(0);
        // The light page returns its result to the kind page, and the kind page then finishes with
        // its own result.
        deliver(select, lightsRequest, lightsPage);
        assertTrue(select.isFinishing());
        // That result goes to main under the request code taken before, since receiveResult could
        // match the wrong request.
        shadowOf(main).callOnActivityResult(selectCode, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idleFor(10);

        RecyclerView tracks = (RecyclerView) main.findViewById(R.id.fragment_music_play_list);
        click(row(tracks, 0));
        idleFor(100);
        loudSpectrum(main);
        waitUntil("the chosen light coloured", 100, new Condition() {
            @Override
            public boolean done() {
                return target.hue != 0;
            }
        });
        // The light not chosen keeps hue 0, because the colour went only to the target.
        assertEquals(0, other.hue);
    }

    /** The colour mode chosen in the rhythm settings is saved when the page is left. */
    @Test
    public void rhythmSettingsAreSaved() {
        MainActivity main = connect(RGB);
        tab(main, 3);
        shadowOf(main).clickMenuItem(R.id.menu_music_adapter);
        SingleBackActivity settings = openStartedPage();
        click(settings.findViewById(R.id.fragment_music_setting_tv_select_color_mode));
        Intent request = nextStarted(SingleBackActivity.class);
        SingleBackActivity choices = Robolectric.buildActivity(SingleBackActivity.class, request).setup().get();
        // Row 2 must be stored as colour mode id 2.
        click(row(firstList(choices), 2));
        deliver(settings, request, choices);
        // The settings are saved on back, so the database is read only after this and the idle.
        settings.onBackPressed();
        idleFor(10);
        assertEquals(2, ((AppContext) app).appDb.findRhythmInfo().getColorModeId());
    }

    /** The sensor page shows its rows, and the delay picked on its picker page. */
    @Test
    public void sensorPageTakesThePickedDelay() {
        MainActivity main = startApp();
        // The page has no caller in the app; it is opened as its SingleBackPage.
        SingleBackActivity.showSimpleBack(main, SingleBackPage.FITTER_SENSOR);
        SingleBackActivity page = openStartedPage();
        // A fresh sensor page shows a cooling time of 0 seconds.
        assertEquals("0" + app.getString(R.string.second), tip(page, R.id.fragment_sensor_sgv_cooling));
        click(page.findViewById(R.id.fragment_sensor_sgv_delay));
        Intent request = nextStarted(SingleBackActivity.class);
        SingleBackActivity delays = Robolectric.buildActivity(SingleBackActivity.class, request).setup().get();
        click(row(firstList(delays), 4)); // 10 minutes
        deliver(page, request, delays);
        // The picked row is shown as 10 minutes in the delay row.
        assertEquals("10" + app.getString(R.string.minute), tip(page, R.id.fragment_sensor_sgv_delay));
    }

    // -------------------------------------------------------------------------------- helpers

    /**
     * Robolectric's Visualizer, plus the capture limits a phone reports (Robolectric's own shadow
     * leaves these static native calls unanswered).
     */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        /**
         * Gives the Visualizer a capture size range of 128 to 1024.
         */
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        /**
         * The Visualizer API gives this rate in milliHertz, so 20000 means 20 captures a second.
         */
        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    /** One 3-minute track in the phone's MediaStore, which the player can open. */
    private static void offerTrack(MainActivity main) {
        // The provider is registered under the MediaStore authority, so the app's audio queries
        // reach MediaStoreTracks.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreTracks());
        // Gives the player a 180000 ms duration, which is 3:00, and no preparation delay for the
        // track's path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK), new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /** The phone's audio MediaStore holding one track; each query gets a fresh cursor. */
    public static class MediaStoreTracks extends ContentProvider {
        /**
         * Also used by the tune tests for their track list. Insert, update, delete and getType do
         * nothing, so only query matters.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query gets the same single row, whatever the URI, projection, selection or
            // sort order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.DURATION});
            cursor.addRow(new Object[]{"Song", "Band", TRACK, 180000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The playing track's spectrum, as the Visualizer on its session captures it: loud in every band. */
    private static void loudSpectrum(MainActivity main) throws Exception {
        MusicRhythmFragment fragment = fragment(main, MusicRhythmFragment.class);
        // The Visualizer is a private field, so it is read by reflection. It is null until a track
        // is playing.
        Field field = MusicRhythmFragment.class.getDeclaredField("mVisualizer");
        field.setAccessible(true);
        Visualizer visualizer = (Visualizer) field.get(fragment);
        assertNotNull("no Visualizer on the playing track", visualizer);
        ShadowVisualizer shadow = shadowOf(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Fills every FFT byte with 100, so all bands read as loud.
                Arrays.fill(fft, (byte) 100);
                return Visualizer.SUCCESS;
            }
        });
        // Calls the fragment's capture listener with that data, and the idle lets the light
        // commands it posts go out.
        shadow.triggerDataCapture();
        idleFor(10);
    }

    /** The microphone hears a steady level. */
    private static void microphone(final short level) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Each read fills exactly the requested span with the level and reports it as
                // fully read.
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, level);
                // The 20 ms pause paces the reading loop, much as real capture would.
                sleep(20);
                return sizeInShorts;
            }
        });
    }

    private Intent nextService() {
        // Takes the next started service from the queue, so each call sees a later one.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", service);
        return service;
    }

    private boolean pauseBroadcastSent() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only a broadcast with both the pause action and the "pause" command extra counts.
        for (Intent intent : sent) {
            if ("com.android.music.musicservicecommand.pause".equals(intent.getAction())
                    && "pause".equals(intent.getStringExtra("command"))) {
                return true;
            }
        }
        return false;
    }

    private static RecyclerView firstList(SingleBackActivity page) {
        // The page's first RecyclerView under its container, found depth first.
        return find((ViewGroup) page.findViewById(R.id.container));
    }

    private static RecyclerView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // A RecyclerView is returned without searching inside it, the first in child order
            // wins, and null means the subtree has none.
            if (group.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                RecyclerView found = find((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String tip(SingleBackActivity page, int id) {
        // The value shown by a settings row is its second child, which must be a TextView.
        return ((TextView) ((ViewGroup) page.findViewById(id)).getChildAt(1)).getText().toString();
    }

    private static void layOut(MainActivity main) {
        android.view.View root = main.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        // Laid out at the same 720x1280 as measured, so the views get positions and sizes.
        root.layout(0, 0, 720, 1280);
    }

    /** Hands a finished page's result back to the activity that started it. */
    private static void deliver(android.app.Activity to, Intent request, SingleBackActivity from) {
        // The page must have finished itself, or it has no result to hand back.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // Lets the caller's result handler run before the test reads its views.
        idleFor(10);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The InterruptedException is turned into an AssertionError, so the callers need no
            // throws clause. One caller is the AudioRecord source override, which could not
            // declare it.
            throw new AssertionError(e);
        }
    }
}
