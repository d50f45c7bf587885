/*
 * Draws one level and drives it with a background thread and touch input. initGameView loads art
 * named after the screen type and starts a GameThread, which each frame advances the game by the
 * real time passed and posts a redraw. Touches are converted from pixels to ball diameters with
 * mUnit and mLeft, set in onSizeChanged. The GameThread object is the lock: its game-changing
 * methods, the update step in run and onDraw all hold it, so a frame never shows a board
 * mid-update.
 */
package com.pelnerex.bubbleshooter.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelnerex.bubbleshooter.util.Logger;
import com.pelnerex.bubbleshooter.util.ScreenUtil;

import java.util.Locale;
import java.util.Random;

/**
 * Shows and runs one level: its thread moves the game on and the view draws it with the art of
 * the screen type, fitted to the view's size. Touch aims while the finger moves and fires when it
 * lifts.
 */
public class GameView extends View {

    private static final long FRAME_MILLIS = 16;

    private GameThread mThread;
    /**
     * Indexed by colour. Index 0 stays null, so empty cells draw nothing.
     */
    private final Bitmap[] mBalls = new Bitmap[10];
    private Bitmap mBackground;
    private Bitmap mLauncher;
    private final RectF mRect = new RectF();
    /**
     * Pixels per ball diameter, and the left margin that centres the field.
     */
    private float mUnit;
    private float mLeft;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initGameView(byte[][] level, BubbleShooterGame.OnLevelCompleteListener levelCompleteListener,
                             BubbleShooterGame.OnIncorrectGameListener incorrectGameListener) {
        // The screen type's name, without its RES_ prefix and lowercased, ends each art name.
        String size = ScreenUtil.getScreenType().name().substring("RES_".length()).toLowerCase(Locale.US);
        mBackground = loadArt("bg_game_" + size);
        mLauncher = loadArt("launcher_" + size);
        for (int colour = 1; colour < mBalls.length; colour++) {
            mBalls[colour] = loadArt("ball_" + colour + "_" + size);
        }
        mThread = new GameThread(levelCompleteListener, incorrectGameListener);
        mThread.start();
        // With a null level the thread runs without a game, drawing only the background, until
        // nextLevel or restoreState supplies one.
        if (level != null) {
            mThread.nextLevel(level, 0, getContext());
        }
    }

    private Bitmap loadArt(String name) {
        // Looks the drawable up by its name at run time.
        Resources resources = getResources();
        return BitmapFactory.decodeResource(resources,
                resources.getIdentifier(name, "drawable", getContext().getPackageName()));
    }

    public GameThread getThread() {
        return mThread;
    }

