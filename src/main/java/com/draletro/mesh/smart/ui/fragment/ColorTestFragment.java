/*
 * Drives a music-mode test on one mesh device: while a sound plays, it sends a random color every
 * 200 ms using the level and fade values from two seek bars. initView reads the target device from
 * the arguments and finishes the activity if none was passed. Otherwise it creates a MediaPlayer
 * and attaches an Equalizer and a Visualizer to its audio session. test starts or stops playback
 * and the handler loop, with isStart making repeated taps do nothing, and call does the send for
 * each tick. onDestroyView stops the loop and releases the audio objects.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.widgets.HopSeekBar;
import com.draletro.utils.LeLogUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

public class ColorTestFragment extends SingleBackFragment {
    public static final String TAG_DEVICE = "TAG_DEVICE";
    public static boolean TestColor = false;
    HopSeekBar seekBarLevel;
    HopSeekBar seekBarFade;
    Equalizer mEqualizer;
    Visualizer mVisualizer;
    private MeshDevice tagDevice;
    private boolean isStart = false;
    final int COLOR_MIN = Color.parseColor("#000000");
    final int COLOR_MAX = Color.parseColor("#FFFFFF");
    int color = 0;
    Random random = new Random();
    /**
     * Message 1 is a self-rescheduling tick: each one calls call and posts the next one 200 ms
     * later, so removing pending messages is the only way to end the loop.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                call();
                ColorTestFragment.this.handler.sendEmptyMessageDelayed(1, 200);
            }
        }
    };
    private MediaPlayer mMediaPlayer = null;


    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Level runs 0 to 255 and starts at 127; fade runs 0 to 10 and starts at 1; both are read
        // on every tick and passed unchanged to callMusicMode.
        seekBarLevel.setMax(255);
        seekBarLevel.setProgress(127);
        seekBarFade.setMax(10);
        seekBarFade.setProgress(1);

        // Without a target device there is nothing to send to, so the activity is closed and setup
        // stops before any media object exists; the null checks in onDestroyView cover this case.
        tagDevice = (MeshDevice) getArguments().getSerializable(TAG_DEVICE);
        if (tagDevice == null) {
            mBaseActivity.finish();
            return;
        }
        mMediaPlayer = MediaPlayer.create(getContext(), R.raw.qr_sacn);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVisualizer.setEnabled(false);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        // Priority 0 and the player's session id tie the equalizer to this player's output.
        mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
        mEqualizer.setEnabled(true);


        mEqualizer.getNumberOfBands();


        final int maxCR = Visualizer.getMaxCaptureRate();

        mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
        mVisualizer.setCaptureSize(256);
        // Asks for FFT data only (waveform false, fft true) at half the maximum capture rate.
        mVisualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                      int samplingRate) {
                    }

                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    }
                }, maxCR / 2, false, true);
    }

    public void test(View view) {
        switch (view.getId()) {
            case R.id.fragment_color_test_btn_start:
                if (isStart) {
                    return;
                }
                // Playback starts and the first tick is sent at once, with later ticks following
                // every 200 ms.
                mMediaPlayer.start();
                isStart = true;
                handler.sendEmptyMessage(1);
                break;
            case R.id.fragment_color_test_btn_stop:
                if (!isStart) {
                    return;
                }
                isStart = false;
                // A stopped MediaPlayer cannot start again until prepare runs, so preparing here
                // lets the next start tap replay the sound.
                mMediaPlayer.stop();
                try {
                    mMediaPlayer.prepare();
                } catch (IOException e) {
                    LeLogUtils.e("prepare failed: " + e.getMessage());
                }
                // removeCallbacksAndMessages(null) clears every pending message and callback on
                // this handler, including any queued tick.
                handler.removeMessages(1);
                handler.removeCallbacksAndMessages(null);
                break;
            default:
        }
    }

    private void call() {
        // A tick already handed to the handler can still arrive after isStart is cleared, so this
        // check stops it from sending.
        if (!isStart) {
            return;
        }
        int level = seekBarLevel.getProgress();
        int trans = seekBarFade.getProgress();
        String colorStr = radomColor();
        int color = Color.parseColor(colorStr);
        LeLogUtils.e("color=" + color);
        meshBle.callMusicMode(tagDevice.getShortAddr(), color, level, trans, true);

        // this.color counts the ticks that sent a color; it is a separate variable from the local
        // color parsed above.
        this.color++;
    }

    private String radomColor() {
        String r, g, b;
        r = Integer.toHexString(random.nextInt(256)).toUpperCase();
        g = Integer.toHexString(random.nextInt(256)).toUpperCase();
        b = Integer.toHexString(random.nextInt(256)).toUpperCase();

        // Integer.toHexString gives a single digit below 16, so 10 becomes "A" and is padded to
        // "0A"; the result is always "#RRGGBB", which Color.parseColor accepts.
        r = r.length() == 1 ? "0" + r : r;
        g = g.length() == 1 ? "0" + g : g;
        b = b.length() == 1 ? "0" + b : b;

        return String.format(Locale.getDefault(), "%s%s%s%s", "#", r, g, b);
    }

    @Override
    public void onDestroyView() {
        // The tick loop is stopped before the player is released; the visualizer and equalizer are
        // released before the player whose session they use.
        isStart = false;
        handler.removeCallbacksAndMessages(null);
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        if (mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_color_test;
    }
}
