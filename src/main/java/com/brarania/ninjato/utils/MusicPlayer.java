/*
 * A process-wide instance set up by Init, after which Fetch returns it. Music is one MediaPlayer
 * that Play and Pause start and pause. Sound effects go through a SoundPool, loaded on first use
 * and cached by resource id. Release frees both players, and any later call reaches released
 * objects.
 */
package com.brarania.ninjato.utils;

import java.util.HashMap;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.brarania.ninjato.R;

/**
 * The looping music track and the sound effects, each with its own mute.
 */
public class MusicPlayer {
	private static MusicPlayer instance;

	private Context context;
	private MediaPlayer music;
	private SoundPool sounds;
	private HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	private boolean muted = false;
	private boolean mutedSound = false;

	public static void Init(Context context) {
		instance = new MusicPlayer();
		instance.context = context;
		instance.music = MediaPlayer.create(context, R.raw.music);
		instance.music.setLooping(true);
		instance.sounds = new SoundPool.Builder().setMaxStreams(8)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME).build())
				.build();
	}

	public static MusicPlayer Fetch() {
		return instance;
	}

	public void Play() {
		if (!muted)
			music.start();
	}

	public void Pause() {
		if (music.isPlaying())
			music.pause();
	}

	public void SetMute(boolean mute) {
		muted = mute;
		// Unmuting starts the music straight away, whether or not it was playing before the mute.
		if (mute)
			Pause();
		else
			Play();
	}

	public void SetMuteSound(boolean mute) {
		mutedSound = mute;
	}

	public int LoadSound(int rawId) {
		Integer id = soundIds.get(rawId);
		if (id == null) {
			// SoundPool loads in the background, so the first play of a new sound can come before
			// it is ready and stay silent.
			id = sounds.load(context, rawId, 1);
			soundIds.put(rawId, id);
		}
		return id;
	}

	public void PlaySound(int rawId) {
		if (!mutedSound)
			sounds.play(LoadSound(rawId), 1, 1, 0, 0, 1);
	}

	public void Release() {
		music.release();
		sounds.release();
	}
}
