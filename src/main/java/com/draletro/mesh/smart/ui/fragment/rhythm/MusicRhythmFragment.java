/*
 * Drives mesh lights in rhythm with sound from one of two sources. Local tracks play through a
 * MediaPlayer, and a Visualizer reads FFT data from its audio session; the microphone is read by a
 * RecordTask over an AudioRecord. Both sources turn the sound into a level and store it in
 * playLevel and playH. While the shared atomic musicState is PLAYING or RECORD, a 100 ms handler
 * loop calls reCallTrigger, which sends a colour and level to the selected MeshAgent through
 * meshBle when the level rises. Playback and recording start only after PermissionsDispatcher
 * grants RECORD_AUDIO, and the track list is scanned only after storage access is granted.
 */
package com.draletro.mesh.smart.ui.fragment.rhythm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lidroid.xutils.util.LogUtils;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterMusic;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.BaseHandler;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.bean.rhythm.MusicItem;
import com.draletro.mesh.smart.bean.rhythm.RhythmInfo;
import com.draletro.mesh.smart.service.NotificationService;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.base.XFragment;
import com.draletro.mesh.smart.ui.widgets.HopSeekBar;
import com.draletro.utils.LeBleUtils;
import com.draletro.utils.LeLogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 音乐律动
 *
 */
