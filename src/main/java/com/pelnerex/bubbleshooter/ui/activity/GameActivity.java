/*
 * Runs one bubble-shooter level on GameView's thread, saves its outcome to the levels and packs
 * tables through the content provider, and moves play on to the next level or pack. onCreate picks
 * a level id from the intent or preferences, loads that row, and either starts the level or lets
 * the thread restore its saved board. When the thread reports the end of a level, onLevelComplete
 * moves to the UI thread, opens the result dialog, then saves a better score and unlocks the next
 * pack once enough stars are gathered. The dialog's answer arrives in onActivityResult, which
 * replays, finishes, or unlocks and starts the next level. mCurrentLevel is shared by all these
 * steps.
 */
package com.pelnerex.bubbleshooter.ui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnerex.bubbleshooter.R;
import com.pelnerex.bubbleshooter.database.BubbleShooterContentProvider;
import com.pelnerex.bubbleshooter.database.table.LevelsTable;
import com.pelnerex.bubbleshooter.database.table.PacksTable;
import com.pelnerex.bubbleshooter.game.BubbleShooterGame;
import com.pelnerex.bubbleshooter.game.GameView;
import com.pelnerex.bubbleshooter.game.LevelManager;
import com.pelnerex.bubbleshooter.model.Level;
import com.pelnerex.bubbleshooter.model.NotEnoughDialogType;
import com.pelnerex.bubbleshooter.model.Pack;
import com.pelnerex.bubbleshooter.model.ResultDialogResponseType;
import com.pelnerex.bubbleshooter.util.AppConfig;
import com.pelnerex.bubbleshooter.util.AppUtil;
import com.pelnerex.bubbleshooter.util.Logger;
import com.pelnerex.bubbleshooter.util.ScreenUtil;
import com.pelnerex.bubbleshooter.util.StarsCalculator;
import com.sibforce.revmodule.AdHandlerLayout;

import java.io.IOException;

