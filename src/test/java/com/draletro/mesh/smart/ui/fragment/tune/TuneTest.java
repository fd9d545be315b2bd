package com.draletro.mesh.smart.ui.fragment.tune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draletro.mesh.smart.AppContext;
import com.draletro.mesh.smart.MeshJobTestBase;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.tune.MeshTune;
import com.draletro.mesh.smart.bean.tune.MeshTuneEffect;
import com.draletro.mesh.smart.dialog.HintDialog;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.TuneActivity;
import com.draletro.mesh.smart.ui.fragment.rhythm.MusicTest;
import com.draletro.mesh.smart.ui.widgets.TimeWheel;
import com.draletro.mesh.smart.ui.widgets.tune.TunePlayView;
import com.draletro.mesh.smart.ui.widgets.tune.ViewTune;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import standin.MeshLights;

/**
 * The tune list (play, delete), creating a tune (the music and no-music paths), editing the
 * timeline, downloading a tune into the lights and TuneActivity's first step, from the app's start
 * with lights of the current region. Creating a tune from a template is not tested: its templates in assets/tune are decoded
 * with a placeholder key the code leaves zero-filled.
 */
public class TuneTest extends MeshJobTestBase {

    private static final int[] RGB = {4, 1};

    /**
     * A saved tune is listed, plays (its effect at 0.5 s switches the light off and sets
     * its level) and is deleted from the list and the DB.
     */
    @Test
    public void savedTunePlaysOnTheLightsAndIsDeleted() {
        MainActivity main = connect(RGB, RGB);
        saveTune(3000, 500, 40);
        click(main.findViewById(R.id.acitity_main_tvw_nav_tune));
        SingleBackActivity page = openStartedPage();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.fragment_tune_list_recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());

        click(row(list, 0));
        TunePlayView player = (TunePlayView) page.findViewById(R.id.fragment_tune_list_playview);
        assertTrue(player.isPlaying());
        waitUntil("the effect on the first light", 100, new Condition() {
            @Override
            public boolean done() {
                return !mesh.get(0).on && mesh.get(0).level == 40;
            }
        });
        assertTrue(mesh.get(1).on);