@RuntimePermissions
public class MusicRhythmFragment extends XFragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
    /**
     * Intent extra key for the MeshAgent that the light selection page returns and
     * onActivityResult reads.
     */
    public static final String MUSIC_SELECT_ANGLE = "music_select_angle";

    /**
     * Built in onCreateView. Its handleMessage only logs two state codes and does nothing for the
     * other known codes.
     */
    private UiHandler handler;

    /**
     * The view fields below are assigned by ButterKnife.bind and set back to null by
     * ButterKnife.unbind in onDestroyView, which is why setUserVisibleHint and other late callers
     * null-check them.
     */
    RadioGroup musicType;

    FrameLayout recordPanel;

    SeekBar mRecordSeekBar;

    ImageButton recordPlay;

    TextView tvSelectLights;

    ImageButton ibtLoopMusic;

    LinearLayout musicPanel;

    LinearLayout musicPlayPanel;

    TextView musicPlayName;

    TextView startTime;

    TextView endTime;

    HopSeekBar playSchedule;

    RecyclerView playList;

    ImageButton ibtPlay;

    /**
     * 播放歌曲
     */
    private static final int MUSIC_STATE_IDLE = 0;
    /**
     * These state codes live in musicState. The UI thread, the RecordTask background thread, the
     * Visualizer callback and the progress executor all read or write it, so it is kept atomic.
     */
    private static final int MUSIC_STATE_START = 1;
    private static final int MUSIC_STATE_PREPARE = 2;
    private static final int MUSIC_STATE_PLAYING = 3;
    public static final int MUSIC_STATE_RECORD = 4;
    private static final int MUSIC_STATE_PAUSE = 6;
    private static final int MUSIC_STATE_SEEK = 7;
    private static final int MUSIC_STATE_STOP = 8;
    /**
     * Seek bar range. Positions are mapped to percent, and the conversion code divides by a
     * literal 100, so it must stay equal to this value.
     */
    private static final int MUSIC_PROGRESS_MAX = 100;
    private final AtomicInteger musicState = new AtomicInteger(MUSIC_STATE_IDLE);
    /**
     * Passed as a string selection argument for "duration>?", so only tracks longer than 10000 ms
     * are listed.
     */
    private static final String PLAY_DUR_MIN = "10000";
    private static final int RQ_MUSIC_SELECT = 99;

    /**
     * 设备控制参数
     */
    private MeshAgent meshAgent;

    /**
     * recode voice
     */
    public static final int DEFAULT_SAMPLING_RATE = 16000;
    public static final int SAMPLE_RATE_HZ_MIN = 4000;
    public static final int FRAME_COUNT = 160;
    public static final int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    public static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    /**
     * Preference key for the sensitivity seek bar. It defaults to 50 and is saved only when the
     * user lets go of the bar.
     */
    private static final String RECORD_SENSITIVE = "record_sensitive";

    private AudioRecord mAudioRecord;
    private short[] mPCMBuffer;
    private RecordTask mRecordTask;
    /**
     * Buffer size in bytes from initRecord, rounded up to whole 10 ms frames.
     */
    private int mBufferSize;

    private AdapterMusic mAdapter;
    private MediaPlayer mediaPlayer;
    /**
     * Single-thread scheduler that polls the playback position. onPrepared creates it and
     * musicStop shuts it down.
     */
    private ScheduledExecutorService progressThread = null;
    private AudioManager mAudioManager = null;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = null;

    /**
     * Forced to at least 1 in onCreateView.
     */
    private int voiceMax = 0;

    /**
     * Spinning animation for the record button. It is built in initRecord and cancelled when a
     * RecordTask ends.
     */
    private Animation rotateAnimation = null;

    /**
     * Thirteen lump colours. getHue reads only the array length. colorIndex is a step counter that
     * initMusic and musicStop reset to 0.
     */
    private int[] Colors = null;
    private int colorIndex = 0;

    /**
     * disco mode
     */
    private long last = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host calls onCreateOptionsMenu and adds the settings item.
        setHasOptionsMenu(true);
    }

    /**
     * Reads from the same private preferences file that saveRecordSensitive writes.
     */
    private int getSpValue(String key, int defaultValue) {
        return mAppContext.getSharedPreferences("com.draletro.mesh.smart", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * commit writes synchronously. Nothing is saved when the view is not bound.
     */
    private void saveRecordSensitive() {
        if (mRecordSeekBar != null) {
            SharedPreferences.Editor sharedPreferences = mAppContext.getSharedPreferences("com.draletro.mesh.smart", Context.MODE_PRIVATE).edit();
            sharedPreferences.putInt(RECORD_SENSITIVE, mRecordSeekBar.getProgress());
            sharedPreferences.commit();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.music, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_music_adapter) {
            SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.MUSIC_RHYTHM_SETTIN);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Toggles microphone mode. Starting stops any playback, clears the list selection and runs a
     * new RecordTask, because an AsyncTask can execute only once. execute runs onPreExecute
     * synchronously, so musicState is already RECORD when the trigger loop is posted, and the loop
     * keeps running.
     */
    public void onClickRecord() {
        if (getMusicState() == MUSIC_STATE_RECORD) {
            recordStop();
        } else {
            musicStop();
            mAdapter.resetPosition();
            recordPlay.setBackgroundResource(R.drawable.selector_btn_record);
            mRecordTask = new RecordTask();
            mRecordTask.execute();

            // Removing first keeps a single 100 ms trigger chain; a second post would double the
            // send rate.
            mHandler.removeCallbacks(mRunnable);
            mHandler.post(mRunnable);
        }
    }

    /**
     * 播放音乐
     */
    public void onClickMusicPlay() {
        if (mediaPlayer == null) {
            return;
        }

        if (getMusicState() == MUSIC_STATE_PLAYING) {
            mediaPlayer.pause();
            setMusicState(MUSIC_STATE_PAUSE);
        } else if (getMusicState() == MUSIC_STATE_PAUSE) {
            setMusicState(MUSIC_STATE_PLAYING);
            mediaPlayer.start();
            pauseOtherMusic();
        }
        refreshPlayUiState();
    }

    /**
     * Has effect only in music mode, and only moves the adapter's selection; no playback call is
     * made here.
     */
    public void onClickMusicPrevious() {
        if (musicType.getCheckedRadioButtonId() == R.id.fragment_music_play_by_music) {
            mAdapter.previous();
        }
    }

    public void onClickMusicNext() {
        if (musicType.getCheckedRadioButtonId() == R.id.fragment_music_play_by_music) {
            mAdapter.next();
        }
    }

    /**
     * The result comes back to onActivityResult with request code RQ_MUSIC_SELECT.
     */
    public void onClickSelectLights() {
        SingleBackActivity.showSimpleBackForResult(this, RQ_MUSIC_SELECT, SingleBackPage.MUSIC_SELECT, null);
    }

    /**
     * Cycles loopId 0, 1, 2, 0 and stores it through appDb. onCompletion reads it: 0 uses
     * next(curPosition), 1 picks a random item, 2 calls onClickMusicNext. For example, 2 plus 1 is
     * 3, which wraps to 0.
     */
    public void onClickMusicLoop() {
        RhythmInfo rhythmInfo = mAppContext.getRhythmInfo();
        int loopId = rhythmInfo.getLoopId();
        loopId += 1;
        if (loopId > 2) {
            loopId = 0;
        }
        rhythmInfo.setLoopId(loopId);
        appDb.updateRhythmInfo(rhythmInfo);
        refreshLoopUi(loopId);
    }

    /**
     * RECORD and STOP leave the icon unchanged. PLAYING shows the pause icon and restarts the
     * trigger loop, because a loop that ended during pause must be posted again.
     */
    private void refreshPlayUiState() {
        switch (getMusicState()) {
            case MUSIC_STATE_PAUSE:
            case MUSIC_STATE_IDLE:
                ibtPlay.setBackgroundResource(R.drawable.selector_music_play);
                break;

            case MUSIC_STATE_PREPARE:
                ibtPlay.setBackgroundResource(R.drawable.selector_music_play);
                break;

            case MUSIC_STATE_PLAYING:
                ibtPlay.setBackgroundResource(R.drawable.selector_music_pause);
                mHandler.removeCallbacks(mRunnable);
                mHandler.post(mRunnable);
                break;
        }
    }

    /**
     * Any unknown id shows the single-loop icon, the same as 0.
     */
    private void refreshLoopUi(int loopId) {
        switch (loopId) {
            case 1:
                ibtLoopMusic.setBackgroundResource(R.drawable.selector_music_loop_random);
                break;

            case 2:
                ibtLoopMusic.setBackgroundResource(R.drawable.selector_music_loop_list);
                break;

            case 0:
            default:
                ibtLoopMusic.setBackgroundResource(R.drawable.selector_music_loop_single);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        // Must run before any field below is used, because the fields are null until bound.
        ButterKnife.bind(this, view);
        handler = new UiHandler(this);

        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            voiceMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        // Falls back to 1 when the audio service is missing or reports zero.
        if (voiceMax <= 0) {
            voiceMax = 1;
        }

        if (mAppContext != null && mAppContext.getRhythmInfo() != null) {
            refreshLoopUi(mAppContext.getRhythmInfo().getLoopId());
        }

        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Integer.MAX_VALUE marks the all-lights entry; short address -1 is the target until the
        // user picks lights.
        meshAgent = new MeshAgent(getResources().getString(R.string.lights_all), R.drawable.icon_light_all, Integer.MAX_VALUE);
        meshAgent.setMainType(Integer.MAX_VALUE);
        meshAgent.setShortAddr(-1);

        // Stays disabled until initRecord has built the AudioRecord after RECORD_AUDIO is granted.
        // initRecord also uses this flag to run only once per view.
        recordPlay.setEnabled(false);
        refreshControlLights();
        initMusic();

        //开启通知栏服务获取通知栏控制功能
        Intent intent = new Intent(getActivity(), NotificationService.class);
        getActivity().startService(intent);

        // Registered before the check below so that the initial selection can pass through this
        // listener and set the panel visibility.
        musicType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.fragment_music_play_by_music:
                        recordPanel.setVisibility(View.GONE);
                        musicPanel.setVisibility(View.VISIBLE);
                        // The play panel shows again only when a track is loaded, in the playing
                        // or paused state.
                        if (getMusicState() == MUSIC_STATE_PLAYING || getMusicState() == MUSIC_STATE_PAUSE) {
                            musicPlayPanel.setVisibility(View.VISIBLE);
                        } else {
                            musicPlayPanel.setVisibility(View.GONE);
                        }
                        break;

                    case R.id.fragment_music_play_by_recorde:
                        // Once granted, needsPermissionByRecord sees record mode and calls
                        // initRecord; if the permission is denied, the activity closes.
                        MusicRhythmFragmentPermissionsDispatcher.needsPermissionByRecordWithCheck(MusicRhythmFragment.this);
                        recordPanel.setVisibility(View.VISIBLE);
                        musicPanel.setVisibility(View.GONE);
                        break;
                }
            }
        });

        musicType.check(R.id.fragment_music_play_by_music);

        // On API level 5 and below the listener stays null, and abandonAudioFocus returns early to
        // match.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Focus loss flips PLAYING to PAUSE through the play toggle, so the icon
                    // updates as well.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        //Pause playback
                        if (getMusicState() == MUSIC_STATE_PLAYING) {
                            onClickMusicPlay();
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        LeLogUtils.e("获得焦点之后的操作");
                    }
                }
            };
        }

        int sensitive = getSpValue(RECORD_SENSITIVE, 50);
        mRecordSeekBar.setProgress(sensitive);

        mRecordSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveRecordSensitive();
            }
        });
        return view;
    }

    /**
     * Returns the channel id on Android O and later after registering the channel, and null on
     * earlier versions.
     */
    private String createNotificationChannel(String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);
            return channelId;
        } else {
            return null;
        }
    }

    /**
     * Sets up the playback side once per view: the colour table, a MediaPlayer whose listeners are
     * all this fragment, the track list adapter, and the position seek bar.
     */
    private void initMusic() {
        Colors = new int[]{
                getResources().getColor(R.color.color_lump_10),
                getResources().getColor(R.color.color_lump_11),
                getResources().getColor(R.color.color_lump_12),
                getResources().getColor(R.color.color_lump_1),
                getResources().getColor(R.color.color_lump_2),
                getResources().getColor(R.color.color_lump_3),
                getResources().getColor(R.color.color_lump_4),
                getResources().getColor(R.color.color_lump_5),
                getResources().getColor(R.color.color_lump_6),
                getResources().getColor(R.color.color_lump_7),
                getResources().getColor(R.color.color_lump_8),
                getResources().getColor(R.color.color_lump_9),
                getResources().getColor(R.color.color_lump_10)
        };
        colorIndex = 0;

        mediaPlayer = new MediaPlayer();
        // Audio attributes are used from Android O; older versions use the music stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mediaPlayer.setAudioAttributes(audioAttributes);
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);

        // A click on a track goes to MusicItemClick, which passes through the permission check
        // before playing.
        mAdapter = new AdapterMusic(getContext(), new MusicItemClick());
        playList.setLayoutManager(new LinearLayoutManager(getContext()));
        playList.setAdapter(mAdapter);

        playSchedule.setCanHopDelay(false);
        playSchedule.setMax(MUSIC_PROGRESS_MAX);
        // This fragment handles drags on the position bar; the sensitivity bar has its own
        // listener.
        playSchedule.setOnSeekBarChangeListener(this);
    }


    /**
     * scan music file
     */
    private void scanMusicFile() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.clear();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "duration>?", new String[]{PLAY_DUR_MIN}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                mAdapter.append2Bottom(new MusicItem(title, url, artist));
            }
            cursor.close();
        }
    }

    /**
     * 初始化录音：缓冲区按帧长（采样率/100）对齐
     */
    private void initRecord() {
        if (recordPlay.isEnabled()) {
            return;
        }

        rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        mRecordTask = new RecordTask();

        int frameSize = DEFAULT_SAMPLING_RATE / 100;
        mBufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLING_RATE, DEFAULT_CHANNEL_CONFIG, AudioFormat.ENCODING_PCM_16BIT);
        int frames = mBufferSize / 2;
        if (frames % frameSize != 0) {
            mBufferSize = (frames + (frameSize - frames % frameSize)) * 2;
        }
        mAudioRecord = new AudioRecord(DEFAULT_AUDIO_SOURCE,
                DEFAULT_SAMPLING_RATE, DEFAULT_CHANNEL_CONFIG, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
        mPCMBuffer = new short[mBufferSize];
        recordPlay.setEnabled(true);
    }

    private void setRecordSeekBar() {
    }

    /**
     * doInBackground publishes the peak sample of each read. onProgressUpdate runs on the UI
     * thread and turns the peak into a level through callMusicMode. The loop ends when the task is
     * cancelled or musicState leaves RECORD.
     */
    private class RecordTask extends AsyncTask<Void, Short, Boolean> {
        public RecordTask() {

        }

        @Override
        protected void onProgressUpdate(Short... values) {
            super.onProgressUpdate(values);

            // Ignores updates that arrive after recording stopped, so a stale peak cannot
            // overwrite playLevel.
            if (isCancelled() || getMusicState() != MUSIC_STATE_RECORD) {
                return;
            }

            if (values != null && values.length > 0) {
                // Peak over 32767. For example, 16384 gives about 0.5. If every sample is
                // negative, the ratio is negative.
                float ratio = (float) values[0] / Short.MAX_VALUE;

                callMusicMode(ratio);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The state is set before recording starts so the loop condition in doInBackground
            // already holds when it first checks.
            setMusicState(MUSIC_STATE_RECORD);
            mAudioRecord.startRecording();
            recordPlay.startAnimation(rotateAnimation);
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            if (mRecordTask != this) {
                return;
            }
            rotateAnimation.cancel();
            rotateAnimation.reset();
            recordPlay.setBackgroundResource(R.drawable.selector_music_play);
            setMusicState(MUSIC_STATE_IDLE);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            rotateAnimation.cancel();
            rotateAnimation.reset();
            recordPlay.setBackgroundResource(R.drawable.selector_music_play);
            setMusicState(MUSIC_STATE_IDLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            int readLen;
            while (!isCancelled() && getMusicState() == MUSIC_STATE_RECORD) {
                readLen = mAudioRecord.read(mPCMBuffer, 0, mBufferSize);
                if (readLen == AudioRecord.ERROR_BAD_VALUE || readLen == AudioRecord.ERROR_INVALID_OPERATION) {
                    LogUtils.e("record error");
                    break;
                } else if (readLen > 0) {
                    short max = mPCMBuffer[0];

                    for (int i = 0; i < mBufferSize; i++) {
                        if (max < mPCMBuffer[i]) {
                            max = mPCMBuffer[i];
                        }
                    }
                    publishProgress(max);
                }
            }
            return true;
        }
    }

    /**
     * Stops any recording, then plays through the RECORD_AUDIO permission path, which the
     * Visualizer also needs.
     */
    private class MusicItemClick implements MeshBaseHolder.OnItemClick {

        @Override
        public void onItemClick(View view, int position) {
            recordStop();
            MusicRhythmFragmentPermissionsDispatcher.needsPermissionByRecordWithCheck(MusicRhythmFragment.this);
        }
    }

    /**
     * reset puts the player into a state where setDataSource is allowed. prepareAsync returns at
     * once and playback starts in onPrepared. On IOException the error is only logged and the
     * player stays unprepared.
     */
    private void musicPlay() {
        MusicItem item = mAdapter.getItem(mAdapter.getCurPosition());
        if (item == null) {
            return;
        }
        pauseOtherMusic();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(item.getPath());
            mediaPlayer.prepareAsync();
            musicPlayPanel.setVisibility(View.VISIBLE);
            musicPlayName.setText(String.format(Locale.getDefault(), "%s%s", getResources().getString(R.string.lable_music_name), item.getName()));
        } catch (IOException e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Stops the progress poller and releases the Visualizer and Equalizer first so that no
     * callback runs against a stopped player. stop is skipped in IDLE because MediaPlayer does not
     * allow stop from that state. The STOP state ends the trigger loop on its next tick.
     */
    private void musicStop() {
        if (progressThread != null) {
            progressThread.shutdown();
            progressThread.shutdownNow();
            progressThread = null;
        }

        if (playSchedule != null) {
            // MUSIC_STATE_IDLE is 0 here, so this sets the progress bar to the start.
            playSchedule.setProgress(MUSIC_STATE_IDLE);
        }

        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }

        if (mEqualizer != null) {
            mEqualizer.setEnabled(false);
            mEqualizer.release();
            mEqualizer = null;
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            if (getMusicState() != MUSIC_STATE_IDLE) {
                mediaPlayer.stop();
            }
        }
        setMusicState(MUSIC_STATE_STOP);
        colorIndex = 0;
    }

    /**
     * Public entry that pauses playback through the toggle when it is playing, and also stops
     * recording.
     */
    public void musicPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            onClickMusicPlay();
        }
        recordStop();
    }

    /**
     * The compare-and-set loop always ends up storing state. Readers use getMusicState without the
     * lock.
     */
    private synchronized void setMusicState(int state) {
        int oldValue;
        do {
            oldValue = musicState.get();
        } while (!musicState.compareAndSet(oldValue, state));
    }

    private int getMusicState() {
        return musicState.get();
    }

    /**
     * Does nothing when no task exists. The recorder is stopped only while it is actually
     * recording.
     */
    private void recordStop() {
        LogUtils.i("record stop");
        if (mRecordTask != null) {
            // onCancelled is called directly so the button, animation and state reset at once;
            // cancel() then makes the read loop exit. AsyncTask later calls onCancelled again,
            // which returns early because the task is no longer current.
            mRecordTask.onCancelled(true);
            mRecordTask.cancel(true);
            mRecordTask = null;
            if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


        Intent intent = new Intent(getActivity(), NotificationService.class);
        getActivity().stopService(intent);

        musicStop();
        abandonAudioFocus();
        setMusicState(MUSIC_STATE_IDLE);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        recordStop();
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }

        if (mPCMBuffer != null) {
            mPCMBuffer = null;
        }
        ButterKnife.unbind(this);
    }

    /**
     * Broadcasts a pause command to other music players, then asks for audio focus.
     */
    private void pauseOtherMusic() {
        Intent intent = new Intent();
        intent.setAction("com.android.music.musicservicecommand.pause");
        intent.putExtra("command", "pause");
        getContext().sendBroadcast(intent);
        requestAudioFocus();
    }

    /**
     * Acts only for a natural end in music mode. With the state set to IDLE, onClickMusicPlay
     * matches neither branch and only resets the icon to play. musicStop then skips stop because
     * the state is IDLE, and sets STOP before the loop mode picks the next item.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (getMusicState() != MUSIC_STATE_PLAYING) {
            return;
        }

        if (musicType.getCheckedRadioButtonId() != R.id.fragment_music_play_by_music) {
            return;
        }
        setMusicState(MUSIC_STATE_IDLE);
        onClickMusicPlay();
        musicStop();

        RhythmInfo info = mAppContext.getRhythmInfo();
        int loopId = info.getLoopId();
        switch (loopId) {
            case 2:
                onClickMusicNext();
                break;

            case 1:
                mAdapter.random();
                break;

            case 0:
            default:
                mAdapter.next(mAdapter.getCurPosition());
                break;
        }
    }


    /**
     * setCompoundDrawables draws nothing unless bounds are set, so each drawable gets its
     * intrinsic size first.
     */
    private void refreshControlLights() {
        Drawable drawable = getContext().getResources().getDrawable(meshAgent.getIcon());
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        Drawable drawableRight = getContext().getResources().getDrawable(R.drawable.selector_btn_arrow_right);
        drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
        tvSelectLights.setCompoundDrawables(drawable, null, drawableRight, null);
        tvSelectLights.setText(meshAgent.getName());
    }

    /**
     * Formats the elapsed time and the percent. For example, position 125000 and duration 250000
     * give total 125.0, m 2, s 5, "02:05" and pro 50. While the user is dragging, isUiRefresh is
     * false so the bar is not moved under their finger. A zero or negative duration is ignored.
     */
    private void refreshUi(int position, int duration, boolean isUiRefresh) {
        if (duration <= 0) {
            return;
        }
        float total = position * 1f / 1000;
        int m = (int) total / 60;
        int pro = (int) (position * 1f * 100 / duration);
        int s = (int) (total - (m * 60));
        String exct = String.format(Locale.getDefault(), "%02d:%02d", m, s);
        startTime.setText(exct);
        if (isUiRefresh)
            playSchedule.setProgress(pro);
    }

    /**
     * Shows "00:00" and the track length. For example, 250000 ms is total 250.0, m 4, giving
     * "04:10".
     */
    private void resetUi(int duration) {
        float total = duration * 1f / 1000;
        int m = (int) total / 60;
        startTime.setText(String.format(Locale.getDefault(), "%02d:%02d", 0, 0));
        endTime.setText(String.format(Locale.getDefault(), "%02d:%02d", m, (int) (total - (m * 60))));
        playSchedule.setProgress(MUSIC_STATE_IDLE);
    }

    /**
     * Sets PLAYING before refreshing the UI so the icon becomes pause and the trigger loop starts.
     * musicCall attaches the FFT to this session before start. A previous poller is shut down so
     * only one polls the position.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        LogUtils.i("============prepare success===============");
        setMusicState(MUSIC_STATE_PLAYING);
        refreshPlayUiState();
        musicCall(mp);
        mp.start();

        LogUtils.i("============mp start timertask===============");
        if (progressThread != null) {
            progressThread.shutdownNow();
        }
        progressThread = Executors.newScheduledThreadPool(1);
        TimerTask progressCheck = new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer == null) {
                    cancel();
                    return;
                }
                if (!mediaPlayer.isPlaying()) {
                    return;
                }
                final int position = mediaPlayer.getCurrentPosition();
                final int duration = mediaPlayer.getDuration();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshUi(position, duration, true);
                        }
                    });
                }
            }
        };
        // Polls about once per second after a 1 ms delay. The text update is posted to the UI
        // thread, and is skipped when the fragment is detached.
        progressThread.scheduleAtFixedRate(progressCheck, 1, 999, TimeUnit.MILLISECONDS);
        resetUi(mediaPlayer.getDuration());
    }

    /**
     * Previews the drag target without seeking. For example, 40 percent of 250000 ms is 100000 ms,
     * shown as "01:40".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || (getMusicState() != MUSIC_STATE_PLAYING && getMusicState() != MUSIC_STATE_PAUSE)) {
            return;
        }
        int pro = (int) (progress / 100f * mediaPlayer.getDuration());
        refreshUi(pro, mediaPlayer.getDuration(), false);
    }

    /**
     * The drag pauses playback through the toggle. onStopTrackingTouch then seeks, and
     * onSeekComplete toggles it back to playing.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer == null) {
            return;
        }
        onClickMusicPlay();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            // The bar percent is converted to milliseconds. For example, 40 of 250000 gives
            // 100000.
            int progress = (int) (seekBar.getProgress() / 100f * duration);
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Becoming visible scans the tracks, once storage permission is granted. Becoming hidden stops
     * playback and recording and resets the list, the button and the play panel.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (playList != null) {
                MusicRhythmFragmentPermissionsDispatcher.needsPermissionByScanWithCheck(this);
            }
        }
        if (!isVisibleToUser) {
            musicStop();
            recordStop();

            if (mAdapter != null) {
                mAdapter.resetPosition();
            }

            if (recordPlay != null) {
                recordPlay.setBackgroundResource(R.drawable.selector_btn_record);
            }

            if (musicPlayPanel != null) {
                musicPlayPanel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        onClickMusicPlay();
    }

    /**
     * Drops the failing track and moves on. Returning true marks the error as handled, so
     * MediaPlayer does not also call onCompletion. With no current item it returns false.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mAdapter != null && mAdapter.getCurPosition() != -1) {
            mAdapter.removeItem(mAdapter.getCurPosition());
            onClickMusicNext();
            return true;
        }
        return false;
    }

    /**
     * Forwards the result to the generated dispatcher, which calls the annotated methods below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MusicRhythmFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 扫描文件
     * 权限申请
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void needsPermissionByScan() {
        scanMusicFile();
    }

    /**
     * Continues at once without showing a rationale.
     */
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onShowRationaleByScan(PermissionRequest request) {
        request.proceed();
    }

    /**
     * record
     * 权限申请
     */
    @NeedsPermission({Manifest.permission.RECORD_AUDIO})
    void needsPermissionByRecord() {
        if (musicType.getCheckedRadioButtonId() == R.id.fragment_music_play_by_music) {
            musicPlay();
        } else {
            initRecord();

        }
    }

    @OnShowRationale({Manifest.permission.RECORD_AUDIO})
    void onShowRationaleByRecord(PermissionRequest request) {
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO})
    void onPermissionDenied() {
        mBaseActivity.showShortToast(R.string.no_permission);
        mBaseActivity.finish();
    }

    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO})
    void onNeveraskAgain() {
        mBaseActivity.showShortToast(R.string.no_permission_always);
        mBaseActivity.finish();
    }

    static class UiHandler extends BaseHandler<MusicRhythmFragment> {

        UiHandler(MusicRhythmFragment target) {
            super(target);
        }

        /**
         * Does nothing once getTarget yields null. Known state codes are only logged or ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            MusicRhythmFragment fragment = getTarget();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MUSIC_STATE_IDLE:
                    break;

                case MUSIC_STATE_START:
                    LogUtils.w("MUSIC_STATE_START");
                    break;

                case MUSIC_STATE_PREPARE:
                    LogUtils.w("MUSIC_STATE_PREPARE");
                    break;

                case MUSIC_STATE_PLAYING:
                    break;

                case MUSIC_STATE_RECORD:
                    break;

                case MUSIC_STATE_PAUSE:
                    break;

                case MUSIC_STATE_SEEK:
                    break;

                case MUSIC_STATE_STOP:
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * 按色调和音量直接下发律动指令
     *
     * @param playH 色调
     * @param level 音量比例
     */
    private void callMusicMode(float playH, float level) {
        if (meshAgent == null) {
            return;
        }

        RhythmInfo rhythmInfo = mAppContext.getRhythmInfo();
        if (rhythmInfo == null) {
            return;
        }

        float[] hsv = new float[3];

        hsv[0] = getHue(rhythmInfo, playH);
        hsv[1] = 1;//饱和度
        hsv[2] = 1;//亮度

        int modeID = rhythmInfo.getChangeModeId();
        int color = Color.HSVToColor(hsv);

        if (rhythmInfo.isDiscoMode()) {
            long cur = System.currentTimeMillis();
            long dur = Math.abs(cur - last);
            if (last <= 0) {
                last = cur;
                meshBle.callMusicMode(meshAgent.getShortAddr(), color, (byte) -1, 1, true);
            } else if (dur <= 400) {
                meshBle.callMusicMode(meshAgent.getShortAddr(), color, (byte) -1, 1, true);
            } else if (dur < 1000) {
                meshBle.callMusicMode(meshAgent.getShortAddr(), color, (byte) -1, 0, false);
            } else {
                last = cur;
            }
        } else {
            float level2 = Math.round(Math.log(32000f * level / 50f) / Math.log(1.02594) + 1.0);
            meshBle.callMusicMode(meshAgent.getShortAddr(), color, (byte) (int) level2, modeID, true);
        }
    }

    /**
     * start call music mode
     *
     * @param playH 色调
     */
    private void callMusicMode(float playH) {
        if (meshAgent == null) {
            return;
        }

        RhythmInfo rhythmInfo = mAppContext.getRhythmInfo();
        if (rhythmInfo == null) {
            return;
        }

        if (getMusicState() == MUSIC_STATE_RECORD) {
            playLevel = (int) (rhythmInfo.getMaxBrightness() * playH) * (mRecordSeekBar.getProgress() / 10 + 1);
            if (playLevel > 255) {
                playLevel = getRd();
            }
        } else {
            playLevel = (int) (rhythmInfo.getMaxBrightness() * playH);
        }
        this.playH = playH;
        LogUtils.d("callMusicMode playLevel:" + playLevel);
    }

    /**
     * 随机亮度值（1~71）
     */
    private int getRd() {
        return (int) (Math.random() * 71 + 1);
    }

    /**
     * Written by the level callbacks and read by reCallTrigger on each 100 ms tick.
     */
    private int playLevel = 0;

    /**
     * the light of rhythm.
     * recorde or music has a  flag to record the brightness.
     */
    private int triggerLevel = 0;
    private float playH = 0.0f;
    private boolean triggerFlag = false;

    /**
     * Sends only when the level rises above the previous tick, and skips the tick after a send, so
     * sends are at least two ticks apart. For example, with levels 40, 60, 70 and 50: 60 sends and
     * stores 60, 70 is skipped by the flag, and 50 only stores 50. The leap, gradual and disco
     * flags override the mode id with 0, 1 and 2.
     */
    private void reCallTrigger() {
        LogUtils.d("reCallTrigger playLevel:" + playLevel);
        RhythmInfo rhythmInfo = mAppContext.getRhythmInfo();
        if (rhythmInfo == null) {
            return;
        }
        if (triggerFlag) {
            triggerFlag = false;
            return;//这次不再二次触发
        }
        if (playLevel > triggerLevel) {
            triggerLevel = (int) playLevel;

            float[] hsv = new float[3];

            hsv[0] = getHue(rhythmInfo, playH);
            hsv[1] = 1;//饱和度
            hsv[2] = 1;//亮度

            int modeID = rhythmInfo.getChangeModeId();

            int moedId = Color.HSVToColor(hsv);

            if (rhythmInfo.isLeapMode()) {
                modeID = 0;
            } else if (rhythmInfo.isGradualMode()) {
                modeID = 1;
            } else if (rhythmInfo.isDiscoMode()) {
                modeID = 2;
            }
            meshBle.callMusicMode(meshAgent.getShortAddr(), moedId, (byte) playLevel, modeID, true);
            triggerFlag = true;
        } else {
            triggerLevel = (int) playLevel;
        }

    }

    /**
     * Returns without sending when the agent is missing or the HSV array has fewer than three
     * entries.
     */
    private void callMusicMode(float[] hsv, int playLevel, int modeID) {
        if (meshAgent == null) {
            return;
        }
        if (hsv == null) {
            return;
        }
        if (hsv.length < 3) {
            return;
        }
        int moedId = Color.HSVToColor(hsv);


        meshBle.callMusicMode(meshAgent.getShortAddr(), moedId, (byte) playLevel, modeID, true);
    }


    /**
     * A cancelled or other result keeps the current agent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RQ_MUSIC_SELECT && resultCode == Activity.RESULT_OK) {
            meshAgent = (MeshAgent) data.getSerializableExtra(MUSIC_SELECT_ANGLE);
            refreshControlLights();
        }
    }


    private Handler mHandler = new Handler();
    /**
     * Reposts itself every 100 ms while playing or recording. Any other state ends the chain until
     * refreshPlayUiState or onClickRecord posts it again.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (getMusicState() == MUSIC_STATE_PLAYING || getMusicState() == MUSIC_STATE_RECORD) {


                reCallTrigger();


                mHandler.postDelayed(mRunnable, 100);
            } else {
                mHandler.removeCallbacks(mRunnable);
            }
        }
    };
    private Equalizer mEqualizer;
    private Visualizer mVisualizer;
    /**
     * Visualizer capture rates are in millihertz; this uses a quarter of the maximum.
     */
    private final int musicMaxCaptureRate = Visualizer.getMaxCaptureRate() / 4;

    /**
     * Replaces any earlier effects with new ones on this player's session. The Visualizer must be
     * disabled while its capture size is set. The listener asks for FFT data only, not waveform
     * data.
     */
    private void musicCall(MediaPlayer mp) {
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        if (mEqualizer != null) {
            mEqualizer.release();
        }
        mVisualizer = new Visualizer(mp.getAudioSessionId());
        mEqualizer = new Equalizer(0, mp.getAudioSessionId());
        mVisualizer.setEnabled(false);
        mEqualizer.setEnabled(false);
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                LogUtils.i(String.format(Locale.getDefault(), "wave=[%s]", LeBleUtils.byte2Hex(bytes)));
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                if (getMusicState() != MUSIC_STATE_PLAYING) {
                    return;
                }
                // In the FFT bytes, bytes[0] and bytes[1] are the real parts of the first and last
                // bins, and then real and imaginary pairs follow. Each magnitude is at most about
                // 181, so it fits when read back with 0xFF. For example, maxL 100 scales to 173.2,
                // giving a level of about 0.68.
                byte[] model = new byte[bytes.length / 2 + 1];
                model[0] = (byte) Math.abs(bytes[0]);
                int maxL = 0;
                for (int j = 1; j < model.length - 1; j++) {
                    model[j] = (byte) Math.hypot(bytes[2 * j], bytes[2 * j + 1]);
                    if (maxL < (model[j] & 0xFF))
                        maxL = model[j] & 0xFF;
                }
                model[model.length - 1] = (byte) Math.abs(bytes[1]);
                float f = Math.min(255, maxL * 1.732f);
                LeLogUtils.w(maxL + "-----" + f);
                callMusicMode(f / 255);
            }
        }, musicMaxCaptureRate, false, true);

        mVisualizer.setEnabled(true);
        mEqualizer.setEnabled(true);
    }

    /**
     * colorModeId 2 picks a random offset up to colorRange. Mode 1 steps colorIndex through 13
     * slots with rs as the integer quotient colorRange / 13; for example, a range of 360 gives rs
     * 27. Other ids map the level linearly; for example, playH 0.5 with range 360 and min 0 gives
     * 180.
     */
    public int getHue(RhythmInfo rhythmInfo, float playH) {
        int hue = 0;
        int colorRange = rhythmInfo.getColorRange();
        int colorId = rhythmInfo.getColorModeId();
        switch (colorId) {
            case 2: {
                Random rand = new Random(System.currentTimeMillis());
                int random = rand.nextInt(rhythmInfo.getColorRangeMax()) % (colorRange + 1);
                hue = rhythmInfo.getColorRangeMin() + random;
            }
            break;
            case 1: {
                float rs = colorRange / Colors.length;//每种颜色的区间
                int tm = colorIndex % Colors.length;
                int fm = (int) ((float) tm * playH * rs);
                hue = rhythmInfo.getColorRangeMin() + fm;
                colorIndex += 1;
            }
            break;
            default: {
                hue = (int) (playH * colorRange + rhythmInfo.getColorRangeMin());
            }
            break;
        }
        return hue;
    }

    @TargetApi(Build.VERSION_CODES.O)
    @SuppressLint("WrongConstant")
    private void requestAudioFocus() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (mAudioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(audioAttributes)
                        .setOnAudioFocusChangeListener(mAudioFocusChangeListener)
                        .build();
                focusRequest.acceptsDelayedFocusGain();
                mAudioManager.requestAudioFocus(focusRequest);
            } else {
                mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                        // Use the music stream.目前仅仅关心音乐回放
                        AudioManager.STREAM_MUSIC,
                        // Request permanent focus.
                        AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    /**
     * Clears mAudioManager so that the next focus request fetches it again.
     */
    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) {
            return;
        }

        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            mAudioManager = null;
        }
    }

    /**
     * Pager adapter with two fragments and titles from a string array. getCount uses the title
     * count, so the array must not have more entries than the fragment list.
     */
    private class MusicTab extends FragmentPagerAdapter {
        private String[] tabs = null;
        private List<Fragment> fragments = new ArrayList<>();

        MusicTab(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            tabs = context.getResources().getStringArray(R.array.tab_music);
            fragments.add(new MusicSelectControlFragment());
            fragments.add(new MusicSelectLightsFragment());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }
}
