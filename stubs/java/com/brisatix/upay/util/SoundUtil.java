// Stand-in for the upay payment SDK's SoundUtil: plays a short result sound from res/raw.
package com.brisatix.upay.util;

import android.content.Context;
import android.media.SoundPool;

public class SoundUtil {

    /** Plays the raw sound once it is loaded; 0 plays nothing. */
    public static void playSound(Context context, int rawResId) {
        if (rawResId == 0) {
            return;
        }
        SoundPool pool = new SoundPool.Builder().setMaxStreams(1).build();
        pool.setOnLoadCompleteListener((p, soundId, status) -> {
            if (status == 0) {
                p.play(soundId, 1f, 1f, 1, 0, 1f);
            }
        });
        pool.load(context, rawResId, 1);
    }
}
