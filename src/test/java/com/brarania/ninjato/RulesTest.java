/*
 * Checks two rules that need no game running: how HighScores decides whether a score earns a place
 * and keeps its table ordered and bounded, and how Common.padScore pads a short score to six
 * characters while leaving a longer one whole.
 */
package com.brarania.ninjato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brarania.ninjato.utils.Common;
import com.brarania.ninjato.utils.HighScores;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void aScoreEarnsAPlaceWhileOneIsFreeOrWhenItBeatsTheLowest() {
		// Init must come before Get, which returns the shared table.
		HighScores.Init(RuntimeEnvironment.getApplication().getSharedPreferences("scores", Context.MODE_PRIVATE));
		HighScores scores = HighScores.Get();
		// While places are free even 0 qualifies.
		assertTrue(scores.isHighScore(0));
		for (int i = 1; i <= HighScores.PLACES; i++)
			scores.Add("P" + i, i * 10);
		// The table is full with 10 to 100: a tie with the lowest, 10, earns nothing, while 11
		// beats it.
		assertFalse(scores.isHighScore(10));
		assertTrue(scores.isHighScore(11));

		// 55 goes sixth, below 100, 90, 80, 70 and 60, and the lowest, 10, drops off, leaving 20
		// last.
		scores.Add("TOP", 55);
		assertEquals(HighScores.PLACES, scores.GetEntries().size());
		assertEquals("P10", scores.GetEntries().get(0).name);
		assertEquals("TOP", scores.GetEntries().get(5).name);
		assertEquals(20, scores.GetEntries().get(HighScores.PLACES - 1).score);
	}

	@Test
	public void padScorePadsAShortScoreAndLeavesALongOneWhole() {
		assertEquals("000123", Common.padScore("123", '0'));
		assertEquals("1234567", Common.padScore("1234567", '0'));
	}
}
