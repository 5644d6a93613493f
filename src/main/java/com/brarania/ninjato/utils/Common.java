/*
 * Formats scores so tables and results line up: padScore("42", '0') gives "000042".
 */
package com.brarania.ninjato.utils;

public class Common {
	public static final int SCORE_WIDTH = 6;

	/**
	 * Pads the score on the left to SCORE_WIDTH characters; a longer score stays whole.
	 */
	public static String padScore(String score, char pad) {
		StringBuilder padded = new StringBuilder();
		for (int i = score.length(); i < SCORE_WIDTH; i++)
			padded.append(pad);
		return padded.append(score).toString();
	}
}
