/*
 * Plays sound resources through one SoundPool of at most two streams on the notification stream,
 * shared through a lazily created singleton. soundIds maps resource IDs to pool sound IDs, and
 * streamIds maps sound IDs to their latest stream. The first playSound for a resource only starts
 * loading and records the loop flag; onLoadComplete plays it once loaded, and later calls play at
 * once. stopAll stops the latest stream of every known sound.
 */
package app.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

// use lazy instantiation
public class SoundPlayer implements SoundPool.OnLoadCompleteListener {
    public static SoundPlayer instance = null;
    public Context context;
    public SoundPool soundPool;
    public HashMap<Integer, Integer> soundIds;
    public HashMap<Integer, Integer> streamIds;
    /**
     * Loop flag per pool sound ID, kept from load() until onLoadComplete takes it.
     */
    private final HashMap<Integer, Boolean> pendingLoops = new HashMap<>();

    public SoundPlayer(Context context) {
        soundIds = new HashMap<>();
        streamIds = new HashMap<>();
        this.context = context.getApplicationContext();
        // At most two sounds play together; the last argument is the sample-rate converter
        // quality.
        soundPool = new SoundPool(2, AudioManager.STREAM_NOTIFICATION, 0);
        soundPool.setOnLoadCompleteListener(this);
    }

    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
        // Removed before the status check, so a failed load leaves no entry behind.
        Boolean loop = pendingLoops.remove(soundId);
        if (status != 0) {
            // Drops the resource mapping, so the next playSound for it loads again.
            soundIds.values().remove(soundId);
            return;
        }
        // A loop count of -1 repeats until stopped, and 0 plays once. A missing flag counts as no
        // loop.
        int streamId = this.soundPool.play(soundId, 1.0f, 1.0f, 0, (loop != null && loop) ? -1 : 0, 1.0f);
        // Replaces any earlier stream for this sound, so only the newest one is tracked for
        // stopAll.
        streamIds.put(soundId, streamId);
    }

    public void playSound(int resourceId, boolean loop) {
        if (soundIds.containsKey(resourceId)) {
            int soundId = soundIds.get(resourceId);
            // Plays the already-loaded sound directly; no load callback follows.
            int streamId = soundPool.play(soundIds.get(resourceId), 1.0f, 1.0f, 0, loop?-1:0, 1.0f);
            streamIds.put(soundId, streamId);
        } else {
            // first request only loads; onLoadComplete plays it
            int soundId = soundPool.load(context, resourceId, 1);
            pendingLoops.put(soundId, loop);
            soundIds.put(resourceId, soundId);
        }
    }

    public void play(int resourceId, boolean loop) {
        playSound(resourceId, loop);
    }

    public void stopAll() {
        // A sound still loading then plays once when loaded, not in a loop.
        pendingLoops.clear();
        if (soundIds.size() > 0) {
            // Iterates a snapshot of the sound IDs; a sound with no recorded stream is skipped.
            for (int id : new ArrayList<>(soundIds.values())) {
                Integer stream = streamIds.get(id);
                if (stream != null) {
                    soundPool.stop(stream);
                }
            }
        }
    }
}
