/*
 * Lists the current user's saved music light-effect tunes, plays a chosen one while driving the
 * mesh from its effects, and uploads a tune's effects to the devices. onResume loads the tunes
 * from appDb, rebuilds each one's element list from the mesh, then reloads the adapter. Tapping a
 * row calls playTune, which records the adapter's click position and hands the tune to
 * TunePlayView. The player's callbacks then send scene and tune commands as playback progresses,
 * and pick the next row when it stops. The adapter's click position is shared state: -1 means
 * nothing is selected, which keeps the play view disabled.
 */
package com.draletro.mesh.smart.ui.fragment.tune;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.adapter.tune.AdapterTuneList;
import com.draletro.mesh.smart.bean.BaseBean;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.mesh.smart.bean.tune.MeshTune;
import com.draletro.mesh.smart.bean.tune.MeshTuneEffect;
import com.draletro.mesh.smart.bean.tune.MeshTuneElement;
import com.draletro.mesh.smart.dialog.HintDialog;
import com.draletro.mesh.smart.dialog.LoadingDialog;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.base.XFragmentActivity;
import com.draletro.mesh.smart.ui.widgets.MenuPop;
import com.draletro.mesh.smart.ui.widgets.PopMenu;
import com.draletro.mesh.smart.ui.widgets.tune.TunePlayView;
import com.draletro.mesh.smart.utils.FeelTheBase;
import com.recycler.XRecycleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * fragment: 音乐光效列表
 */
public class TuneListFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick, MeshBaseHolder.OnItemLongClick {
    private static final String TAG = "TuneListFragment";
    /**
     * Bundle key under which addTune passes the new MeshTune to the next setup page.
     */
    public static final String BUNDLE_MESH_TUNE = "bundle_mesh_tune";

    /**
     * These three fields are package-level because TuneListFragment$$ViewBinder writes them
     * directly; they are null until binding.
     */
    TextView emptyView;
    XRecycleView xRecyclerView;
    TunePlayView playView;

