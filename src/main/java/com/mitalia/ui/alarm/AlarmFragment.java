/*
 * Base fragment that gives subclasses ringing, vibration and a looping sound for an alarm.
 * initAlarm must run first: it fetches the vibrator and the default ringtone, and startVibration
 * uses the vibrator without a null check. The ringtone stays null when the system has no default
 * ringtone address, and both ringtone methods then only log an error. The looping sound uses a
 * separate MediaPlayer that the two sound methods create and free.
 */
package com.mitalia.ui.alarm;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.Fragment;

import com.mitalia.bestmodels.R;
import com.mitalia.webview.Logger;

public class AlarmFragment extends Fragment {
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private Ringtone ringtone;

    protected void initAlarm(Activity activity) {
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (notification != null) {
            ringtone = RingtoneManager.getRingtone(activity.getApplicationContext(), notification);
        }
    }


    protected void startRingtone() {
        if (ringtone != null) {
            ringtone.play();
        } else {
            Logger.logError("Ringtone was null");
        }
    }

    protected void stopRingtone() {
        if (ringtone != null) {
            ringtone.stop();
        } else {
            Logger.logError("Ringtone was null");
        }
    }

    protected void startVibration() {
        // Zero delay, then on 1000 ms, off 1000 ms, on 1000 ms and off 1000 ms. Repeat index 0
        // restarts the pattern until stopVibration cancels it.
        long[] pattern = {0, 1000, 1000, 1000, 1000};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
        } else {
            //deprecated in API 26
            vibrator.vibrate(pattern, 0);
        }
    }

    protected void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Each call stops the held player and replaces it, and the sound repeats until stopLoopingSound
     * is called.
     */
    protected void playLoopingSound() {
        stopLoopingSound();
        // Uses the fragment's context, which is present only while the fragment is attached.
        mediaPlayer = MediaPlayer.create(getContext(), R.raw.bleep);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    protected void stopLoopingSound() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // Released, since playLoopingSound makes a new player each time.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


}
