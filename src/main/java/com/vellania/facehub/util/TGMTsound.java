/*
 * Plays short tones on the music stream. Each call creates its own ToneGenerator and schedules its
 * release on the main thread once the tone's duration has passed.
 */
package com.vellania.facehub.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

public class TGMTsound {
    static void PlaySound() {
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
        // Released once the tone is over, so repeated calls do not use up the audio tracks.
        new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 150);
    }
    //===========================
    public static void PlaySound (int tone)
    {
        AudioManager audioManager = (AudioManager)CCommon.currentContext.getSystemService(Context.AUDIO_SERVICE);
        // The music stream is raised to its maximum volume before the tone plays, and it is left
        // there afterwards.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 500);
        try {
            // tone is a ToneGenerator tone constant. It plays for 1000 ms, and release is
            // scheduled after the same delay.
            toneGenerator.startTone(tone, 1000);
        } catch (Exception e) {
        }
        new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 1000);
    }
}
