/*
 * Plays short game sounds through one lazily built SoundPool that the four play methods share. A
 * sound's first request loads it and records its pool id. Because the pool cannot play a sound
 * that is still loading, that request waits in mPendingSoundIds until the load-complete listener
 * plays it. play, release and the listener all lock this same instance because they share the
 * pool, the id map and the pending set.
 */
package com.lz.localgamecmydr.utils.LitteGameUtils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.lz.localgamecmydr.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The game sounds. Each sound loads on its first play; release frees them all, and the next play
 * builds a new pool.
 */
public class SoundPoolUtil {

    private static SoundPoolUtil mInstance;
    private SoundPool mSoundPool;
    // resource id -> sound id in mSoundPool
    private final Map<Integer, Integer> mSoundIds = new HashMap<>();
    // sounds asked for before they finished loading
    private final Set<Integer> mPendingSoundIds = new HashSet<>();

    public static synchronized SoundPoolUtil getInstance() {
        if (mInstance == null) {
            mInstance = new SoundPoolUtil();
        }
        return mInstance;
    }

    public void playSelGrid(Context context) {
        play(context, R.raw.sel_grid);
    }

    public void playFillChar(Context context) {
        play(context, R.raw.fill_char);
    }

    public void playFillOk(Context context) {
        play(context, R.raw.fill_ok);
    }

    public void playFillError(Context context) {
        play(context, R.raw.fill_error);
    }

    private synchronized void play(Context context, int resId) {
        if (mSoundPool == null) {
            // At most four sounds play at once, tagged with game audio attributes.
            mSoundPool = new SoundPool.Builder().setMaxStreams(4)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                    .build();
            mSoundPool.setOnLoadCompleteListener((soundPool, soundId, status) -> {
                synchronized (SoundPoolUtil.this) {
                    // Status 0 means the load succeeded. remove returns false for a sound that was
                    // not waiting, for example one cleared by release, so that sound is not
                    // played.
                    if (status == 0 && mPendingSoundIds.remove(soundId)) {
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                }
            });
        }
        Integer soundId = mSoundIds.get(resId);
        if (soundId == null) {
            // The sound loads with the application context and priority 1.
            soundId = mSoundPool.load(context.getApplicationContext(), resId, 1);
            mSoundIds.put(resId, soundId);
        }
        // 0: not loaded yet, so it plays once loading completes
        if (mSoundPool.play(soundId, 1, 1, 1, 0, 1) == 0) {
            mPendingSoundIds.add(soundId);
        }
    }

    public synchronized void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        // Sound ids are only valid in the pool that issued them, so the map is cleared with the
        // pool; otherwise a new pool would be given old ids.
        mSoundIds.clear();
        mPendingSoundIds.clear();
    }
}
