/*
 * Preloads nine raw sound resources into one SoundPool and plays them by resource id, with the map
 * tying each R.raw id to the sound id that load returned. release must come last, since it drops
 * the pool.
 */
package com.drasanex.subtraction;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolPlayer {
        // members
        private SoundPool mShortPlayer= null;
        private HashMap mSounds = new HashMap();

        public SoundPoolPlayer(Context pContext)
        {
            // setup Soundpool
            this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC ,0);



            mSounds.put(R.raw.error, this.mShortPlayer.load(pContext, R.raw.error, 99));
            mSounds.put(R.raw.yeah, this.mShortPlayer.load(pContext, R.raw.yeah, 99));
            mSounds.put(R.raw.bravo, this.mShortPlayer.load(pContext, R.raw.bravo, 99));
            mSounds.put(R.raw.yes, this.mShortPlayer.load(pContext, R.raw.yes, 99));
            mSounds.put(R.raw.ohno, this.mShortPlayer.load(pContext, R.raw.ohno, 99));
            mSounds.put(R.raw.applause, this.mShortPlayer.load(pContext, R.raw.applause, 99));
            mSounds.put(R.raw.win, this.mShortPlayer.load(pContext, R.raw.win, 99));
            mSounds.put(R.raw.loose, this.mShortPlayer.load(pContext, R.raw.loose, 99));
            mSounds.put(R.raw.page, this.mShortPlayer.load(pContext, R.raw.page, 99));

        }

        public void playShortResource(int piResource, float volumen)
        {
            // A resource not loaded in the constructor gets null here, and unboxing it throws
            // NullPointerException.
            int iSoundId = (Integer) mSounds.get(piResource);
            // Same volume on left and right, priority 1, no loop (0) and normal rate (1f).
            this.mShortPlayer.play(iSoundId, volumen, volumen, 1, 0, 1f);
        }

        public void release()
        {
            // Cleanup
            this.mShortPlayer.release();
            // With the pool nulled, any later playShortResource call throws NullPointerException.
            this.mShortPlayer = null;
        }
}