    /**
     * Created lazily by showLoadDialog and set back to null by dismissLoadDialog, so at most one
     * instance exists at a time.
     */
    private LoadingDialog loadingDialog;
    private MenuPop menuAdd;
    /**
     * Created in initView; onResume and all player callbacks use it, so initView must run before
     * them.
     */
    private AdapterTuneList mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tune_list;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_tune);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tune_list, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a mesh share no tunes are loaded, but the play view's enabled state is still
        // refreshed.
        MeshShare share = meshBle.getMeshShare();
        if(share != null){
            String user = share.getUserName();
            List<MeshTune> list = appDb.findMeshTune(user);
            for(MeshTune tune : list){
                long key = tune.getTimestamp();
                // A tune's elements and their effects are keyed by the tune's timestamp.
                List<MeshTuneElement> elements = appDb.findMeshElements(key,false);
                List<MeshTuneElement> elements_Update = new ArrayList<>();
                for(MeshTuneElement e : elements){
                    int type = e.getType();
                    int address = e.getShortAddr();
                    int elementId = e.getElementId();
                    List<MeshTuneEffect> effects = appDb.findMeshEffects(key,elementId);
                    // A type 3 element with id 0 gets an empty MeshScene target and goes to the
                    // front. Every other element is inserted at index elementId, so each id must
                    // be at most the list size when it arrives. For example, ids 0 (scene), 1 and
                    // 2 give the list scene, 1, 2, which lets playback and upload look an element
                    // up by its id.
                    if(type == 3 && elementId ==0){
                        elements_Update.add(0,new MeshTuneElement(new MeshScene(),effects,elementId,type,address,key));
                    }else {
                        // Type 2 resolves the address to a mesh group; any other type is treated
                        // as a device address.
                        if(type == 2){
                            MeshGroup group = meshBle.getGroup(address);
                            elements_Update.add(elementId,new MeshTuneElement(group,effects,elementId,type,address,key));
                        }else{
                            MeshDevice d = meshBle.getMeshDevice(address);
                            elements_Update.add(elementId,new MeshTuneElement(d,effects,elementId,type,address,key));
                        }
                    }
                }
                // The rebuilt elements are appended to whatever element list the tune already
                // carries.
                tune.getElementList().addAll(elements_Update);
            }
            mAdapter.reload(list);
        }
        checkPlayIfEnable();
    }

    @Override
    public void initView(Bundle saveInstanceState) {
        super.initView(saveInstanceState);

        //添加悬浮菜单
        {
            menuAdd = new MenuPop(getActivity());
            menuAdd.setOnItemSelectedListener(new PopMenu.OnItemSelectedListener() {
                @Override
                public void onItemSelected(View view, Object item, int position) {
                    // The bean's tag holds the tune type set below (1, 2, 4 or 8), which is passed
                    // to addTune.
                    MenuPop.MenuPopBean bean = ((MenuPop.AdapterMenuPop) menuAdd.getAdapter()).getItem(position);
                    addTune((Integer) bean.tag);
                }

                @Override
                public void onDismiss() {

                }
            });
            MenuPop.AdapterMenuPop adapter = (MenuPop.AdapterMenuPop) menuAdd.getAdapter();
            adapter.setStyle(0);
            adapter.append2Bottom(new MenuPop.MenuPopBean(Integer.valueOf(1), 0, R.string.tune_lable_file_type_has_music));
            adapter.append2Bottom(new MenuPop.MenuPopBean(Integer.valueOf(2), 0, R.string.tune_lable_file_type_no_music));
            adapter.append2Bottom(new MenuPop.MenuPopBean(Integer.valueOf(4), 0, R.string.tune_lable_file_type_has_template));
            adapter.append2Bottom(new MenuPop.MenuPopBean(Integer.valueOf(8), 0, R.string.tune_lable_file_type_auto));
        }

        //初始化播放器
        playView.initMediaPlayer();

        //初始化列表;
        mAdapter = new AdapterTuneList(getContext(), this, this);
        xRecyclerView.setAnimation(null);
        xRecyclerView.setItemAnimator(null);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        xRecyclerView.performClick();
        xRecyclerView.setEmptyView(emptyView);
        xRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch down calls resumeLongItem on the adapter; returning false leaves the
                // event to the RecyclerView's normal scrolling and clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mAdapter.resumeLongItem();
                }
                return false;
            }
        });
        xRecyclerView.setAdapter(mAdapter);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //设置播放监听
        playView.setTunePlayCallback(new TunePlayView.MusicPlayCallback() {
            @Override
            public void musicPlayStart() {
                // With no tune attached, playback stops at once; otherwise the tune's effect list
                // is reset with 0 before progress callbacks start pulling effects from it.
                MeshTune value = playView.getMeshTune();
                if (value == null) {
                    playView.stopPlay();
                    return;
                }
                value.resetEffectlist(0);
            }

            @Override
            public void musicPlayStop() {
                if (playView.getMeshTune() == null)
                    return;
                // itemCount and the finished row are read before the click position is cleared to
                // -1, so with looping off the list ends with nothing selected.
                int itemCount = mAdapter.getItemCount();
                int click = mAdapter.getClickPosition();
                mAdapter.setClickPosition(-1);
                if (!playView.isLoopEnable())
                    return;

                // Loop action 4 picks a random row, 2 repeats the same row and 8 moves to the
                // next; any other value plays nothing.
                switch (playView.getLoopAction()) {
                    //随机播放
                    case 4:
                        int position;
                        Random random = new Random(System.currentTimeMillis());
                        // Redraws until the row differs from the one just played, except with a
                        // single row, where position 0 is accepted at once. For example, with 3
                        // rows and click 1, only 0 or 2 is played.
                        do {
                            position = random.nextInt(itemCount);
                        } while (position == click && itemCount != 1);
                        playTune(position);
                        break;

                    //单曲循环
                    case 2:
                        // If click was -1, the range check in playTune ignores it.
                        playTune(click);
                        break;

                    //列表循环
                    case 8:
                        // Wraps to the first row: with 5 rows and click 4, next becomes 5, which
                        // is reset to 0.
                        int next = click + 1;
                        if (next >= itemCount)
                            next = 0;
                        playTune(next);
                        break;
                }
            }

            @Override
            public void musicPlayResume() {

            }

            @Override
            public void musicPlayPause() {

            }

            @Override
            public void musicPlayDataCapture(byte[] fft, byte[] waveForm, int samplerate) {

            }

            @Override
            public void musicPlayProgressChanged(int progress, boolean enableFade) {
                MeshTune tune = playView.getMeshTune();
                if (tune == null) {
                    playView.stopPlay();
                    return;
                }

                // Drains every effect that getRunEffect returns for this progress value; the loop
                // ends only when it returns null. Element id 0 is the scene element at the front
                // of the list, so its effect calls a scene. Other ids index the element list built
                // in onResume and send the command to the device's short address or the group's
                // id.
                while (true) {
                    MeshTuneEffect effect = tune.getRunEffect(progress);

                    if (effect == null)
                        return;

                    byte[] command = effect.getCommand();
                    int elementId = effect.getElementId();
                    if (elementId == 0) {
                        meshBle.callScene(effect.getSceneId());
                    } else {
                        MeshTuneElement e = (MeshTuneElement) tune.getElementList().get(elementId);
                        BaseBean object = e.getTarget();
                        if (object instanceof MeshDevice) {
                            MeshDevice d = (MeshDevice) object;
                            meshBle.callTune(d.getShortAddr(), command);
                        } else if (object instanceof MeshGroup) {
                            MeshGroup d = (MeshGroup) object;
                            meshBle.callTune(d.getGroupId(), command);
                        }
                    }
                }
            }

            @Override
            public void musicDownLoad() {
                if (playView.getMeshTune() == null) {
                    return;
                }
                 // The confirmation dialog is created through runOnUiThread, so it is built on the
                 // UI thread whichever thread raised the callback.
                 getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final HintDialog dialog = new HintDialog(getActivity());
                        dialog.show();
                        dialog.setTitle(R.string.tune_hint_title);
                        dialog.setMsg(R.string.tune_hint_content);

                        dialog.setCallback(new HintDialog.Callback() {
                            @Override
                            public void onSure() {
                                dialog.dismiss();
                                showLoadDialog("");
                                playView.stopPlay();
                                final MeshTune meshTune = playView.getMeshTune();
                                if (meshTune == null) {
                                    return;
                                }
                                // tuneDowload sleeps between commands, so it runs on its own
                                // thread rather than the UI thread.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        tuneDowload(meshTune);
                                    }
                                }.start();

                            }

                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });
                    }
                });

            }
        });
    }

    public void showLoadDialog(String message){
        // Builds the dialog only once, and message and cancelable apply only at creation; later
        // calls just show it again if it is hidden.
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(getActivity())
                    .setMessage(message)
                    .setCancelable(true )
                    .create();
            loadingDialog.show();

        }
        else if(!loadingDialog.isShowing()){
            loadingDialog.show();

        }
    }

    /**
     * Clearing the field makes a repeated call do nothing, and the next showLoadDialog builds a
     * fresh dialog.
     */
    public void dismissLoadDialog(){
        if(loadingDialog!= null){
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * 光效下载
     */
    private void tuneDowload(MeshTune meshTune) {
        // Writes each effect of the tune, in list order, to the element it targets, on the worker
        // thread started from the download dialog. Before the first effect, a 0x20 command and
        // then a 0x22 command carrying the element id and total time go to 0xffff. After the last
        // effect, another 0x20 goes to 0xffff and the loading dialog is closed. The sleeps space
        // the writes apart.
        List<MeshTuneEffect> effectlist = meshTune.getEffectList();
        if(effectlist != null) {
            for (int i = 0; i < effectlist.size(); i++) {
                MeshTuneEffect effect = effectlist.get(i);
                int elementid = effect.getElementId();
                // The element id indexes the element list built in onResume. Effects whose target
                // is neither a device nor a group are skipped, and so are the opening and closing
                // steps when such an effect sits at the first or last index.
                MeshTuneElement e2 = (MeshTuneElement) meshTune.getElementList().get(elementid);
                BaseBean object = e2.getTarget();
                if (object instanceof MeshDevice) {
                    MeshDevice d = (MeshDevice) object;
                    if (i == 0) {//发一个总时间
                        // The total time is divided by 10 (integer division), encoded, and
                        // left-padded with zeros to four characters; for example, a one-character
                        // result A becomes 000A. Results already four or more characters long pass
                        // unchanged.
                        String time2 = FeelTheBase.encodeHEX(meshTune.getTotalTime() / 10);
                        if (time2.length() == 3) {
                            time2 = "0" + time2;
                        }
                        if (time2.length() == 2) {
                            time2 = "00" + time2;
                        }
                        if (time2.length() == 1) {
                            time2 = "000" + time2;
                        }
                        byte[] cmd = new byte[1];
                        cmd[0] = 0x20;
                        meshBle.callTune2(0xffff, cmd);
                        SystemClock.sleep(200);
                        byte[] command = new byte[4];
                        command[0] = 0x22;
                        command[1] = (byte) elementid;//是哪一个元素
                        command[2] = (byte) 0;
                        command[3] = (byte) 0;
                        // The two bytes from the padded string are written swapped: index 1 first,
                        // then index 0.
                        command[2] = FeelTheBase.hexStringToBytes(time2)[1];
                        command[3] = FeelTheBase.hexStringToBytes(time2)[0];
                        meshBle.callTune2(0xffff, command);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    Log.e(TAG, "时间：" + effect.getEffectTime());
                    // The effect's command must be at least 9 bytes long, since bytes 6 to 8 are
                    // overwritten with the element id and with the effect time, encoded like the
                    // total time above.
                    byte[] command = effect.getCommand();
                    String time = FeelTheBase.encodeHEX(effect.getEffectTime() / 10);
                    if (time.length() == 3) {
                        time = "0" + time;
                    }
                    if (time.length() == 2) {
                        time = "00" + time;
                    }
                    if (time.length() == 1) {
                        time = "000" + time;
                    }
                    command[6] = (byte) elementid;
                    command[7] = FeelTheBase.hexStringToBytes(time)[1];
                    command[8] = FeelTheBase.hexStringToBytes(time)[0];
                    meshBle.callTune2(d.getShortAddr(), command);
                    effect.getEffectTime();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // After the last effect, an extra 200 ms pause comes before the closing 0x20
                    // command.
                    if (i == effectlist.size() - 1) {//发送结束
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        byte [] cmd = new byte[1];
                        cmd[0] = 0x20;
                        meshBle.callTune2(0xffff, cmd);
                        dismissLoadDialogOnUi();
                    }

                } else if (object instanceof MeshGroup) {
                    // Same sequence as the device branch; only the destination differs, the group
                    // id instead of a short address.
                    MeshGroup d = (MeshGroup) object;
                    if (i == 0) {//发一个总时间
                        String time2 = FeelTheBase.encodeHEX(meshTune.getTotalTime() / 10);
                        if (time2.length() == 3) {
                            time2 = "0" + time2;
                        }
                        if (time2.length() == 2) {
                            time2 = "00" + time2;
                        }
                        if (time2.length() == 1) {
                            time2 = "000" + time2;
                        }
                        byte [] cmd = new byte[1];
                        cmd[0] = 0x20;
                        meshBle.callTune2(0xffff, cmd);
                        SystemClock.sleep(200);

                        byte[] command = new byte[4];
                        command[0] = 0x22;
                        command[1] = (byte)elementid;//是哪一个元素
                        command[2] = (byte)0;
                        command[3] = (byte)0;
                        command[2] = FeelTheBase.hexStringToBytes(time2)[1];
                        command[3] = FeelTheBase.hexStringToBytes(time2)[0];
                        meshBle.callTune2(0xffff, command);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    Log.e(TAG, "时间：" + effect.getEffectTime());
                    byte[] command = effect.getCommand();
                    String time = FeelTheBase.encodeHEX(effect.getEffectTime() / 10);
                    if (time.length() == 3) {
                        time = "0" + time;
                    }
                    if (time.length() == 2) {
                        time = "00" + time;
                    }
                    if (time.length() == 1) {
                        time = "000" + time;
                    }
                    command[6] = (byte)elementid;
                    command[7] = FeelTheBase.hexStringToBytes(time)[1];
                    command[8] = FeelTheBase.hexStringToBytes(time)[0];
                    meshBle.callTune2(d.getGroupId(), command);
                    effect.getEffectTime();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    if (i == effectlist.size() - 1) {//发送结束
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        byte [] cmd = new byte[1];
                        cmd[0] = 0x20;
                        meshBle.callTune2(0xffff, cmd);
                        dismissLoadDialogOnUi();
                    }

                }
            }
        }
        // Closes the loading dialog even when the last effect had no device or group target.
        dismissLoadDialogOnUi();
    }

    private void dismissLoadDialogOnUi() {
        // Returns quietly when getActivity gives null because the fragment is detached. Otherwise
        // the dismissal is posted to the UI thread, since tuneDowload calls this from its worker
        // thread.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadDialog();
            }
        });
    }
    /**
     * Creates a MeshTune of the chosen type, marks it as newly created and opens the next setup
     * page with it. Type 4 goes to template selection, 1 and 8 to music selection, and anything
     * else (2 from the menu) to time selection.
     */
    private void addTune(int type) {
        Bundle bundle = new Bundle();
        MeshTune tune = new MeshTune(type);
        tune.setCreate(true);
        bundle.putSerializable(BUNDLE_MESH_TUNE, tune);
        switch (type) {
            case 4:
                SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_SELECT_TEMPLATE, bundle);
                break;

            case 1:
            case 8:
                SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_SELECT_MUSIC, bundle,1073741824);
                break;

            default:
                SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_SELECT_TIME, bundle,1073741824);
                break;
        }
    }

    private void checkPlayIfEnable() {
        playView.setEnabled(mAdapter.getClickPosition() != -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                // The add item opens the popup below the toolbar, anchored at the menu item's
                // view; the method then returns false.
                menuAdd.showAtToolbarDown(((XFragmentActivity) getActivity()).toolbar, getActivity().findViewById(item.getItemId()));
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return false;
    }

    private void playTune(int position) {
        // Out-of-range positions, including -1 from a cleared selection, are ignored.
        if (position < 0 || position >= mAdapter.getItemCount())
            return;
        Log.e(TAG,"------------playTune----------");
        // The click position is set before playback starts so that musicPlayStop knows which row
        // finished; the current playback is stopped before the new tune is attached.
        mAdapter.setClickPosition(position);

        playView.stopPlay();
        playView.setMeshTune(mAdapter.getItem(position));
        playView.startPlay();

        checkPlayIfEnable();
    }

    @Override
    public void onItemClick(View v, int position) {
        switch (v.getId()) {

            //查看光效的详细配置
            case R.id.adapter_tune_list_ibt_settings:
                playView.stopPlay();//退出界面时，播放器停止播放
                Bundle bundle = new Bundle();
                // The detail page receives the adapter's tune under the key bundle_tune_detail.
                bundle.putSerializable("bundle_tune_detail", mAdapter.getItem(position));
                SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_DETAILS, bundle);
                break;

            //删除该条光效
            case R.id.adapter_tune_list_ibt_del: {
                MeshTune tune = mAdapter.getItem(position);
                // The tune is deleted from the database by its timestamp, then from the list. If a
                // row is still selected, playback stops, and the play view's enabled state is
                // refreshed.
                appDb.deleteMeshTune(tune.getTimestamp());
                mAdapter.removeItem(position);
                int clickPosition = mAdapter.getClickPosition();
                if(clickPosition != -1){
                    playView.stopPlay();
                }
                checkPlayIfEnable();
                break;
            }

            //播放
            default:
                // A tap anywhere else in the row starts playing that tune.
                playTune(position);
        }
    }

    @Override
    public boolean onItemLongClick(View v, int position) {
        // Returns false, so long presses are not consumed here.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The player is released after the base handling; playView is checked because it is null
        // whenever the views are not bound.
        super.onBackPressed();
        if(playView!=null){
            playView.releasePlay();
        }
    }
}
