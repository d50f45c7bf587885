/*
 * Shows a finished level's result as a transparent dialog-style screen and reports the player's
 * choice back to the caller through setResult. onCreate reads the score extras, folds a new best
 * score into the pack total, and shows stars for a win or hides Next for a loss. Back, Next and
 * Replay each build a response intent tagged with a ResultDialogResponseType. Back after a win,
 * and Next, first try to submit the level score to a leaderboard; this may go through a sign-in,
 * whose callbacks finish with the saved resultIntent. The ad SDK is tied to this activity's
 * lifecycle and may show one interstitial on resume.
 */
package com.pelnerex.bubbleshooter.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelnerex.bubbleshooter.R;
import com.pelnerex.bubbleshooter.model.ResultDialogResponseType;
import com.pelnerex.bubbleshooter.util.AppConfig;
import com.pelnerex.bubbleshooter.util.NetworkUtils;
import com.pelnerex.bubbleshooter.util.StarsCalculator;
import com.chartboost.sdk.Chartboost;

public class GameResultDialogActivity extends BaseActivity implements
		View.OnClickListener {

	private int levelScore = 0;
	private int bestLevelScore = 0;
	private int totalScore = 0;
	private int currentLevel = 0;
	private long currentPack = 0;
	private boolean isWin = false;
	/**
	 * The pending response, held while a sign-in runs and returned by the sign-in callbacks.
	 */
	private Intent resultIntent;
	private Chartboost cb;
	/**
	 * Keeps onResume from showing a second interstitial when the dialog is resumed again.
	 */
	private boolean isAlreadyShowed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game_result_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		initChartboost();
		levelScore = getIntent().getIntExtra(RESULT_LEVEL_SCORE, 0);
		totalScore = getIntent().getIntExtra(RESULT_TOTAL_SCORE, 0);
		bestLevelScore = getIntent().getIntExtra(RESULT_BEST_LEVEL_SCORE, 0);
		currentLevel = getIntent().getIntExtra(RESULT_CURRENT_LEVEL, 0);
		currentPack = getIntent().getLongExtra(RESULT_CURRENT_PACK, 0);
		isWin = getIntent().getBooleanExtra(RESULT_IS_WIN, false);

		// The incoming total holds this level's stored best, so a higher new score replaces it.
		// Example: total 5000 with best 1200 and a new score of 1500 gives 5000 - 1200 + 1500 =
		// 5300, and the best becomes 1500.
		if (bestLevelScore < levelScore) {
			totalScore = totalScore - bestLevelScore;
			totalScore += levelScore;
			bestLevelScore = levelScore;
		}

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.btn_replay).setOnClickListener(this);

		if (isWin) {
			// With 0 stars all three images are INVISIBLE and keep their space; with 1 or 2 stars
			// the unused ones are GONE.
			switch (StarsCalculator.calcStars(levelScore)) {
			case 0:
				findViewById(R.id.iv_shell_1).setVisibility(View.INVISIBLE);
				findViewById(R.id.iv_shell_2).setVisibility(View.INVISIBLE);
				findViewById(R.id.iv_shell_3).setVisibility(View.INVISIBLE);
				break;

			case 1:
				findViewById(R.id.iv_shell_1).setVisibility(View.VISIBLE);
				findViewById(R.id.iv_shell_2).setVisibility(View.GONE);
				findViewById(R.id.iv_shell_3).setVisibility(View.GONE);
				break;

			case 2:
				findViewById(R.id.iv_shell_1).setVisibility(View.VISIBLE);
				findViewById(R.id.iv_shell_2).setVisibility(View.VISIBLE);
				findViewById(R.id.iv_shell_3).setVisibility(View.GONE);
				break;

			case 3:
				findViewById(R.id.iv_shell_1).setVisibility(View.VISIBLE);
				findViewById(R.id.iv_shell_2).setVisibility(View.VISIBLE);
				findViewById(R.id.iv_shell_3).setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			findViewById(R.id.iv_result)
					.setBackgroundResource(R.drawable.result_you_win);
		} else {
			findViewById(R.id.iv_result)
					.setBackgroundResource(R.drawable.result_you_lose);
			// Next is hidden on a loss, so a NEXT response comes only after a win.
			findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);
		}

		((TextView) findViewById(R.id.txv_level_result)).setText(String
				.valueOf(levelScore));
		((TextView) findViewById(R.id.txv_total_result)).setText(String
				.valueOf(totalScore));
		((TextView) findViewById(R.id.txv_best_level_result)).setText(String
				.valueOf(bestLevelScore));
	}

	private void initChartboost() {
		cb = Chartboost.sharedChartboost();
		cb.onCreate(this, getString(R.string.chartboost_app_id),
				getString(R.string.chartboost_app_signature), null);
		cb.startSession();
		cb.cacheInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		cb.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		cb.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cb.onDestroy(this);
	}

	@Override
	public void onBackPressed() {
		if (!cb.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An interstitial is shown only after a win above level 5 with ads enabled: in pack 1 on
		// even level ids, in later packs every time. Example: pack 1 level 6 shows one; pack 1
		// level 7 does not.
		if (currentLevel > 5 && isWin && !isAlreadyShowed
				&& !AppConfig.isRemoveAds()) {
			if (currentPack == 1 && currentLevel % 2 == 0) {
				cb.showInterstitial();
				isAlreadyShowed = true;
			} else if (currentPack > 1) {
				cb.showInterstitial();
				isAlreadyShowed = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Starts the click media player before acting on the button.
		mClickMediaPlayer.start();

		handleClicks(v);
	}

	/**
	 * Submits the level score to the leaderboard when possible and returns
	 * the response to the caller.
	 * 
	 * @param responseIntent
	 *            result returned to the calling activity
	 */
	private void sendResultOnLeaderBoard(Intent responseIntent) {
		// With no network, the response returns at once. When signed in and connected, the score
		// is submitted before returning. Otherwise, if isShowLeadboardLogin() is false, the
		// response is stored in resultIntent and a sign-in begins, and the sign-in callback
		// finishes the activity; if it is true, the response returns without a submit.
		if (NetworkUtils.isNetworkConnectedOrConnecting(getApplicationContext())) {
			if (isSignedIn() && getGamesClient().isConnected()) {
				getGamesClient().submitScore(getString(R.string.leadbord_id),
						levelScore);

				setResult(RESULT_OK, responseIntent);
				finish();
			} else {
				if (AppConfig.isShowLeadboardLogin() == false) {
					resultIntent = responseIntent;
					beginUserInitiatedSignIn();
				} else {
					setResult(RESULT_OK, responseIntent);
					finish();
				}

			}
		} else {
			setResult(RESULT_OK, responseIntent);
			finish();
		}
	}

	private void handleClicks(View v) {
		Intent responseIntent = new Intent();

		switch (v.getId()) {
		case R.id.btn_back:

			responseIntent.putExtra(RESULT_DIALOG_RESPONSE_TYPE,
					ResultDialogResponseType.BACK);
			responseIntent.putExtra(RESULT_LEVEL_SCORE, levelScore);
			responseIntent.putExtra(RESULT_IS_WIN, isWin);

			if (isWin) {
				// send result only if game was win
				sendResultOnLeaderBoard(responseIntent);
			} else {
				// A loss returns without touching the leaderboard.
				setResult(RESULT_OK, responseIntent);
				finish();
			}
			break;

		case R.id.btn_replay:

			responseIntent.putExtra(RESULT_DIALOG_RESPONSE_TYPE,
					ResultDialogResponseType.REPLAY);

			setResult(RESULT_OK, responseIntent);
			finish();
			break;

		case R.id.btn_next:

			responseIntent.putExtra(RESULT_DIALOG_RESPONSE_TYPE,
					ResultDialogResponseType.NEXT);

			// Takes the leaderboard path without checking isWin; the button is only visible after
			// a win.
			sendResultOnLeaderBoard(responseIntent);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Mirrors btn_back, after the ad SDK has had the back press, as in onBackPressed. Every key
		// is consumed, including keys other than back, which do nothing.
		case KeyEvent.KEYCODE_BACK:
			if (cb.onBackPressed())
				break;

			Intent responseIntent = new Intent();
			responseIntent.putExtra(RESULT_DIALOG_RESPONSE_TYPE,
					ResultDialogResponseType.BACK);
			responseIntent.putExtra(RESULT_LEVEL_SCORE, levelScore);
			responseIntent.putExtra(RESULT_IS_WIN, isWin);
			if (isWin) {
				// send result only if game was win
				sendResultOnLeaderBoard(responseIntent);
			} else {
				setResult(RESULT_OK, responseIntent);
				finish();
			}

		}
		return true;
	}

	@Override
	public void onSignInSucceeded() {
		// Completes the choice stored before sign-in. On failure, onSignInFailed returns the same
		// choice without a submit.
		getGamesClient().submitScore(getString(R.string.leadbord_id),
				levelScore);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void onSignInFailed() {
		setResult(RESULT_OK, resultIntent);
		finish();
	}

}
