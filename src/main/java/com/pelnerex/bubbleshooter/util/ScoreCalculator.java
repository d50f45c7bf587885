/*
 * Scores a level as 400 for a win, plus 200 times balls per shot, plus 300 divided by seconds,
 * with each part truncated to int. A win with 30 balls, 15 shots and 2 seconds scores 950.
 */
package com.pelnerex.bubbleshooter.util;

public class ScoreCalculator {

	public static int calculateScore( boolean isWin, double ballsNumber, double fireNumber, double seconds ){
		int result = 0;
		if( isWin )
			result += 400;
		final double fireKoef = (ballsNumber / fireNumber); 
		final int fireMaxScore = 200;
		result += (int)( fireMaxScore * fireKoef );
		final double timeKoef = (1.0/seconds);
		final int timeMaxScore = 300;
		result += (int)( timeMaxScore * timeKoef );
		return result;
	}
}
