/*
 * Plays the game model directly, with no activity. Levels are parsed from text, one line per row
 * and one digit per cell, and each shot is stepped with 16 ms updates until the ball stops. The
 * end callback records the board dump and the win flag for the asserts. The last test drives
 * GameView's thread instead, through pause, touch, save and restore.
 */
package com.pelnerex.bubbleshooter.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.pelnerex.bubbleshooter.util.ScreenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

/** The rules, played shot by shot; new balls always take the lowest colour on the board. */
@RunWith(RobolectricTestRunner.class)
public class BubbleShooterGameTest {

    /**
     * nextInt returns 0 for any bound, so every random choice the game makes takes its first
     * option.
     */
    private static final Random LOWEST_COLOUR = new Random() {
        @Override
        public int nextInt(int bound) {
            return 0;
        }
    };

    /**
     * endDump and endIsWin stay null until the game calls its end callback.
     */
    private String endDump;
    private Boolean endIsWin;
    /**
     * incorrect is set when the view reports a replay with no level.
     */
    private boolean incorrect;

    private BubbleShooterGame game(String level) {
        return new BubbleShooterGame(LevelManager.parse(level), (score, dump, isWin) -> {
            endDump = dump;
            endIsWin = isWin;
        }, LOWEST_COLOUR);
    }

    private static void shootAt(BubbleShooterGame game, float x, float y) {
        game.aim(x, y);
        game.fire();
        // A shot runs for at most 1000 frames of 16 ms, about 16 seconds of play, or less if the
        // ball stops sooner.
        for (int frame = 0; frame < 1000 && game.mFlying; frame++) {
            game.update(0.016f);
        }
    }

    private static void shootAtCell(BubbleShooterGame game, int row, int column) {
        // Aims at the centre of the given cell, so the ball comes to rest in or beside it.
        shootAt(game, BubbleShooterGame.cellX(row, column), BubbleShooterGame.cellY(row));
    }

    @Test
    public void aPairStaysAndAGroupOfThreeIsRemoved() {
        // A single colour-1 ball sits at column 0. The first shot makes a pair at column 1, which
        // stays, and the game has not ended. The second shot at column 2 makes three, which clears
        // the board, so the game is won with an empty dump.
        BubbleShooterGame game = game("10000000\n");
        shootAtCell(game, 0, 1);
        assertEquals("11000000\n", game.dump());
        assertEquals(null, endIsWin);
        shootAtCell(game, 0, 2);
        assertTrue(endIsWin);
        assertEquals("", endDump);
    }

    @Test
    public void ballsCutFromTheCeilingFall() {
        // The shot at row 0, column 4 joins the four 1s in the top row and removes them. The 2s in
        // rows 1 and 2 hung only from those balls, so they fall too. Only the 2 at column 7, still
        // touching the ceiling, stays.
        BubbleShooterGame game = game("01110002\n0200000\n00200000\n");
        shootAtCell(game, 0, 4);
        assertEquals("00000002\n", game.dump());
    }

    @Test
    public void aBallBouncesOffTheSideWall() {
        BubbleShooterGame game = game("00000001\n");
        // Aiming 3 pixels left for every 8 up from the launcher sends the ball into the side wall.
        // After the bounce it rests at column 1 of the top row.
        shootAt(game, BubbleShooterGame.LAUNCHER_X - 3, BubbleShooterGame.LAUNCHER_Y - 8);
        assertEquals("01000001\n", game.dump());
    }

    @Test
    public void theThreadPausesRestoresAndRefusesToPlayWithNoLevel() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // ScreenUtil is set up from the window manager before the GameView is built.
        ScreenUtil.init((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        GameView view = new GameView(context, null);
        // No level is given. Replay then reports an incorrect level, and restoring from an empty
        // bundle fails.
        view.initGameView(null, (score, dump, isWin) -> { }, () -> incorrect = true);
        GameView.GameThread thread = view.getThread();
        thread.replayGame();
        assertTrue(incorrect);
        assertFalse(thread.restoreState(new Bundle()));

        // Once a level is loaded and the thread paused, the first touch up does not fire. The
        // second one does.
        thread.nextLevel(LevelManager.parse("10000000\n"), 1, context);
        thread.pause();
        thread.touch(MotionEvent.ACTION_UP, 1.5f, 0.5f);
        assertFalse(thread.mGame.mFlying);
        thread.touch(MotionEvent.ACTION_UP, 1.5f, 0.5f);
        assertTrue(thread.mGame.mFlying);
        // The test waits up to 2 seconds for the ball to land on its own thread.
        for (int wait = 0; wait < 200 && thread.mGame.mFlying; wait++) {
            Thread.sleep(10);
        }

        Bundle state = new Bundle();
        // The state saved after the shot must come back after replay resets the game. The original
        // level text is kept, and the board still holds the landed ball.
        thread.saveState(state);
        thread.replayGame();
        assertTrue(thread.restoreState(state));
        assertEquals("10000000\n", thread.mGame.mLevelText);
        assertEquals("11000000\n", thread.mGame.dump());
        view.cleanUp();
    }
}
