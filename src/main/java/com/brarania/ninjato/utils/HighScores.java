/*
 * A process-wide instance built by Init, which must run before Get returns anything but null. Init
 * reads highscore_name0, highscore_score0 and so on until the first missing index. Add inserts in
 * order, trims to PLACES and writes every entry back. The list stays in descending order, so the
 * last entry is the lowest.
 */
package com.brarania.ninjato.utils;

import java.util.ArrayList;
import java.util.List;

import android.content.SharedPreferences;

/**
 * The high-score table, best first, kept in the preferences.
 */
public class HighScores {
	public static final int PLACES = 10;

	private static HighScores instance;
	private SharedPreferences preferences;
	private List<Entry> entries = new ArrayList<Entry>();

	public static class Entry {
		public final String name;
		public final int score;

		Entry(String name, int score) {
			this.name = name;
			this.score = score;
		}
	}

	public static void Init(SharedPreferences preferences) {
		instance = new HighScores();
		instance.preferences = preferences;
		for (int i = 0; preferences.contains("highscore_name" + i); i++)
			instance.entries.add(new Entry(preferences.getString("highscore_name" + i, ""),
					preferences.getInt("highscore_score" + i, 0)));
	}

	public static HighScores Get() {
		return instance;
	}

	/**
	 * True when the score earns a place: a place is free, or it beats the lowest.
	 */
	public boolean isHighScore(int score) {
		return entries.size() < PLACES || score > entries.get(entries.size() - 1).score;
	}

	public void Add(String name, int score) {
		int place = 0;
		// Stops at the first lower score, so a tie goes after the equal entries: adding 50 to 80,
		// 50, 20 puts it at index 2.
		while (place < entries.size() && entries.get(place).score >= score)
			place++;
		entries.add(place, new Entry(name, score));
		if (entries.size() > PLACES)
			entries.remove(PLACES);

		SharedPreferences.Editor editor = preferences.edit();
		for (int i = 0; i < entries.size(); i++) {
			editor.putString("highscore_name" + i, entries.get(i).name);
			editor.putInt("highscore_score" + i, entries.get(i).score);
		}
		editor.commit();
	}

	public List<Entry> GetEntries() {
		// The live list, not a copy, so callers see later additions.
		return entries;
	}
}
