/*
 * Base for the game activities: it routes the volume keys to the music stream, opens and ends a
 * Flurry session, and owns a click sound player between onStart and onStop. It also holds the
 * extra keys and request code used to pass results between activities, answers a Play Games
 * sign-in by opening the leaderboards screen, and drops touches that fall outside the window.
 */
package com.pelnerex.bubbleshooter.ui.activity;

import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import com.pelnerex.bubbleshooter.R;
import com.flurry.android.FlurryAgent;

public class BaseActivity extends BaseGameActivity {

    protected MediaPlayer mClickMediaPlayer;

    public static final String RESULT_IS_WIN = "RESULT_IS_WIN";
    public static final String RESULT_LEVEL_SCORE = "RESULT_LEVEL_SCORE";
    public static final String RESULT_TOTAL_SCORE = "RESULT_TOTAL_SCORE";
    public static final String RESULT_CURRENT_LEVEL = "RESULT_CURRENT_LEVEL";
    public static final String RESULT_CURRENT_PACK = "RESULT_CURRENT_PACK";
    public static final String RESULT_DIALOG_RESPONSE_TYPE = "RESULT_DIALOG_RESPONSE_TYPE";
    public static final String RESULT_BEST_LEVEL_SCORE = "RESULT_BEST_LEVEL_SCORE";

    public static final String NOT_ENOUGH_DIALOG_TYPE = "NOT_ENOUGH_DIALOG_TYPE";
    public static final String NOT_ENOUGH_DIALOG_PACK_NUMBER = "NOT_ENOUGH_DIALOG_PACK_NUMBER";
    public static final String NOT_ENOUGH_DIALOG_LEVEL_NUMBER = "NOT_ENOUGH_DIALOG_LEVEL_NUMBER";

    public static final int REQUEST_RESULT_DIALOG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, getString(R.string.flurry));
        // A new player is created on every start and released in onStop, so the click player can
        // only be used while the activity is started.
        mClickMediaPlayer = MediaPlayer.create(this, R.raw.click);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        mClickMediaPlayer.release();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // Google Play Games sign in failed: nothing to do.
    @Override
    public void onSignInFailed() {
    }

    // Handles successful completion of Google Play Games sign in
    @Override
    public void onSignInSucceeded() {
        // Every successful sign-in opens the list of all leaderboards, with 1001 as the request
        // code.
        startActivityForResult(getGamesClient().getAllLeaderboardsIntent(), 1001);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Swallows touches outside of the window bounds
        Rect decorViewRect = new Rect();
        getWindow().getDecorView().getHitRect(decorViewRect);
        // Coordinates are truncated to int, and Rect.contains excludes the right and bottom edges.
        // With bounds 0..480, a touch at x=480 counts as outside and is consumed without being
        // dispatched.
        if (!decorViewRect.contains((int) event.getX(), (int) event.getY())) {
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }
}