    /** Stops the thread and frees the art. */
    public void cleanUp() {
        // Recycled bitmaps cannot be drawn again, so the view must not draw after this.
        mThread.quit();
        mBackground.recycle();
        mLauncher.recycle();
        for (int colour = 1; colour < mBalls.length; colour++) {
            mBalls[colour].recycle();
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Fits the field, 8 by about 12.14 diameters, into the view. At 1080 × 1200 the width
        // allows 135 and the height 98.8, so mUnit is 98.8 and mLeft ≈ (1080 − 790.6) / 2 ≈ 144.7.
        mUnit = Math.min(width / (float) BubbleShooterGame.COLUMNS, height / BubbleShooterGame.HEIGHT);
        mLeft = (width - BubbleShooterGame.COLUMNS * mUnit) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only x needs the margin, because the field starts at the view's top.
        mThread.touch(event.getAction(), (event.getX() - mLeft) / mUnit, event.getY() / mUnit);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(mBackground, null, mRect, null);
        // Holds the thread's lock so the game cannot move the ball or change the board during the
        // frame.
        synchronized (mThread) {
            BubbleShooterGame game = mThread.mGame;
            if (game == null) {
                return;
            }
            for (int row = 0; row < BubbleShooterGame.ROWS; row++) {
                for (int column = 0; column < BubbleShooterGame.COLUMNS; column++) {
                    // Every cell is drawn; empty ones look up the null art and are skipped.
                    drawBall(canvas, mBalls[game.mBoard[row][column]], BubbleShooterGame.cellX(row, column),
                            BubbleShooterGame.cellY(row), 1f);
                }
            }
            if (game.mFlying) {
                drawBall(canvas, mBalls[game.mBallColour], game.mBallX, game.mBallY, 1f);
            }
            // The launcher art is one and a half balls wide behind the current ball, and the next
            // ball waits two balls to its left.
            drawBall(canvas, mLauncher, BubbleShooterGame.LAUNCHER_X, BubbleShooterGame.LAUNCHER_Y, 1.5f);
            drawBall(canvas, mBalls[game.mCurrent], BubbleShooterGame.LAUNCHER_X, BubbleShooterGame.LAUNCHER_Y, 1f);
            drawBall(canvas, mBalls[game.mNext], BubbleShooterGame.LAUNCHER_X - 2f, BubbleShooterGame.LAUNCHER_Y, 1f);
        }
    }

    /** Draws the art centred on a point of the field, the given number of balls wide. */
    private void drawBall(Canvas canvas, Bitmap art, float x, float y, float size) {
        if (art != null) {
            // At size 1 and mUnit 60 this gives a 60-pixel square centred on the point.
            float half = size * mUnit / 2;
            mRect.set(mLeft + x * mUnit - half, y * mUnit - half, mLeft + x * mUnit + half, y * mUnit + half);
            canvas.drawBitmap(art, null, mRect, null);
        }
    }

    /**
     * Moves the level on in real time and asks the view to redraw it, a frame at a time.
     */
    public class GameThread extends Thread {

        private final BubbleShooterGame.OnLevelCompleteListener mLevelCompleteListener;
        private final BubbleShooterGame.OnIncorrectGameListener mIncorrectGameListener;
        /**
         * mRunning is volatile because quit writes it from another thread while run reads it
         * without the lock. mPaused and mGame are read and written under this thread's lock.
         */
        private volatile boolean mRunning = true;
        private boolean mPaused;
        BubbleShooterGame mGame;

        GameThread(BubbleShooterGame.OnLevelCompleteListener levelCompleteListener,
                   BubbleShooterGame.OnIncorrectGameListener incorrectGameListener) {
            mLevelCompleteListener = levelCompleteListener;
            mIncorrectGameListener = incorrectGameListener;
        }

        @Override
        public void run() {
            // last moves on every frame, paused or not, so time spent paused or without a game
            // never reaches update.
            long last = System.nanoTime();
            while (mRunning) {
                long now = System.nanoTime();
                synchronized (this) {
                    if (mGame != null && !mPaused) {
                        mGame.update((now - last) / 1e9f);
                    }
                }
                last = now;
                // Queues onDraw on the UI thread from this one.
                postInvalidate();
                try {
                    sleep(FRAME_MILLIS);
                } catch (InterruptedException e) {
                    // quit's interrupt ends the loop at once, even in the middle of a sleep.
                    return;
                }
            }
        }

        /** Starts a level; with no level the game is incorrect. */
        public synchronized void nextLevel(byte[][] data, long levelId, Context context) {
            // Each level gets a fresh game with a new Random, and any pause is lifted. levelId is
            // only logged.
            if (data == null) {
                mIncorrectGameListener.onIncorectGameState();
                return;
            }
            Logger.d(getClass(), "nextLevel: " + levelId);
            mGame = new BubbleShooterGame(data, mLevelCompleteListener, new Random());
            mPaused = false;
        }

        /** Starts the current level again from its first state. */
        public synchronized void replayGame() {
            if (mGame == null) {
                mIncorrectGameListener.onIncorectGameState();
                return;
            }
            // Rebuilds from the starting text. Calling nextLevel while already holding the lock
            // works because Java monitors are reentrant.
            nextLevel(LevelManager.parse(mGame.mLevelText), 0, getContext());
        }

        /** Pauses the game; the next touch resumes it. */
        public synchronized void pause() {
            mPaused = true;
        }

        /**
         * Without a game nothing is written, so a later restoreState returns false.
         */
        public synchronized void saveState(Bundle state) {
            if (mGame != null) {
                mGame.saveState(state);
            }
        }

        /** @return false when the bundle holds no game */
        public synchronized boolean restoreState(Bundle state) {
            if (!BubbleShooterGame.hasState(state)) {
                return false;
            }
            // Replaces any current game and leaves the paused flag as it was.
            mGame = new BubbleShooterGame(state, mLevelCompleteListener, new Random());
            return true;
        }

        synchronized void touch(int action, float x, float y) {
            if (mGame == null) {
                return;
            }
            // While paused, touches only watch for a lift, which resumes the game without aiming
            // or firing.
            if (mPaused) {
                mPaused = action != MotionEvent.ACTION_UP;
                return;
            }
            // Every action aims, so the ball flies toward the point where the finger lifted.
            mGame.aim(x, y);
            if (action == MotionEvent.ACTION_UP) {
                mGame.fire();
            }
        }

        void quit() {
            mRunning = false;
            interrupt();
        }
    }
}
