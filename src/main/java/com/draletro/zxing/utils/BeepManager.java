/*
 * Confirms a scan by playing a bundled sound once and vibrating for VIBRATE_MILLIS. Each call
 * creates its own MediaPlayer, and that player releases itself when playback ends. Only the sound
 * depends on the ringer mode; the vibration runs whenever the vibrator service exists.
 */
package com.draletro.zxing.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.draletro.mesh.smart.R;

/**
 * The beep and short vibration that confirm a scan. The beep stays silent while the phone is in
 * silent or vibrate mode.
 */
public class BeepManager {

    private static final long VIBRATE_MILLIS = 200L;

    private final Activity activity;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public void playBeepSoundAndVibrate() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // create returns null when the resource cannot be prepared, so the null check skips
            // the sound but still vibrates.
            MediaPlayer player = MediaPlayer.create(activity, R.raw.qr_sacn);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releasing here frees each one-shot player, since nothing else keeps a
                        // reference to it.
                        mp.release();
                    }
                });
                player.start();
            }
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MILLIS);
        }
    }
}