public class GameActivity extends BaseActivity implements
		BubbleShooterGame.OnLevelCompleteListener,
		BubbleShooterGame.OnIncorrectGameListener {

	/**
	 * Id of the last started level. It is used when no level id extra is passed, and to load
	 * mCurrentLevel again when the activity is recreated.
	 */
	public static final String KEY_LAST_LEVEL_ID = "KEY_LAST_LEVEL_ID";
	private static final String EXTRA_LEVEL_ID = "EXTRA_LEVEL_ID";

	/**
	 * Launches the game for a level row id, which onCreate reads back under EXTRA_LEVEL_ID.
	 */
	public static void start(Context ctx, long levelId) {
		Intent intent = new Intent(ctx, GameActivity.class);
		intent.putExtra(EXTRA_LEVEL_ID, levelId);
		ctx.startActivity(intent);
	}

	/**
	 * Owns the game thread that every save, restore, pause, replay and level load goes through;
	 * set to null in onDestroy.
	 */
	private GameView mGameView;

	/**
	 * Responsible for load game levels
	 */
	private LevelManager mLevelManager;

	/**
	 * current level of pack.
	 */
	private Level mCurrentLevel;

	/**
	 * memory for save state for game thread and next level starting
	 */
	private Bundle mGameState;

	/**
	 * Created with the activity, so its Looper is the UI thread's. Posts from game-thread
	 * callbacks therefore run on the UI thread, and the delayed banner post is scheduled here too.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * True between onResume and onPause; the delayed banner post checks it, so no banner is added
	 * once the activity has left the foreground.
	 */
	private boolean active;
	/**
	 * Banner view built by the delayed post and destroyed on each pause; stays null until the
	 * first post runs.
	 */
	private AdHandlerLayout adLayout;
	/**
	 * Banner container, looked up again on each resume; also the token that tags the delayed post.
	 */
	private LinearLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game);

		ScreenUtil.init(getWindowManager());

		mGameView = (GameView) findViewById(R.id.game);
		// The activity serves as both the level-complete listener and the incorrect-game listener.
		mGameView.initGameView(null, this, this);
		mLevelManager = new LevelManager(this);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// -1 means no extra was passed. That and a recreation (after Next, the extra is no longer
		// the level played) fall back to the last played level, or to level 1 if none is stored.
		long levelId = getIntent().getLongExtra(EXTRA_LEVEL_ID, -1);
		if (levelId == -1 || savedInstanceState != null) {
			levelId = pref.getLong(KEY_LAST_LEVEL_ID, 1);
		}

		// Reads the single level row by _id. An unknown id throws, so mCurrentLevel is never left
		// unset after onCreate.
		Cursor cursor = getContentResolver().query(
				BubbleShooterContentProvider.CONTENT_URI_LEVELS,
				LevelsTable.PROJECTION, "_id = ?",
				new String[] { String.valueOf(levelId) }, null);

		if (cursor.moveToFirst()) {
			Level level = Level.buildFromCursor(cursor);
			// On recreation the game thread restores its own board, so the level stored under
			// KEY_LAST_LEVEL_ID is only loaded into mCurrentLevel, not started again.
			if (savedInstanceState != null) {
				mGameView.getThread().restoreState(savedInstanceState);
				mCurrentLevel = level;
			} else {
				startLevel(level);
			}
		} else {
			throw new IllegalArgumentException("Invalid level id");
		}
		cursor.close();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mGameView.getThread().pause();
		// The banner is torn down on every pause and rebuilt on resume. The pending banner post is
		// removed, so a quick pause and resume adds one banner, not two.
		layout.removeAllViews();
		mHandler.removeCallbacksAndMessages(layout);
		active = false;

		if (adLayout != null)
			adLayout.destroy();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (mGameState != null) {
			// mGameState is the bundle from the last onSaveInstanceState. onRestart follows a stop
			// without recreation; if the thread rejects the bundle the activity closes, otherwise
			// the view redraws.
			if (!mGameView.getThread().restoreState(mGameState)) {
				finish();
			} else {
				mGameView.invalidate();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		layout = (LinearLayout) findViewById(R.id.ads_container);
		active = true;

		if (AppConfig.isRemoveAds()) {
			layout.setVisibility(View.GONE);
		} else {
			// The banner is added 5000 ms after resume, and only if the activity is still in the
			// foreground by then. The layout tags the post, so onPause can remove it.
			mHandler.postAtTime(new Runnable() {
				@Override
				public void run() {
					// Check if we are in the current activity before we add the
					// banner.
					if (active) {
						String advModuleId = getString(R.string.advModuleId);
						adLayout = new AdHandlerLayout(layout, advModuleId,
								"00000000", "000000");
						layout.addView(adLayout);
					}
				}
			}, layout, SystemClock.uptimeMillis() + 5000);
		}

	}

	@Override
	protected void onDestroy() {
		Logger.d(getClass(), "onDestroy GameActivity");
		super.onDestroy();

		if (mGameView != null) {
			mGameView.cleanUp();
		}
		mGameView = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.d(getClass(), "onsaveinstance state GameActivity");
		mGameView.getThread().saveState(outState);
		// Keeps a reference so onRestart can restore the thread after a stop.
		mGameState = outState;
		super.onSaveInstanceState(outState);
	}

	/**
	 * Makes the level current and saves its id with a synchronous commit, so a recreation reloads
	 * the same level. It then shows the name, best score and stars in the title and hands the
	 * level data to the game thread. An IOException while reading the level data is only logged,
	 * and no level is handed over.
	 */
	private void startLevel(Level level) {
		mCurrentLevel = level;
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		pref.edit().putLong(KEY_LAST_LEVEL_ID, level.id).commit();

		Logger.d(getClass(), "startLevel: " + mCurrentLevel.id);
		setTitle("Bubble Shooter | " + mCurrentLevel.name + " | Score: "
				+ mCurrentLevel.score + " | Stars: " + mCurrentLevel.stars);
		try {
			mGameView
					.getThread()
					.nextLevel(mLevelManager.getLevelData(mCurrentLevel),
							mCurrentLevel.id, this);
		} catch (IOException e) {
			Logger.e(getClass(), e);
		}
	}

	/**
	 * Only a win that beats the stored best updates mCurrentLevel and the database row. Example:
	 * best 1200, win with 1500: both become 1500 with calcStars(1500); a loss, or a win with 1100,
	 * leaves them as they are. After that, win or lose, the pack's star sum is recomputed, and
	 * pack packId + 1 is unlocked once that sum reaches STARS_TO_UNLOCK.
	 */
	public void levelComplete(int score, boolean isWin) {
		long currentLevelId = mCurrentLevel.id;
		ContentResolver contentResolver = getContentResolver();

		if (isWin && mCurrentLevel.score < score) {
			mCurrentLevel.score = score;
			mCurrentLevel.stars = StarsCalculator.calcStars(score);

			// Update the level.
			Cursor c = contentResolver.query(
					BubbleShooterContentProvider.CONTENT_URI_LEVELS,
					LevelsTable.PROJECTION, "_id = ?",
					new String[] { String.valueOf(currentLevelId) }, null);
			if (c.moveToFirst()) {
				Level level = Level.buildFromCursor(c);
				level.score = score;
				level.stars = StarsCalculator.calcStars(score);
				int rows = contentResolver.update(
						BubbleShooterContentProvider.CONTENT_URI_LEVELS,
						level.getContentValues(), "_id = ?",
						new String[] { String.valueOf(level.id) });
				// Check if ok update the database.
				if (rows != 1)
					throw new IllegalStateException("Update rown number != 1");
			}
			c.close();
		}

		SparseIntArray starsMap = StarsCalculator
				.calculateStars(this);
		// The map is keyed by pack id as an int. A pack missing from the map reads as 0, so its
		// next pack stays locked.
		int currentPackStars = starsMap.get((int) mCurrentLevel.packId);
		if (currentPackStars >= StarsCalculator.STARS_TO_UNLOCK) {
			// Unlock next pack.
			AppUtil.unlockPack(contentResolver, mCurrentLevel.packId + 1);
		}
	}

	@Override
	public void onLevelComplete(final int score, String levelDump,
			final boolean isWin) {
		// Called from the game thread, so the work is posted to the UI thread. The dialog receives
		// mCurrentLevel.score before levelComplete raises it, so it gets the previous best and
		// works out the new total itself.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				startResultDialogActivity(score,
						(int) mCurrentLevel.score,
						getTotalPackScore(),
						(int) mCurrentLevel.id,
						mCurrentLevel.packId, isWin);
				levelComplete(score, isWin);
			}
		});
	}

	/**
	 * The menu key logs the id, name, score and stars of level rows 1, 2 and 3 under the tag TEST
	 * and consumes the key; every other key gets default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_MENU:

			ContentResolver cr = getContentResolver();
			Cursor cur;
			Level level;

			cur = cr.query(BubbleShooterContentProvider.CONTENT_URI_LEVELS,
					LevelsTable.PROJECTION, "_id = ?",
					new String[] { String.valueOf(1) }, null);
			if (cur.moveToFirst()) {
				level = Level.buildFromCursor(cur);
				String info = "ID:" + level.id;
				info += " NAME:" + level.name;
				info += " SCORE:" + level.score;
				info += " STARS:" + level.stars;

				Log.d("TEST", "info: " + info);
			}
			cur.close();

			cur = cr.query(BubbleShooterContentProvider.CONTENT_URI_LEVELS,
					LevelsTable.PROJECTION, "_id = ?",
					new String[] { String.valueOf(2) }, null);
			if (cur.moveToFirst()) {
				level = Level.buildFromCursor(cur);
				String info = "ID:" + level.id;
				info += " NAME:" + level.name;
				info += " SCORE:" + level.score;
				info += " STARS:" + level.stars;

				Log.d("TEST", "info: " + info);
			}
			cur.close();

			cur = cr.query(BubbleShooterContentProvider.CONTENT_URI_LEVELS,
					LevelsTable.PROJECTION, "_id = ?",
					new String[] { String.valueOf(3) }, null);
			if (cur.moveToFirst()) {
				level = Level.buildFromCursor(cur);
				String info = "ID:" + level.id;
				info += " NAME:" + level.name;
				info += " SCORE:" + level.score;
				info += " STARS:" + level.stars;

				Log.d("TEST", "info: " + info);
			}
			cur.close();

			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;

		}
		return handled;
	}

	/**
	 * Takes the next level to be id currentLevelId + 1 and the next pack to be packId + 1. The
	 * next row is marked unlocked and saved. In the same pack it is started only if startNextLevel
	 * is true. In another pack, startNextLevel is not consulted: an unlocked pack opens its level
	 * chooser, a locked one opens the end-of-pack dialog, the activity finishes either way, and
	 * the pack row is written back as read. A missing pack or level only shows a toast.
	 */
	private void unlockNextLevel(long currentLevelId,
			ContentResolver contentResolver, boolean startNextLevel) {

		Cursor c = contentResolver.query(
				BubbleShooterContentProvider.CONTENT_URI_LEVELS,
				LevelsTable.PROJECTION, "_id = ?",
				new String[] { String.valueOf(currentLevelId + 1) }, null);

		if (c.moveToFirst()) {
			// Unlock the next level.
			Level nextLevel = Level.buildFromCursor(c);
			nextLevel.unlocked = true;

			int rows = contentResolver.update(
					BubbleShooterContentProvider.CONTENT_URI_LEVELS,
					nextLevel.getContentValues(), "_id = ?",
					new String[] { String.valueOf(nextLevel.id) });
			// Check if ok update the database.
			if (rows != 1)
				throw new IllegalStateException("Update rown number != 1");

			if (nextLevel.packId == mCurrentLevel.packId) {
				if (startNextLevel) {
					startLevel(nextLevel);
				}
			} else { // Next level is in next pack level.
				Cursor cursor = contentResolver.query(
						BubbleShooterContentProvider.CONTENT_URI_PACKS,
						PacksTable.PROJECTION, "_id = ?",
						new String[] { String.valueOf(mCurrentLevel.packId + 1) }, null);

				if (cursor.moveToFirst()) {

					Pack pack = Pack.buildFromCursor(cursor);
					if (pack.unlocked) {
						// Start next pack directly if it is unlocked.
						ChooseLevelActivity.start(this, pack.id);
						finish();
					} else {

						// Next pack is locked: show the not-enough dialog.
						finish();
						Intent intentNotEnoughDialog = new Intent(this,
								NotEnoughDialogActivity.class);
						intentNotEnoughDialog.putExtra(
								"NOT_ENOUGH_DIALOG_TYPE",
								NotEnoughDialogType.END_PACK);
						intentNotEnoughDialog.putExtra(
								"NOT_ENOUGH_DIALOG_PACK_NUMBER",
								mCurrentLevel.packId);
						intentNotEnoughDialog.putExtra(
								"NOT_ENOUGH_DIALOG_LEVEL_NUMBER",
								mCurrentLevel.id);
						startActivity(intentNotEnoughDialog);
					}

					rows = contentResolver.update(
							BubbleShooterContentProvider.CONTENT_URI_PACKS,
							pack.getContentValues(), "_id = ?",
							new String[] { String.valueOf(pack.id) });
					// Check if ok update the database.
					if (rows != 1)
						throw new IllegalStateException(
								"Update rown number != 1");
				} else {
					// There is no pack to start.
					Logger.d(getClass(), "Packs finished.");
					Toast.makeText(this, "Packs finished.", Toast.LENGTH_LONG)
							.show();
				}
				cursor.close();
			}
		} else {
			Logger.d(getClass(), "Levels finished.");
			Toast.makeText(this, "Levels finished.", Toast.LENGTH_LONG).show();
		}
		c.close();
	}

	/**
	 * Packs the scores into the RESULT_ extras that GameResultDialogActivity reads; its answer
	 * comes back in onActivityResult under REQUEST_RESULT_DIALOG.
	 */
	private void startResultDialogActivity(int levelScore,
			int bestLevelScore, int totalScore, int currentLevel, long currentPack,
			boolean isWin) {
		Intent result = new Intent(this, GameResultDialogActivity.class);
		result.putExtra(RESULT_LEVEL_SCORE, levelScore);
		result.putExtra(RESULT_BEST_LEVEL_SCORE, bestLevelScore);
		result.putExtra(RESULT_TOTAL_SCORE, totalScore);
		result.putExtra(RESULT_CURRENT_LEVEL, currentLevel);
		result.putExtra(RESULT_CURRENT_PACK, currentPack);
		result.putExtra(RESULT_IS_WIN, isWin);
		startActivityForResult(result, REQUEST_RESULT_DIALOG);
	}

	/**
	 * Sums the stored best score of every level in the current pack, giving 0 for a pack with no
	 * rows. The sum includes the current level's old best, which the dialog replaces when the new
	 * score is higher.
	 */
	private int getTotalPackScore() {

		Cursor cursor = getContentResolver().query(
				BubbleShooterContentProvider.CONTENT_URI_LEVELS,
				LevelsTable.PROJECTION, "_pack_id = ?",
				new String[] { String.valueOf(mCurrentLevel.packId) }, null);
		int totalScore = 0;
		if (cursor.moveToFirst()) {
			do {
				Level level = Level.buildFromCursor(cursor);
				totalScore += level.score;
			} while (cursor.moveToNext());
		}
		cursor.close();

		return totalScore;
	}

	/**
	 * BACK unlocks the next level without starting it, only after a win, then finishes; NEXT
	 * unlocks and starts it; REPLAY restarts the board. A result code other than RESULT_OK leaves
	 * the game as it is. Any exception, for example from null data, closes the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(getClass(), "onactivity result GameActivity");
		try {
			super.onActivityResult(requestCode, resultCode, data);

			switch (requestCode) {
			case REQUEST_RESULT_DIALOG:
				if (resultCode == RESULT_OK) {
					ResultDialogResponseType resultType = (ResultDialogResponseType) data
							.getSerializableExtra(RESULT_DIALOG_RESPONSE_TYPE);
					if (resultType == ResultDialogResponseType.BACK) {
						if (data.getBooleanExtra(RESULT_IS_WIN, false))
							unlockNextLevel(false);

						finish();

					} else if (resultType == ResultDialogResponseType.NEXT) {
						unlockNextLevel(true);
					} else if (resultType == ResultDialogResponseType.REPLAY) {
						mGameView.getThread().replayGame();
					}
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			finish();
		}

	}

	/**
	 * Unlock the level after the current one.<br/>
	 * Optionally start it.
	 * 
	 * @param isStartNextLevel
	 *            Start the level. If true, then start the level.
	 */
	private void unlockNextLevel(boolean isStartNextLevel) {
		// Used by onActivityResult, where mCurrentLevel may not be set yet if the activity was
		// recreated while the dialog was open.
		long currentLevelId;
		// Should mCurrentLevel be null, the id comes from preferences. A missing id (-1) closes
		// the activity.
		if (mCurrentLevel == null) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			currentLevelId = pref.getLong(KEY_LAST_LEVEL_ID, -1);
		} else {
			currentLevelId = mCurrentLevel.id;
		}

		if (currentLevelId != -1) {

			ContentResolver contentResolver = getContentResolver();
			unlockNextLevel(currentLevelId, contentResolver, isStartNextLevel);

		} else {
			finish();
		}
	}

	/**
	 * The game thread reports a state it cannot play, so the activity closes.
	 */
	@Override
	public void onIncorectGameState() {
		finish();
	}

	/**
	 * Sign-in results are ignored on this screen.
	 */
	@Override
	public void onSignInFailed() {

	}

	@Override
	public void onSignInSucceeded() {

	}

}
