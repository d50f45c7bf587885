/*
 * Plays levels through GameActivity by touch and follows what happens after the result dialog's
 * answer. Each game comes from play, which keeps its controller so it is destroyed after the test.
 * shootStraightUp fires a ball and waits for the result-dialog intent. answer opens that dialog,
 * presses a button and feeds the dialog's result back into the game through receiveResult, the way
 * the real dialog's answer would arrive. Stored scores, stars and unlocks are read and set through
 * the base class's level, pack and updateLevel helpers.
 */
package com.pelnerex.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnerex.bubbleshooter.model.NotEnoughDialogType;
import com.pelnerex.bubbleshooter.ui.activity.ChooseLevelActivity;
import com.pelnerex.bubbleshooter.ui.activity.GameActivity;
import com.pelnerex.bubbleshooter.ui.activity.GameResultDialogActivity;
import com.pelnerex.bubbleshooter.ui.activity.NotEnoughDialogActivity;
import com.pelnerex.bubbleshooter.util.AppConfig;
import com.pelnerex.bubbleshooter.util.AppUtil;
import com.pelnerex.bubbleshooter.util.StarsCalculator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Levels played by touch in GameActivity, and what follows the result dialog's answer. Level 1
 * is one row of a single colour, won by one shot straight up; level 30 hangs a column of
 * alternating colours down to the row above the lose line, so a shot straight up loses.
 */
public class GameActivityTest extends AppTestBase {

    /**
     * Holds every controller made in this class, including the one rebuilt from saved state, so
     * stopGames can destroy each of them.
     */
    private final List<ActivityController<GameActivity>> games = new ArrayList<>();

    @After
    public void stopGames() {
        for (ActivityController<GameActivity> game : games) {
            game.destroy();
        }
    }

    /**
     * Builds the game for the given level id through the EXTRA_LEVEL_ID extra. The controller is
     * recorded before the activity is returned.
     */
    private GameActivity play(long levelId) {
        ActivityController<GameActivity> game = controller(GameActivity.class,
                new Intent(context, GameActivity.class).putExtra("EXTRA_LEVEL_ID", levelId));
        games.add(game);
        return game.get();
    }

    /** Aims straight up and fires; returns the result dialog the level's end opens. */
    private static Intent shootStraightUp(GameActivity activity) {
        View game = activity.findViewById(R.id.game);
        // Both touch events land on the middle of the game view's width, 5 pixels below its top.
        float x = game.getWidth() / 2f;
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        // The ball flies over later frames, so the result dialog is started only after a while.
        // The test polls until an activity start is queued.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dialog = nextStarted(activity);
        assertEquals(GameResultDialogActivity.class.getName(), dialog.getComponent().getClassName());
        return dialog;
    }

    /** Shows the result dialog, presses one of its buttons and hands its answer back. */
    private void answer(GameActivity activity, Intent dialogIntent, int button) {
        GameResultDialogActivity dialog = start(GameResultDialogActivity.class, dialogIntent);
        dialog.findViewById(button).performClick();
        // The dialog intent is passed as the request, with the result code and intent the clicked
        // dialog set.
        shadowOf(activity).receiveResult(dialogIntent, shadowOf(dialog).getResultCode(),
                shadowOf(dialog).getResultIntent());
    }

    @Test
    public void aWinStoresTheScoreAndStarsAndReplayStartsTheLevelAgain() {
        GameActivity activity = play(1);
        Intent result = shootStraightUp(activity);
        assertTrue(result.getBooleanExtra("RESULT_IS_WIN", false));
        int score = result.getIntExtra("RESULT_LEVEL_SCORE", 0);
        assertTrue(score > 400);
        // Level 1 has no stored score yet, so the best reported is 0. The new score and the stars
        // computed from it must then be saved to the level.
        assertEquals(0, result.getIntExtra("RESULT_BEST_LEVEL_SCORE", -1));
        assertEquals(score, level(1).score);
        assertEquals(StarsCalculator.calcStars(score), level(1).stars);

        answer(activity, result, R.id.btn_replay);
        // After Replay the same level is played again. The first score is now both the best and
        // the total, and the stored score is the higher of the two runs.
        Intent again = shootStraightUp(activity);
        assertEquals(score, again.getIntExtra("RESULT_BEST_LEVEL_SCORE", -1));
        assertEquals(score, again.getIntExtra("RESULT_TOTAL_SCORE", -1));
        assertEquals(Math.max(score, again.getIntExtra("RESULT_LEVEL_SCORE", 0)), level(1).score);
    }

    @Test
    public void aBallStuckAtTheBottomLineLosesAndBackOnlyCloses() {
        // Level 30 loses on a straight shot, so nothing is stored. Back after a loss closes the
        // game without unlocking level 31.
        GameActivity activity = play(30);
        Intent result = shootStraightUp(activity);
        assertFalse(result.getBooleanExtra("RESULT_IS_WIN", true));
        assertEquals(0, level(30).score);
        answer(activity, result, R.id.btn_back);
        assertTrue(activity.isFinishing());
        assertFalse(level(31).unlocked);
    }

