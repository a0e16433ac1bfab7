package com.drasanex.subtraction;

import android.content.Context;

/**
 * Plays one of the short sounds through a single SoundPoolPlayer shared by the whole app.
 */
public class AudioPlayer {

    private static SoundPoolPlayer soundPoolPlayer;

    public void play(Context context, int rawId) {
        if (soundPoolPlayer == null) {
            soundPoolPlayer = new SoundPoolPlayer(context.getApplicationContext());
        }
        soundPoolPlayer.playShortResource(rawId, 1f);
    }
}
