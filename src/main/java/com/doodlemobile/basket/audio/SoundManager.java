/*
 * Plays background music through one MediaPlayer and short effects through a SoundPool looked up
 * by resource id. Whether music plays depends on two flags, musicOn and paused. setMusicOn,
 * onPause and onResume each change a flag and then call checkMusic, which starts or pauses the
 * player to match. An effect must be registered with loadSound before playSound can find it.
 */
package com.doodlemobile.basket.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

public class SoundManager {

	private MediaPlayer bgm;
	private boolean musicOn = true;
	private boolean paused = false;
	private boolean soundOn = true;
	private SoundPool soundpool;
	public static final int MAX_SOUND_COUNT = 64;

	/**
	 * Parallel arrays: slot i holds the pool's sample id for the resource id stored at
	 * soundresids[i], and only the first soundcount slots are in use.
	 */
	private int[] sounds;
	private int[] soundresids;
	private int soundcount;
	private float bgmVolume;

	public boolean isSoundOn() {
		return soundOn;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public boolean isMusicOn() {
		return musicOn;
	}

	public SoundManager() {
		this.soundcount = 0;

		this.soundOn = true;
		this.musicOn = true;
		this.paused = false;

		this.sounds = new int[MAX_SOUND_COUNT];
		this.soundresids = new int[MAX_SOUND_COUNT];

		this.bgmVolume = 1f;

		this.soundpool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}
	
	public void setMusicVolume(float volume) {
		this.bgmVolume = volume;
		if (bgm != null) {
			bgm.setVolume(volume, volume);
		}
	}
	
	

	public void setMusicOn(boolean musicOn) {
		this.musicOn = musicOn;
		checkMusic();
	}

	private void checkMusic() {
		if (bgm == null) {
			return;
		}

		boolean playing;

		if (musicOn && !paused) {
			playing = true;
		} else {
			playing = false;
		}

		Log.d("Basket", "1");
		// The player is started or paused only when its state differs from the wanted one, so
		// repeated calls change nothing.
		if (playing && !bgm.isPlaying()) {
			Log.d("Basket", "2");
			bgm.start();
		} else if (!playing && bgm.isPlaying()) {
			Log.d("Basket", "3");
			bgm.pause();
		}
	}

	public void onPause() {
		paused = true;
		checkMusic();

	}

	public void onResume() {
		paused = false;
		checkMusic();
	}

	public void setBgMusic(Context context, int resId, boolean looping) {
		// The old player is stopped and released before a new one is created, so only one player
		// holds resources.
		if (bgm != null) {
			if (bgm.isPlaying()) {
				bgm.stop();
			}
			bgm.release();
			bgm = null;
		}

		MediaPlayer mp = MediaPlayer.create(context, resId);
		setBgMusic(mp, looping);
	}

	private void setBgMusic(MediaPlayer mp, boolean looping) {
		boolean playing;

		if (musicOn && !paused) {
			playing = true;
		} else {
			playing = false;
		}

		this.bgm = mp;
		// MediaPlayer.create returns null on failure; bgm is then null and checkMusic does
		// nothing.
		if (mp == null) {
			return;
		}

		mp.setLooping(looping);
		// bgmVolume is applied here so a volume set earlier still holds for the new track.
		mp.setVolume(bgmVolume, bgmVolume);
		if (playing && !mp.isPlaying()) {
			mp.start();
		}
	}
	
	public boolean isBgMusicPlaying() {
		if (bgm == null) {
			return false;
		}
		return bgm.isPlaying();
	}

	public void loadSound(Context context, int resId) {
		sounds[this.soundcount] = soundpool.load(context, resId, 1);
		soundresids[this.soundcount] = resId;
		this.soundcount++;
	}

	public void playSound(int resId) {
		playSound(resId, 1, 1, 1);
	}

	public void playSound(int resId, float volume) {
		playSound(resId, volume, volume, 1);
	}

	public void playSound(int resId, float leftVolume, float rightVolume) {
		playSound(resId, leftVolume, rightVolume, 1);
	}

	public void playSound(int resId, float leftVolume, float rightVolume,
			float playbackRate) {
		int index;

		// Linear search; with a resource id loaded twice, the first slot wins.
		for (index = 0; index < soundcount; index++) {
			if (soundresids[index] == resId) {
				break;
			}
		}

		if (index >= soundcount) {
			return;
		}

		if (!this.soundOn || paused) {
			return;
		}

		// Priority 1 and loop count 0, so the sample plays once.
		soundpool.play(sounds[index], leftVolume, rightVolume, 1, 0,
				playbackRate);
	}

}