        assertTrue(row(list, 0).performLongClick());
        click(row(list, 0).findViewById(R.id.adapter_tune_list_ibt_del));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, ((AppContext) app).appDb.findMeshTune().size());
    }

    /**
     * Confirming the download sends the show to the lights: the opening mark, the length
     * (3 s as 300), each effect with its element and time (0.5 s as 50), and the closing mark.
     */
    @Test
    public void downloadSendsTheShowToTheLights() {
        MainActivity main = connect(RGB);
        saveTune(3000, 500, 40);
        click(main.findViewById(R.id.acitity_main_tvw_nav_tune));
        SingleBackActivity page = openStartedPage();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.fragment_tune_list_recyclerView);
        click(row(list, 0));

        click(page.findViewById(R.id.layout_tune_download));
        HintDialog dialog = (HintDialog) ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btn_ok));
        final MeshLights.Light light = mesh.get(0);
        waitUntil("the whole show", 100, new Condition() {
            @Override
            public boolean done() {
                return light.show.size() == 4;
            }
        });
        List<byte[]> show = light.show;
        assertEquals(0x20, show.get(0)[0]);
        assertEquals(0x22, show.get(1)[0]);
        assertEquals(1, show.get(1)[1]);
        assertEquals(300, (show.get(1)[2] & 0xFF) | (show.get(1)[3] & 0xFF) << 8);
        byte[] effect = show.get(2);
        assertEquals(0x06, effect[0]);
        assertEquals(40, effect[3]);
        assertEquals(1, effect[6]);
        assertEquals(50, (effect[7] & 0xFF) | (effect[8] & 0xFF) << 8);
        assertEquals(0x20, show.get(3)[0]);
    }

    /**
     * "no music" in the add menu, a length of 0:05 on the wheel, and the editor opens on a
     * new tune of 5 s.
     */
    @Test
    public void newTuneWithoutMusicOpensTheEditorWithItsLength() {
        MainActivity main = connect(RGB);
        click(main.findViewById(R.id.acitity_main_tvw_nav_tune));
        SingleBackActivity page = openStartedPage();
        shadowOf(page).clickMenuItem(R.id.menu_add);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertNotNull("no add menu", menu);
        ListView items = first(menu.getContentView(), ListView.class);
        assertEquals(4, items.getAdapter().getCount());
        items.performItemClick(null, 1, 1);
        idleFor(10);

        SingleBackActivity time = openStartedPage();
        TimeWheel wheel = (TimeWheel) time.findViewById(R.id.layout_time_wheel);
        wheel.setHour(0);
        wheel.setMintue(5);
        click(time.findViewById(R.id.step_footer_btn));

        SingleBackActivity editor = openStartedPage();
        TuneDetails1Fragment details = fragment(editor, TuneDetails1Fragment.class);
        assertNotNull(details);
        TunePlayView player = (TunePlayView) editor.findViewById(R.id.tunePlayView);
        assertEquals("00:05", ((TextView) player.findViewById(R.id.layout_tune_play_panel_tv_total_time)).getText().toString());

        // Played to its end the tune stops, and the play button starts it again.
        View play = player.findViewById(R.id.layout_tune_play_panel_ibt_play);
        click(play);
        assertTrue(player.isPlaying());
        idleFor(6000);
        assertFalse(player.isPlaying());
        click(play);
        assertTrue(player.isPlaying());
    }

    /** "with music" lists the phone's tracks; the chosen one gives the new tune its length. */
    @Test
    public void newTuneWithMusicTakesTheTrackLength() {
        MainActivity main = connect(RGB);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MusicTest.MediaStoreTracks());
        click(main.findViewById(R.id.acitity_main_tvw_nav_tune));
        SingleBackActivity page = openStartedPage();
        shadowOf(page).clickMenuItem(R.id.menu_add);
        ListView items = first(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        items.performItemClick(null, 0, 0);
        idleFor(10);

        SingleBackActivity music = openStartedPage();
        RecyclerView tracks = first(music.findViewById(R.id.container), RecyclerView.class);
        assertEquals(1, tracks.getAdapter().getItemCount());
        // The first track comes selected.
        assertTrue(music.findViewById(R.id.step_footer_btn).isEnabled());
        click(music.findViewById(R.id.step_footer_btn));

        SingleBackActivity editor = openStartedPage();
        TunePlayView player = (TunePlayView) editor.findViewById(R.id.tunePlayView);
        assertEquals("03:00", ((TextView) player.findViewById(R.id.layout_tune_play_panel_tv_total_time)).getText().toString());
    }

    /**
     * In the editor, the first light is added as an element, a tap on its row places an
     * effect, the blue quick colour previews on the light, and Complete saves the tune with it.
     */
    @Test
    public void editorPlacesAnEffectAndSavesTheTune() {
        MainActivity main = connect(RGB);
        click(main.findViewById(R.id.acitity_main_tvw_nav_tune));
        SingleBackActivity list = openStartedPage();
        shadowOf(list).clickMenuItem(R.id.menu_add);
        ListView items = first(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        items.performItemClick(null, 1, 1);
        idleFor(10);
        SingleBackActivity time = openStartedPage();
        ((TimeWheel) time.findViewById(R.id.layout_time_wheel)).setHour(0);
        ((TimeWheel) time.findViewById(R.id.layout_time_wheel)).setMintue(10);
        click(time.findViewById(R.id.step_footer_btn));
        SingleBackActivity editor = openStartedPage();

        click(editor.findViewById(R.id.layout_tune_element_footer));
        Intent request = nextStarted(SingleBackActivity.class);
        SingleBackActivity elements = Robolectric.buildActivity(SingleBackActivity.class, request).setup().get();
        RecyclerView choices = first(elements.findViewById(R.id.container), RecyclerView.class);
        click(row(choices, 0));
        assertTrue(elements.isFinishing());
        shadowOf(editor).receiveResult(request, shadowOf(elements).getResultCode(), shadowOf(elements).getResultIntent());
        idleFor(10);

        View root = editor.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        ViewTune timeline = (ViewTune) editor.findViewById(R.id.tuneView);
        float x = timeline.getStartPosition() + 40;
        float y = timeline.getItemHeight() * 1.5f;
        touch(timeline, android.view.MotionEvent.ACTION_DOWN, x, y);
        touch(timeline, android.view.MotionEvent.ACTION_UP, x, y);
        click(editor.findViewById(R.id.effect_pop_ibt_effect21));
        waitUntil("the blue preview on the light", 100, new Condition() {
            @Override
            public boolean done() {
                return mesh.get(0).hue != 0;
            }
        });

        shadowOf(editor).clickMenuItem(R.id.menu_complete);
        List<MeshTune> saved = ((AppContext) app).appDb.findMeshTune();
        assertEquals(1, saved.size());
        assertEquals(10000, saved.get(0).getTotalTime());
        assertEquals(1, ((AppContext) app).appDb.findMeshElements(saved.get(0).getTimestamp(), true).get(1).getEffectList().size());
        assertEquals(SingleBackActivity.class.getName(), nextStarted(SingleBackActivity.class).getComponent().getClassName());
    }

    /**
     * TuneActivity (started by nothing in the app) opens on the step of the tune's type:
     * the length step for a tune without music, the track step for one with music. Its way on to
     * TuneDetailsFragment (OnFragmentClick on the step's button) is not taken: both step pages
     * handle their button themselves.
     */
    @Test
    public void tuneActivityOpensTheStepOfTheTuneType() {
        connect(RGB);
        TuneActivity timeHost = Robolectric.buildActivity(TuneActivity.class, tuneIntent(2)).setup().get();
        assertTrue(fragment(timeHost, TuneSelectTimeFragment.class).isVisible());
        assertEquals(app.getString(R.string.tune_lable_select_tune_time_length),
                ((TextView) timeHost.findViewById(R.id.step_header_des)).getText().toString());
        TuneActivity musicHost = Robolectric.buildActivity(TuneActivity.class, tuneIntent(1)).setup().get();
        assertTrue(fragment(musicHost, TuneSelectMusicFragment.class).isVisible());
    }

    // -------------------------------------------------------------------------------- helpers

    /**
     * A no-music tune of the region, as the editor builds one: the first light as element 1 with
     * one effect at the given time that switches it off at the given level.
     */
    private void saveTune(int totalTime, int effectTime, int level) {
        AppContext context = (AppContext) app;
        MeshDevice light = context.meshBle.getMeshDevice(mesh.get(0).shortAddr);
        MeshTune tune = new MeshTune(2);
        tune.setTotalTime(totalTime);
        tune.appentElement(light);
        MeshDevice state = new MeshDevice(light);
        state.setState(0);
        state.setLevel(level);
        MeshTuneEffect effect = new MeshTuneEffect(1, effectTime, tune.generateEffectUniqueKey());
        effect.buildCommand(state, false);
        assertTrue(tune.insertEffect(effect));
        tune.resetEffectlist(0);
        tune.setUserName(context.meshBle.getMeshShare().getUserName());
        context.appDb.saveMeshTune(tune);
    }

    private Intent tuneIntent(int type) {
        Intent intent = new Intent(app, TuneActivity.class);
        intent.putExtra(TuneActivity.BUNDLE_MESH_TUNE, new MeshTune(type));
        return intent;
    }
}
