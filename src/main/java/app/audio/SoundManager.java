package app.audio;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Hashtable;

import yc.ahdxc.appydmm.JLZGAPP;

/**
 * Plays the short sounds and the looping music from raw resources, while sound is enabled.
 */
public final class SoundManager {
	public static final SoundManager player = new SoundManager();
	public static boolean enabled = true;
	public static int music = Sounds.music;

	private SoundPool pool;
	private final Hashtable loaded = new Hashtable();
	private int musicStream = 0;

	private int load(int id) {
		if (pool == null)
			pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		Integer sound = (Integer) loaded.get(id);
		if (sound == null) {
			sound = pool.load(JLZGAPP.instance, id, 1);
			loaded.put(id, sound);
		}
		return sound;
	}

	public void play(int id) {
		if (enabled) {
			int sound = load(id);
			pool.play(sound, 1f, 1f, 1, 0, 1f);
		}
	}

	public static void playMusic(int id) {
		stopMusic();
		if (enabled) {
			int sound = player.load(id);
			player.musicStream = player.pool.play(sound, 1f, 1f, 2, -1, 1f);
		}
	}

	public static void stopMusic() {
		if (player.musicStream != 0) {
			player.pool.stop(player.musicStream);
			player.musicStream = 0;
		}
	}

	/** Stops the music and frees the sounds; the next play loads them again. */
	public static void reset() {
		stopMusic();
		if (player.pool != null)
			player.pool.release();
		player.pool = null;
		player.loaded.clear();
	}
}
