/*
 * Plays one MeshTune in an inflated panel whose seek bar progress, in milliseconds, is the
 * position the panel treats as current. The play state is a PlayAction value in an AtomicInteger,
 * and clicks, drags and player callbacks move it between start, prepare, play, pause and end. A
 * tune whose canPlayMusic() is true goes through MediaPlayer prepare, then onPrepared, an optional
 * seek to the seek-bar position and start(); any other tune only has its progress advanced. A
 * Handler loop moves the seek bar on every 100 ms until the total time is reached, and each step
 * is reported through MusicPlayCallback.
 */
package com.draletro.mesh.smart.ui.widgets.tune;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Message;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.BaseHandler;
import com.draletro.mesh.smart.bean.tune.MeshTune;
import com.draletro.utils.LeLogUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own listener for the seek bar, the button clicks and the MediaPlayer it creates, so
 * every event lands in the state handling below; child views are looked up in onFinishInflate, and
 * the other methods use those fields.
 */
public class TunePlayView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "TunePlayView";
    //进度条刷新间隔（ms）
    private static final int PROGRESS_DELAY = 100;
    //是否支持拖拽结束后播放（true是，false否）
    private static final boolean SUPPORT_DRAG_END_TO_PLAY = true;
    //刷新播放进度的消息
    private static final int MSG_REFRESH_PROGRESS = 0x86;
    //Visualizer 的最大采样力度，作为刷新频率
    private static final int musicMaxCaptureRate = Visualizer.getMaxCaptureRate() / 6;
    //是否支持集成播放结束功能（true是，false否）
    private static final boolean SUPPORT_PLAY_ENT_REWIND = true;
    //上下文
    private Context mContext;
    //播放模式
    private AtomicInteger atomicPlayMode;
    //播放类型
    private AtomicInteger atomicLoop;
    //刷新进度的Handler
    private HandlerRefresh uiHandler = null;
    /**
     * Built in musicCall on the player's audio session and freed by releaseCapture; null when no
     * capture runs.
     */
    private Visualizer mVisualizer;
    /**
     * Enabled and released together with mVisualizer.
     */
    private Equalizer mEqualizer;
    /**
     * Created by initMediaPlayer and set to null on release; onMusicStart uses it for any tune
     * whose canPlayMusic() is true, so it must exist by then.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set only by openFft, openWaveform and closeDataCaption, which keep at most one of the two
     * flags true; they decide whether onPrepared starts capture and which capture callback is
     * forwarded.
     */
    private boolean userFft = false;
    private boolean userWaveform = false;
    /**
     * True only while onSeekComplete calls onMusicPlay, so that call starts the player instead of
     * comparing positions and seeking again.
     */
    private boolean seekCompleted = false;
    /**
     * Carries the fromStart argument of onMusicPlay across an asynchronous seek, so musicPlayStart
     * still fires after a seek made on first play.
     */
    private boolean seekFromStart = false;

    /**
     * Each shorter constructor chains to the three-argument one, which inflates the panel; the
     * extra mContext assignment repeats the same value.
     */
    public TunePlayView(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public TunePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
    }

    /**
     * Inflates the panel and creates the refresh handler; the child view fields are only filled
     * later, in onFinishInflate.
     */
    public TunePlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    /**
     * Must be called before a tune whose canPlayMusic() is true is started, and again after
     * releasePlay or a detach has set the player to null.
     */
    public void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Capture is only set up at the next onPrepared, since musicCall runs there; switching later
     * only changes which capture callback is forwarded.
     */
    public void openFft() {
        userFft = true;
        userWaveform = false;
    }

    public void openWaveform() {
        userFft = false;
        userWaveform = true;
    }

    /**
     * Stops forwarding capture data; a Visualizer already running keeps running until
     * releaseCapture.
     */
    public void closeDataCaption() {
        userFft = false;
        userWaveform = false;
    }

    //显示类容
    private MeshTune meshTune;

    /**
     * meshTune must not be null here. The total time label and seek bar max come from the tune,
     * and an empty or null file name falls back to the menu_tune string; the play state is left as
     * it is.
     */
    public void setMeshTune(MeshTune meshTune) {
        this.meshTune = meshTune;
        setTotalTime(getTotalTime());
        String musicName = meshTune.getMusicFileName();
        if (TextUtils.isEmpty(musicName)) {
            musicName = getResources().getString(R.string.menu_tune);
        }
        lableName.setText(musicName);
    }

    private void initView() {
        View.inflate(getContext(), R.layout.layout_tune_play_panel, this);
        this.uiHandler = new HandlerRefresh(this);
    }

    /**
     * Recreates the handler dropped by onDetachedFromWindow, so a view reattached later can run
     * its refresh loop again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (uiHandler == null) {
            uiHandler = new HandlerRefresh(this);
        }
    }

    /**
     * Pending refresh messages are removed before the handler is dropped, so no tick reaches
     * msgRefresh after the player is released below.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.removeMessages(MSG_REFRESH_PROGRESS);
            uiHandler = null;
        }

        releaseCapture();

        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    //监听事件
    private MusicPlayCallback playCallback;

    public void setTunePlayCallback(MusicPlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    //播放按钮
    private ImageButton ibtnPlay;
    //播放名称
    private TextView lableName;
    //循环模式
    private ImageButton ibtnLoopMode;
    //下载
    private ImageButton tureDownload;
    //播放时长
    private TextView lablePlayingTime;
    //最大时长
    private TextView lableTotalTime;
    //播放拖拽条
    private AppCompatSeekBar seekBar;

    /**
     * Finds the child views, registers this view as their listener, shows 00:00 for both times and
     * draws the icon for the current loop mode, LOOP_LIST unless one was set earlier.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ibtnPlay = findViewById(R.id.layout_tune_play_panel_ibt_play);
        ibtnPlay.setOnClickListener(this);

        lableName = findViewById(R.id.layout_tune_play_panel_tv_name);

        ibtnLoopMode = findViewById(R.id.layout_tune_play_panel_ibtn_loop_mode);
        ibtnLoopMode.setOnClickListener(this);

        tureDownload = findViewById(R.id.layout_tune_download);
        tureDownload.setOnClickListener(this);

        lablePlayingTime = findViewById(R.id.layout_tune_play_panel_tv_playing_time);
        lableTotalTime = findViewById(R.id.layout_tune_play_panel_tv_total_time);
        seekBar = findViewById(R.id.layout_tune_play_panel_hsbar);
        seekBar.setOnSeekBarChangeListener(this);
        reset(0);
        showLoopDrawable();
    }

    /****************************************
     * View Action
     ****************************************/
    private int getTotalTime() {
        // Returns 0 with no tune, which also makes refreshPlayTime clamp every position to 0.
        if (null == meshTune) {
            return 0;
        }
        return meshTune.getTotalTime();
    }

    public MeshTune getMeshTune() {
        return meshTune;
    }

    public void startPlay() {
        onMusicStart();
    }

    /**
     * Stops the player only if it is playing, cancels the refresh loop and leaves the state at
     * BEFORE_START with progress 0; no MusicPlayCallback method is called.
     */
    public void stopPlay() {
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
        pauseMsgRefresh();
        exectPlayAction(PlayAction.END);
        reset(getTotalTime());
        exectPlayAction(PlayAction.BEFORE_START);
    }

    /**
     * Afterwards the player is null, so initMediaPlayer must be called again before a playable
     * tune can start.
     */
    public void releasePlay(){
        stopPlay();
        releaseCapture();
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The compare-and-set loop retries until the swap succeeds, so it amounts to an unconditional
     * set; reading through getAtomicPlayMode first creates the AtomicInteger, so the field is
     * never null when compareAndSet runs.
     */
    private void exectPlayAction(int action) {
        for (; ; ) {
            final int current = getAtomicPlayMode();
            if (atomicPlayMode.compareAndSet(current, action)) {
                return;
            }
        }
    }

    /**
     * Lazily creates the state as BEFORE_START, so a new view behaves as stopped.
     */
    private int getAtomicPlayMode() {
        if (null == atomicPlayMode) {
            atomicPlayMode = new AtomicInteger(PlayAction.BEFORE_START);
        }
        return atomicPlayMode.get();
    }

    /**
     * Same set-by-retry pattern as exectPlayAction, applied to the loop mode.
     */
    private void exectLoopAction(int action) {
        for (; ; ) {
            final int current = getLoopAction();
            if (atomicLoop.compareAndSet(current, action)) {
                return;
            }
        }
    }

    /**
     * Defaults to LOOP_LIST on first read.
     */
    public int getLoopAction() {
        if (null == atomicLoop) {
            atomicLoop = new AtomicInteger(LoopAction.LOOP_LIST);
        }
        return atomicLoop.get();
    }

    /**
     * 锁频循环模式，搭配 unLockLoopMode()使用
     *
     * @param loopAction
     */
    public void lockLoopMode(int loopAction) {
        exectLoopAction(loopAction);
        showLoopDrawable();
        // Only the button is disabled; the mode stays until unLockLoopMode re-enables the button
        // and a click changes it. setEnabled(true) on this view also re-enables the button.
        ibtnLoopMode.setEnabled(false);
    }

    public void setLoopVisibility(int visibility) {
        ibtnLoopMode.setVisibility(visibility);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as disabled.
     */
    public boolean isLoopEnable() {
        return ibtnLoopMode.getVisibility() == View.VISIBLE;
    }

    /**
     * Clears progress before dropping the tune; afterwards getTotalTime returns 0. The play state
     * and the refresh loop are not touched.
     */
    public void reset() {
        reset(0);
        meshTune = null;
        //显示默认名称
        lableName.setText(R.string.menu_tune);
    }

    /**
     * Shows the given total, clears the play button selection and moves progress to 0, which
     * reaches MusicPlayCallback through onProgressChanged with fromUser false when the value
     * changes.
     */
    public void reset(int totalTime) {
        setTotalTime(totalTime);
        ibtnPlay.setSelected(false);
        seekBar.setProgress(0);
        refreshPlayTime(0);
    }

    public void unLockLoopMode() {
        ibtnLoopMode.setEnabled(true);
    }

    /**
     * Clamps to the total time, then writes minutes and seconds: 125000 ms gives 02:05, and 3000
     * with a total of 2000 shows 00:02.
     */
    private void refreshPlayTime(int currentTime) {
        if (currentTime > getTotalTime()) {
            currentTime = getTotalTime();
        }
        CharSequence time = String.format("%02d:%02d", currentTime / 60000, currentTime / 1000 % 60);
        lablePlayingTime.setText(time);
        // Setting the seek bar here is what advances the position during playback, since the
        // player's position is never read back into it.
        seekBar.setProgress(currentTime);
    }

    /**
     * Only PLAYING counts; BEFORE_PLAY during prepare and both pause states return false.
     */
    public boolean isPlaying() {
        return (getAtomicPlayMode() == PlayAction.PLAYING);
    }

    /**
     * Rejects negative values; the same value becomes the seek bar max, so progress is in
     * milliseconds.
     */
    private void setTotalTime(int tototlTime) {
        if (tototlTime < 0) {
            throw new IllegalArgumentException("最大时长设置错误！");
        }
        CharSequence time = String.format("%02d:%02d", tototlTime / 60000, tototlTime / 1000 % 60);
        lableTotalTime.setText(time);
        seekBar.setMax(tototlTime);
    }

    /**
     * Only moves the seek bar; the MediaPlayer is not seeked until onMusicPlay next compares the
     * bar with the player position.
     */
    public void seekTo(int progress) {
        seekBar.setProgress(progress);
    }

    /********************************************
     * SeekBar.OnSeekBarChangeListener
     ********************************************/
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for changes made in code too, so each refresh tick also reaches
        // musicPlayProgressChanged with fromUser false.
        refreshPlayTime(progress);
        if (null != playCallback) {
            playCallback.musicPlayProgressChanged(progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A drag start during playback switches the state to PAUSE_BY_DRAG, which
        // onStopTrackingTouch uses to resume.
        if (SUPPORT_DRAG_END_TO_PLAY && isPlaying()) {
            //如果是拖拽进行时，暂停
            onMusicPause(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.e(TAG, "----onStopTrackingTouch-----");
        // The final drag position is reported again with fromUser true, since onProgressChanged
        // has already sent each intermediate value.
        if (SUPPORT_DRAG_END_TO_PLAY && null != playCallback) {
            playCallback.musicPlayProgressChanged(seekBar.getProgress(), true);
        }

        // A tune not yet started begins at the dragged position, because onMusicPlay seeks to the
        // seek bar; a drag begun during playback resumes; a drag while paused by the button leaves
        // it paused.
        final int action = getAtomicPlayMode();
        if (action == PlayAction.BEFORE_START) {
            //如果项目重头播放，则开始播放
            onMusicStart();
        } else if (action == PlayAction.PAUSE_BY_DRAG) {
            onMusicResume();
        }
    }

    /**
     * Forwards the flag to the play and loop buttons, both labels, the name and the seek bar, so
     * one call greys out the panel.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        ibtnPlay.setEnabled(enabled);
        ibtnLoopMode.setEnabled(enabled);
        lableName.setEnabled(enabled);
        lablePlayingTime.setEnabled(enabled);
        lableTotalTime.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    /********************************************
     * private music play action
     ********************************************/

    private void onMusicStart() {
        // Without a tune the start is ignored and the state stays where it was.
        if (meshTune == null) {
            return;
        }
        ibtnPlay.setSelected(true);
        // BEFORE_PLAY makes play-button clicks do nothing until onPrepared moves the state to
        // PLAYING.
        exectPlayAction(PlayAction.BEFORE_PLAY);
        //如果不是本地调，则播放mesh的音乐
        final boolean canPlay = meshTune.canPlayMusic();
        Log.e(TAG, "---------canPlayMusic---------:" + canPlay);
        if (canPlay) {
            try {
                // reset() returns the player to idle so a stopped or used player can take a new
                // data source; playback continues in onPrepared once prepare() is done.
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(meshTune.getMusicFilePath());
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // On a read failure the state and button go back to stopped, so the play button
                // can retry.
                exectPlayAction(PlayAction.BEFORE_START);
                ibtnPlay.setSelected(false);
            }
        } else {
            // A tune without a playable file only has its progress animated.
            onMusicPlay(true);
        }
    }

    /**
     * fromStart is true for a first play and decides whether musicPlayStart fires; a resume passes
     * false.
     */
    private void onMusicPlay(boolean fromStart) {
        if (meshTune == null) {
            return;
        }
        Log.e(TAG, "-----onMusicPlay------");
        ibtnPlay.setSelected(true);
        exectPlayAction(PlayAction.PLAYING);
        //播放终端本地保存的文件
        if (meshTune.canPlayMusic()) {
            // If the seek bar was moved away from the player position, this seeks and returns.
            // onSeekComplete then calls back here without comparing again, and start() runs. The
            // state is already PLAYING during the seek.
            if (!seekCompleted && getProgress() != mediaPlayer.getCurrentPosition()) {
                // For example, after a drag to 30000 ms before first play, the prepared player
                // sits at 0, so it seeks to 30000 and start() waits for onSeekComplete.
                seekFromStart = fromStart;
                mediaPlayer.seekTo(getProgress());
                return;
            }
            mediaPlayer.start();
        }
        // Starts the tick loop; it runs only because the state was set to PLAYING above.
        sendMsgRefresh();//刷新播放进度
        //开启播放监听
        if (fromStart && null != playCallback) {
            LeLogUtils.i("onMusicPlay");
            playCallback.musicPlayStart();
        }
    }

    /**
     * Pauses the player only when it is playing a playable tune, then records which kind of pause
     * happened so onStopTrackingTouch and onClick know whether to resume.
     */
    private void onMusicPause(boolean fromDrag) {
        if (isPlaying()) {
            if (meshTune.canPlayMusic()) {
                mediaPlayer.pause();
            }
        }
        final int oldAction = getAtomicPlayMode();
        exectPlayAction(fromDrag ? PlayAction.PAUSE_BY_DRAG : PlayAction.PAUSE_NORMAL);

        pauseMsgRefresh();//停止刷新播放进度
        ibtnPlay.setSelected(false);
        // Skipped when already in PAUSE_NORMAL, so pausing twice by button reports one
        // musicPlayPause.
        if (oldAction != PlayAction.PAUSE_NORMAL && null != playCallback) {
            LeLogUtils.i("onMusicPause");
            playCallback.musicPlayPause();
        }
    }

    /**
     * Plays without fromStart, so musicPlayResume is reported instead of musicPlayStart; the
     * player seeks first if the bar was moved while paused.
     */
    private void onMusicResume() {
        onMusicPlay(false);
        if (null != playCallback) {
            LeLogUtils.i("onMusicResume");
            playCallback.musicPlayResume();
        }
    }

    /**
     * The view is reset and the state goes back to BEFORE_START, so the refresh loop ends and the
     * play button starts the tune again.
     */
    private void onMusicStop() {
        // Reached from msgRefresh once the progress equals the total time.
        reset(getTotalTime());
        exectPlayAction(PlayAction.BEFORE_START);
        if (null != playCallback) {
            LeLogUtils.i("onMusicStop");
            playCallback.musicPlayStop();
        }
    }

    /********************************************
     * click view to fire action
     *******************************************/

    @Override
    public void onClick(View v) {
        // Only the play button depends on the play state; clicks in BEFORE_PLAY, END or
        // PAUSE_BY_DRAG have no effect.
        switch (v.getId()) {
            case R.id.layout_tune_play_panel_ibt_play://播放、暂停
                final int action = getAtomicPlayMode();
                switch (action) {
                    case PlayAction.PLAYING://播放中，暂停
                        onMusicPause(false);
                        break;
                    case PlayAction.PAUSE_NORMAL://已暂停，继续播放
                        onMusicResume();
                        break;
                    case PlayAction.BEFORE_START://重头开始播放
                        onMusicStart();
                        break;
                }
                break;
            case R.id.layout_tune_play_panel_ibtn_loop_mode://循环模式
                changeLoopNext();
                showLoopDrawable();
                break;
            case R.id.layout_tune_download://下载提示
                // Returns the displayed progress to 0 before asking the callback to download.
                reset(getTotalTime());
                if (null != playCallback) {
                    playCallback.musicDownLoad();
                }
                break;
        }
    }

    /**
     * Cycles LOOP_LIST to LOOP_SINGLE to LOOP_RANDOM and back to LOOP_LIST; LOOP_SINGLE and any
     * other value, such as one set through lockLoopMode, go to LOOP_RANDOM.
     */
    private void changeLoopNext() {
        final int currentAction = getLoopAction();
        switch (currentAction) {
            case LoopAction.LOOP_LIST:
                exectLoopAction(LoopAction.LOOP_SINGLE);
                break;
            case LoopAction.LOOP_RANDOM:
                exectLoopAction(LoopAction.LOOP_LIST);
                break;
            default:
                exectLoopAction(LoopAction.LOOP_RANDOM);
                break;
        }
    }

    /**
     * Any mode outside the three known ones shows the single-loop icon.
     */
    private void showLoopDrawable() {
        final int loopAction = getLoopAction();
        switch (loopAction) {
            case LoopAction.LOOP_LIST:
                ibtnLoopMode.setBackgroundResource(R.drawable.selector_music_loop_list);
                break;
            case LoopAction.LOOP_RANDOM:
                ibtnLoopMode.setBackgroundResource(R.drawable.selector_music_loop_random);
                break;
            case LoopAction.LOOP_SINGLE:
            default:
                ibtnLoopMode.setBackgroundResource(R.drawable.selector_music_loop_single);
                break;
        }
    }

    /************************************
     * handle for progress refresh
     ************************************/
    private static final String TPlayTimeFormat = "mm:ss";//播放时间显示格式

    /**
     * Advances the seek bar by one step of PROGRESS_DELAY ms, shortened at the end: with a total
     * of 10050 and progress 10000 the step is 50 and progress becomes 10050; on the next call the
     * step would be 0, so onMusicStop resets the panel.
     */
    private void msgRefresh() {
        final int currentProgress = seekBar.getProgress();
        int msgDelay = PROGRESS_DELAY;
        if (currentProgress + PROGRESS_DELAY > getTotalTime()) {
            msgDelay = getTotalTime() - currentProgress;
            if (msgDelay <= 0) {
                onMusicStop();
                return;
            }
        }
        refreshPlayTime(currentProgress + msgDelay);
    }

    /**
     * Removing all callbacks and messages already covers MSG_REFRESH_PROGRESS; the shown position
     * stays where it was.
     */
    private void pauseMsgRefresh() {
        if (null != uiHandler) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.removeMessages(MSG_REFRESH_PROGRESS);
        }
    }

    /**
     * Returns unless PLAYING, which is how the loop ends after a pause or stop. Otherwise the next
     * tick is scheduled after the same step length msgRefresh will add, so the bar moves at about
     * real time; a step of 0 calls msgRefresh at once, which stops playback.
     */
    private void sendMsgRefresh() {
        if (!isPlaying()) {
            return;
        }
        final int currentProgress = seekBar.getProgress();
        int msgDelay = PROGRESS_DELAY;
        if (currentProgress + PROGRESS_DELAY > getTotalTime()) {
            msgDelay = getTotalTime() - currentProgress;
            if (msgDelay <= 0) {
                msgRefresh();
                return;
            }
        }

        uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, msgDelay);

    }

    /**
     * Each MSG_REFRESH_PROGRESS advances the bar and then schedules the next tick, which
     * sendMsgRefresh skips once the state leaves PLAYING.
     */
    static class HandlerRefresh extends BaseHandler<TunePlayView> {


        HandlerRefresh(TunePlayView hostV) {
            super(hostV);
        }

        @Override
        protected TunePlayView getTarget() {
            return super.getTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            // With no target the message is dropped.
            TunePlayView target = getTarget();
            if (target == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH_PROGRESS:
                    target.msgRefresh();
                    target.sendMsgRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    /*******************************************
     * 播放与否完成监听
     *******************************************/
    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    /**
     * Returning false reports the error as unhandled; the end of a tune is detected by msgRefresh
     * reaching the total time.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Starts as a first play, then attaches capture to the new audio session if openFft or
     * openWaveform was chosen.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        onMusicPlay(true);
        if (userFft || userWaveform) {
            musicCall(mp);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // The flag is set only for the duration of this call, so the nested onMusicPlay starts the
        // player rather than seeking again.
        seekCompleted = true;
        onMusicPlay(seekFromStart);
        seekCompleted = false;
    }

    /*****************************************
     * 频谱分析回调，用来接收音频数据
     *****************************************/
    private void musicCall(MediaPlayer mediaPlayer) {
        // Any earlier capture is released first, so a repeated prepare does not keep a second
        // Visualizer on the old session.
        releaseCapture();
        mVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        mEqualizer = new Equalizer(-255, mediaPlayer.getAudioSessionId());
        // The Visualizer must be disabled while its capture size is set; the smallest size in the
        // supported range is used.
        mVisualizer.setEnabled(false);
        // 设置采样长度
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
        // 设置音頻数据回调监听
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

            // Waveform capture is requested below; the flag check filters delivery while only FFT
            // capture is wanted.
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                if (isPlaying() && userWaveform && null != playCallback) {
                    playCallback.musicPlayDataCapture(null, waveform, samplingRate);
                }
            }

            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                if (isPlaying() && userFft && null != playCallback) {
                    playCallback.musicPlayDataCapture(fft, null, samplingRate);
                }
            }
        }, musicMaxCaptureRate, true, true);
        // Capture starts only now, after listener and size are set; both kinds are requested at
        // musicMaxCaptureRate, which Visualizer reads in milliHertz.
        mVisualizer.setEnabled(true);
        mEqualizer.setEnabled(true);
    }

    /**
     * Each capture object is disabled, released and nulled, so calling this again, or with nothing
     * running, does nothing.
     */
    private void releaseCapture() {
        if (null != mVisualizer) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
        if (null != mEqualizer) {
            mEqualizer.setEnabled(false);
            mEqualizer.release();
            mEqualizer = null;
        }
    }


    /*******************************************
     * Action Class
     *******************************************/
    private final class PlayAction {
        /**
         * Values stored in atomicPlayMode; END is only passed through inside stopPlay.
         */
        private PlayAction() {
        }

        //当前的音乐播放进度条是在开始时期
        private final static int BEFORE_START = -1;
        //当前的音乐正在准备播放
        private final static int BEFORE_PLAY = 0;
        //当前的音乐播放进度条是在播放时期
        private final static int PLAYING = 1;
        //当前的音乐播放进度条是由于正常暂停导致
        private final static int PAUSE_NORMAL = 2;
        //当前的音乐播放进度条在结束结束
        private final static int END = 3;
        //当前的音乐播放进度条是由于用户拖拽暂停导致
        private final static int PAUSE_BY_DRAG = 4;

    }

    /**
     * Loop modes held in atomicLoop; the view only cycles and draws them, and getLoopAction
     * exposes the current one.
     */
    private final class LoopAction {
        private LoopAction() {
        }

        //顺序播放
        final static int LOOP_LIST = 0x08;
        //随机播放
        final static int LOOP_RANDOM = 0x04;
        //单曲循环
        final static int LOOP_SINGLE = 0x02;
    }

    /**
     * 声音播放的监听
     */
    public interface MusicPlayCallback {

        /**
         * Fires only for a first play, after any initial seek has completed.
         */
        void musicPlayStart();

        /**
         * After a resume from a button or drag pause.
         */
        void musicPlayResume();

        void musicPlayPause();

        /**
         * Called from onMusicStop when progress reaches the end; stopPlay does not call it.
         */
        void musicPlayStop();

        void musicDownLoad();

        /**
         * Exactly one of fft and waveform is non-null, matching whichever of openFft or
         * openWaveform is active, and only while PLAYING.
         */
        void musicPlayDataCapture(byte[] fft, byte[] waveform, int samplingRate);

        /**
         * Called for every seek bar change, including ticks and resets with fromUser false, and
         * once more with the final position after a drag.
         */
        void musicPlayProgressChanged(int progress, boolean fromUser);

    }

    /**
     * Current position in milliseconds, which onMusicPlay uses as the target when seeking the
     * player.
     */
    public int getProgress(){
        return seekBar.getProgress();
    }

}
