/*
 * Plays short sound effects and a looping background theme through static MediaPlayer instances
 * shared across the app. Effects go through playSound, which honours the "pref_sound" setting and
 * keeps a single effect player, stopping and releasing the previous one before creating the next.
 * The theme has its own player, whose volume can be dropped to 0.2 and brought back to 1.0.
 * stopAllSound halts both players, and the wrapper listener passes an effect's completion on to an
 * optional caller callback.
 */
package com.ixrelin.heroiclegends.views.init;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.ixrelin.heroiclegends.R;

public class SoundManager {

    /**
     * Stays null until playTheme runs, so the volume methods and stopTheme do nothing before then.
     */
    private static MediaPlayer mpTheme;

    private static MediaPlayer mp;

    private static float volume = 1.0f;

    public static void playSound(Context context, int resource) {
        playSound(context, resource, null);
    }

    /**
     * When sound is turned off in preferences nothing is stopped or played; a missing key counts
     * as on.
     */
    public static void playSound(Context context, int resource, OnCompletionListener listener) {

        boolean isSoundPlayable = context.getSharedPreferences("prefs",
                Context.MODE_PRIVATE).getBoolean("pref_sound", true);

        if (isSoundPlayable) {
            stopCurrentSound();
            // stopSound only stops a player, so the old one is released here before its reference
            // is replaced.
            if (mp != null) {
                mp.release();
            }
            mp = MediaPlayer.create(context, resource);
            mp.setOnCompletionListener(new SoundCompletionListener(listener));
            mp.start();
        }
    }

    public static void reduceThemeSound() {
        if (mpTheme != null) {
            volume = 0.2f;
            mpTheme.setVolume(volume, volume);
        }
    }

    public static void restoreThemeSound() {
        if (mpTheme != null) {
            volume = 1.0f;
            mpTheme.setVolume(volume, volume);
        }
    }

    public static void stopCurrentSound() {

        stopSound(mp);
    }

    /**
     * Exceptions are caught and logged because isPlaying or stop can throw IllegalStateException
     * when the player is in a state that does not allow the call.
     */
    private static void stopSound(MediaPlayer sound) {
        try {
            if (sound != null && sound.isPlaying()) {

                sound.stop();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void playTheme(Context context) {
        mpTheme = MediaPlayer.create(context, R.raw.theme);
        mpTheme.setLooping(true);
        mpTheme.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                volume = 0.2f;
                mpTheme.setVolume(volume, volume);
            }
        });
        mpTheme.start();
    }

    public static void stopTheme(Context context) {

        stopSound(mpTheme);
    }

    public static void stopAllSound() {
        stopCurrentSound();
        stopSound(mpTheme);
    }

    /**
     * Wraps a caller listener that may be null, so the effect player always gets a non-null
     * completion listener.
     */
    static class SoundCompletionListener implements OnCompletionListener {
        private OnCompletionListener mCompletionListener;

        public SoundCompletionListener(OnCompletionListener listener) {
            mCompletionListener = listener;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mCompletionListener != null) {
                mCompletionListener.onCompletion(mp);
            }
        }
    }

}
