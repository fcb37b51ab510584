/*
 * Keeps one process-wide SoundPool of up to four streams on the system stream, a map from theme
 * resource ids to pool sound ids, and the id of every stream started. Calls go init, then
 * loadSound per id, then playSound and stopSounds; init drops the old pool and empties both
 * collections. A sound from another package is loaded through a context built for that package.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the theme's short sounds through one SoundPool. init must be given a Context first.
 */
public final class SoundPlayer {
	private static Context context;
	private static SoundPool soundPool;
	/** Resource id to SoundPool sound id. */
	private static final SparseIntArray sounds = new SparseIntArray();
	private static final List<Integer> streams = new ArrayList<Integer>();

	private SoundPlayer() {
	}

	public static void init(Context appContext) {
		if (soundPool != null) {
			soundPool.release();
		}
		context = appContext;
		soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
		sounds.clear();
		streams.clear();
	}

	/**
	 * Loads the sound with this resource id from the theme package, once.
	 */
	public static void loadSound(String packageName, int id) {
		// A repeated load of an id is skipped, so the map never holds a second pool sound for it.
		if (sounds.indexOfKey(id) >= 0) {
			return;
		}
		Context owner = context;
		try {
			// A package other than the app's needs its own package context, so that the raw id
			// resolves in that package's resources.
			if (!context.getPackageName().equals(packageName)) {
				owner = context.createPackageContext(packageName, 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed loads nothing, and later playSound calls for the id
			// do nothing.
			return;
		}
		sounds.put(id, soundPool.load(owner, id, 1));
	}

	public static void playSound(int id, boolean loop) {
		// SparseIntArray.get gives 0 for a missing key, so 0 here means the id was never loaded.
		int sound = sounds.get(id);
		if (sound != 0) {
			// A loop count of -1 repeats until stopped; each stream id is kept so stopSounds can
			// end the looping ones.
			streams.add(soundPool.play(sound, 1f, 1f, 1, loop ? -1 : 0, 1f));
		}
	}

	public static void stopSounds() {
		for (int stream : streams) {
			soundPool.stop(stream);
		}
		streams.clear();
	}
}