    @Test
    public void nextUnlocksAndStartsTheNextLevelAndBackAfterAWinUnlocksItAndCloses() {
        // Level 2 is pointed at level 1's file, so it is won by the same straight shot. Next
        // unlocks level 2 and loads it into the same activity, shown by the title, without
        // finishing.
        updateLevel(2, "_path", "levels/1/1.txt");
        GameActivity activity = play(1);
        answer(activity, shootStraightUp(activity), R.id.btn_next);
        assertTrue(level(2).unlocked);
        assertTrue(activity.getTitle().toString().contains("Level 2"));
        assertFalse(activity.isFinishing());

        // Winning level 2 and pressing Back still unlocks level 3 before closing.
        answer(activity, shootStraightUp(activity), R.id.btn_back);
        assertTrue(level(3).unlocked);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGameRecreatedFromItsSavedStateEndsInTheResultDialogAndNextStartsTheNextLevel() {
        play(1);
        Bundle state = new Bundle();
        // The first game's state is saved and a second activity is built from the same intent with
        // that bundle. The shot is then fired on the recreated one.
        games.get(0).saveInstanceState(state);
        games.add(Robolectric.buildActivity(GameActivity.class, games.get(0).getIntent()).setup(state));
        GameActivity activity = games.get(1).get();

        Intent result = shootStraightUp(activity);
        assertTrue(result.getBooleanExtra("RESULT_IS_WIN", false));
        // The recreated game must still report level 1 in pack 1, with a best of 0, and must store
        // its score.
        assertEquals(1, result.getIntExtra("RESULT_CURRENT_LEVEL", 0));
        assertEquals(1, result.getLongExtra("RESULT_CURRENT_PACK", 0));
        assertEquals(0, result.getIntExtra("RESULT_BEST_LEVEL_SCORE", -1));
        assertEquals(result.getIntExtra("RESULT_LEVEL_SCORE", -1), level(1).score);

        answer(activity, result, R.id.btn_next);
        assertTrue(level(2).unlocked);
        assertTrue(activity.getTitle().toString().contains("Level 2"));
    }

    @Test
    public void sixtyStarsInAPackUnlockTheNextPack() {
        // Levels 2 to 21 get 3 stars each, which is 20 times 3, or 60 stars. Winning level 1 must
        // then unlock pack 2 and its first level, 31, but not pack 3.
        for (long id = 2; id <= 21; id++) {
            updateLevel(id, "_stars", 3);
        }
        shootStraightUp(play(1));
        assertTrue(pack(2).unlocked);
        assertTrue(level(31).unlocked);
        assertFalse(pack(3).unlocked);
    }

    @Test
    public void atAPacksEndNextOpensTheNextPackOrTheNotEnoughDialog() {
        // Level 30, the last of pack 1, is made winnable with level 1's file. With pack 2 locked,
        // Next opens the not-enough dialog of type END_PACK for pack 1 and level 30, and the game
        // closes.
        updateLevel(30, "_path", "levels/1/1.txt");
        GameActivity activity = play(30);
        answer(activity, shootStraightUp(activity), R.id.btn_next);
        Intent notEnough = nextStarted(activity);
        assertEquals(NotEnoughDialogActivity.class.getName(), notEnough.getComponent().getClassName());
        assertEquals(NotEnoughDialogType.END_PACK, notEnough.getSerializableExtra("NOT_ENOUGH_DIALOG_TYPE"));
        assertEquals(1, notEnough.getLongExtra("NOT_ENOUGH_DIALOG_PACK_NUMBER", 0));
        assertEquals(30, notEnough.getLongExtra("NOT_ENOUGH_DIALOG_LEVEL_NUMBER", 0));
        assertTrue(activity.isFinishing());

        // Once pack 2 is unlocked, the same Next opens the level chooser for pack 2 instead.
        AppUtil.unlockPack(context.getContentResolver(), 2L);
        activity = play(30);
        answer(activity, shootStraightUp(activity), R.id.btn_next);
        Intent levels = nextStarted(activity);
        assertEquals(ChooseLevelActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals(2, levels.getLongExtra(ChooseLevelActivity.EXTRA_PACK_ID, 0));
    }

    @Test
    public void aBannerShowsAfterFiveSecondsUnlessAdsAreRemoved() {
        LinearLayout ads = play(1).findViewById(R.id.ads_container);
        // At 4.9 seconds no banner is in the container. At 5.1 seconds exactly one is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(0, ads.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, ads.getChildCount());

        // With ads removed the container is hidden and stays empty even after 6 seconds.
        AppConfig.setRemoveAds(true);
        ads = play(1).findViewById(R.id.ads_container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());
    }

    @Test
    public void theMenuKeyLogsTheFirstThreeLevels() {
        Activity activity = play(1);
        // The menu key is consumed and writes one log line per level for the first three, under
        // the tag TEST. Level 3 still has a score of 0.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TEST");
        assertEquals(3, logs.size());
        assertTrue(logs.get(2).msg.startsWith("info: ID:3 NAME:Level 3 SCORE:0"));
    }
}
