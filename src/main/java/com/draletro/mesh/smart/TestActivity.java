/*
 * Plays an audio file and draws its live waveform and spectrum. Tapping tvStart resets and
 * prepares the player. onPrepared then starts playback and attaches a Visualizer and an Equalizer
 * to the player's audio session, and their capture callbacks push bytes into the two views while
 * audio plays. release frees all three objects on finish and again on destroy.
 */
package com.draletro.mesh.smart;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draletro.mesh.smart.ui.base.XActivity;
import com.draletro.mesh.smart.ui.widgets.tune.VisualizerFFTView;
import com.draletro.mesh.smart.ui.widgets.tune.VisualizerView;

import java.io.IOException;

public class TestActivity extends XActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;

    VisualizerView waveView; // 波形View
    VisualizerFFTView fftView;// 频谱View
    TextView tvStart;

    private Visualizer mVisualizer;// 频谱采样
    private Equalizer mEqualizer;// 均衡器
    /**
     * This static value is computed once when the class loads. It is the highest capture rate the
     * Visualizer supports, in millihertz.
     */
    private static final int musicMaxCaptureRate = Visualizer.getMaxCaptureRate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        waveView = (VisualizerView) findViewById(R.id.test_wave_view);
        fftView = (VisualizerFFTView) findViewById(R.id.test_fft_view);
        tvStart = (TextView) findViewById(R.id.test_start);

        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlay("/storage/emulated/0/music/iPhone+(MetroGnome+Remix).mp3");
            }
        });
        // The player must exist before any tap, because onPlay calls reset on it without a null
        // check.
        initMediaPlayer();

    }

    @Override
    public void finish() {
        super.finish();
        // Releasing after super.finish frees the audio resources before onDestroy runs.
        release();
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * Releases the visualizer, equalizer and player; called on finish and again on destroy, where
     * the fields already released are null.
     */
    private void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        if (mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }
        if (null != mediaPlayer) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // 播放音乐 path： 音乐文件路径
    private void onPlay(String path) {
        try {
            // reset returns the player to the idle state, so setDataSource is legal again on a
            // second tap. prepare is synchronous, and onPrepared follows it.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initMediaPlayer() {
        //实例化MediaPlayer对象
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //设置当播放完成、准备完毕、进行Seek操作完成、播放出错时的监听器。
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts before the effects are attached, so isPlaying is already true when the
        // first capture callbacks arrive.
        mediaPlayer.start(); // 开始播放音乐
        musicCall(mp); // 音乐可视化图
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    private void musicCall(MediaPlayer mp) {
        // These effects come from an earlier prepare. They are released here and then overwritten
        // by the new instances, so repeated taps do not keep old effects alive.
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        if (mEqualizer != null) {
            mEqualizer.release();
        }
        // Both effects attach to the same audio session as the player. 0 is the Equalizer
        // priority.
        mVisualizer = new Visualizer(mp.getAudioSessionId());
        mEqualizer = new Equalizer(0, mp.getAudioSessionId());
        //设置采样参数前先关闭采样
        mVisualizer.setEnabled(false);

        //通过设置捕获数据的长度
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        //能够获得当前音频的频率和采样
        final short band = mEqualizer.getNumberOfBands();
        final short minEQLevel = mEqualizer.getBandLevelRange()[0];//第一个下标为最低的限度范围
        final short maxEQLevel = mEqualizer.getBandLevelRange()[1];//第二个下标为最高的限度范围
        for (short i = 0; i < band; i++) {
            final short bandIdx = i;
            final int frequencyHeader = mEqualizer.getCenterFreq(bandIdx);
        }
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                     @Override
                     public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                         // Frames are dropped once playback stops or release has nulled the
                         // player. The two true arguments request both waveform and FFT data at
                         // the maximum rate.
                         if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                             waveView.updateVisualizer(bytes);
                         }
                     }

                     @Override
                     public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                         if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                             fftView.updateVisualizer(bytes);
                         }
                     }
                 }
                , musicMaxCaptureRate, true, true);
        // Both effects are enabled only after the capture size and listener are configured.
        mVisualizer.setEnabled(true);
        mEqualizer.setEnabled(true);
    }
}
