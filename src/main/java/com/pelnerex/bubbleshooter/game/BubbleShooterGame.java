/*
 * Holds one level's board and flying ball, and turns aim, fire and elapsed time into play. The
 * constructor loads the grid, keeps its text for replays and its ball count for scoring, and picks
 * the current and next colours from those on the board. fire launches the current ball toward the
 * last aim. update moves it in short steps off the side walls until stick places it, clears a
 * same-colour group of three or more, drops balls cut off from the top row and checks for the end.
 * After finish reports the score, fire and update do nothing.
 */
package com.pelnerex.bubbleshooter.game;

import android.os.Bundle;

import com.pelnerex.bubbleshooter.util.ScoreCalculator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The rules of one level, measured in ball diameters. The balls hang in a honeycomb grid from the
 * ceiling: every odd row is set off by half a ball and holds one ball less. The launcher at the
 * bottom centre fires the current ball where the player aims; the next ball then becomes current.
 */
public class BubbleShooterGame {

    public interface OnLevelCompleteListener {
        void onLevelComplete(int score, String levelDump, boolean isWin);
    }

    public interface OnIncorrectGameListener {
        void onIncorectGameState();
    }

    static final int COLUMNS = 8;
    static final int ROWS = 12;
    /**
     * Distance between row centres in ball diameters; it is under one because each row nests into
     * the gaps of the row above.
     */
    static final float ROW_HEIGHT = 0.866f;
    static final float LAUNCHER_X = COLUMNS / 2f;
    /**
     * 12 × 0.866 + 1 = 11.392 diameters from the top.
     */
    static final float LAUNCHER_Y = ROWS * ROW_HEIGHT + 1f;
    /** The height of the whole field, launcher included. */
    static final float HEIGHT = LAUNCHER_Y + 0.75f;

    /**
     * In diameters per second. With STEP the ball moves at most 16 × 0.02 = 0.32 diameters per
     * sub-step, well under STICK_DISTANCE, so a ball it passes close to is detected.
     */
    private static final float SPEED = 16f;
    private static final float STEP = 0.02f;
    /**
     * A flying ball sticks once its centre is nearer than this to the centre of an occupied cell.
     */
    private static final float STICK_DISTANCE = 0.85f;
    /**
     * Offsets {row, column} of the six touching cells: left, right, two above and two below. Even
     * rows sit half a ball left of odd rows, so their diagonal neighbours are in columns c−1 and
     * c; odd rows use c and c+1.
     */
    private static final int[][] EVEN_ROW_NEIGHBOURS = { { 0, -1 }, { 0, 1 }, { -1, -1 }, { -1, 0 }, { 1, -1 }, { 1, 0 } };
    private static final int[][] ODD_ROW_NEIGHBOURS = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { -1, 1 }, { 1, 0 }, { 1, 1 } };

    private static final String KEY_LEVEL = "game_level";
    private static final String KEY_BOARD = "game_board";
    private static final String KEY_CURRENT = "game_current";
    private static final String KEY_NEXT = "game_next";
    private static final String KEY_SHOTS = "game_shots";
    private static final String KEY_SECONDS = "game_seconds";

    /**
     * 0 is an empty cell and 1 to 9 a ball's colour. Odd rows use only the first seven columns;
     * load and stick keep the eighth at 0.
     */
    final byte[][] mBoard = new byte[ROWS][COLUMNS];
    /**
     * The board as first loaded, in dump's form; replays and restored games rebuild from it.
     */
    final String mLevelText;
    private final int mBallsAtStart;
    private final OnLevelCompleteListener mListener;
    private final Random mRandom;

    /**
     * Launcher colours, read by GameView; randomColour gives 0 once the board is empty.
     */
    int mCurrent;
    int mNext;
    boolean mFlying;
    float mBallX;
    float mBallY;
    int mBallColour;
    private boolean mFinished;
    private float mVelocityX;
    private float mVelocityY;
    /**
     * Aim relative to the launcher. The start value points straight up, so firing before any aim
     * still has a direction. aim only stores points more than half a ball above the launcher, so
     * mAimY stays at −0.5 or below and the length in fire is never zero.
     */
    private float mAimX;
    private float mAimY = -1f;
    private int mShots;
    private float mSeconds;

    public BubbleShooterGame(byte[][] level, OnLevelCompleteListener listener, Random random) {
        mListener = listener;
        mRandom = random;
        // The board must be loaded before dump, count and randomColour, which all read it.
        load(level);
        mLevelText = dump();
        mBallsAtStart = count();
        mCurrent = randomColour();
        mNext = randomColour();
    }

    /** Continues a game that saveState wrote into the bundle. */
    BubbleShooterGame(Bundle state, OnLevelCompleteListener listener, Random random) {
        // Rebuilding from the saved starting text restores mLevelText and mBallsAtStart. The saved
        // board then replaces the loaded one, and the saved colours replace the random picks.
        this(LevelManager.parse(state.getString(KEY_LEVEL)), listener, random);
        load(LevelManager.parse(state.getString(KEY_BOARD)));
        mCurrent = state.getInt(KEY_CURRENT);
        mNext = state.getInt(KEY_NEXT);
        mShots = state.getInt(KEY_SHOTS);
        mSeconds = state.getFloat(KEY_SECONDS);
    }

    static boolean hasState(Bundle state) {
        return state.containsKey(KEY_BOARD);
    }

    /**
     * Writes the starting and current boards as text plus the launcher colours and counters, which
     * are the fields the Bundle constructor reads back.
     */
    void saveState(Bundle state) {
        state.putString(KEY_LEVEL, mLevelText);
        state.putString(KEY_BOARD, dump());
        state.putInt(KEY_CURRENT, mCurrent);
        state.putInt(KEY_NEXT, mNext);
        state.putInt(KEY_SHOTS, mShots);
        state.putFloat(KEY_SECONDS, mSeconds);
    }

    static float cellX(int row, int column) {
        // Odd rows shift half a ball right: row 0, column 0 is at 0.5, and row 1, column 0 at 1.0.
        return column + 0.5f + (row % 2) * 0.5f;
    }

    static float cellY(int row) {
        // Row 0 is at 0.5 and row 11 at 0.5 + 11 × 0.866 ≈ 10.03.
        return 0.5f + row * ROW_HEIGHT;
    }

    private static boolean isCell(int row, int column) {
        // Odd rows have one cell fewer, so column 7 lies outside them.
        return row >= 0 && row < ROWS && column >= 0 && column < COLUMNS - row % 2;
    }

    /** Points the launcher at a spot above it; spots level with or below it are ignored. */
    void aim(float x, float y) {
        // Points not far enough above the launcher leave the previous aim in place.
        if (y < LAUNCHER_Y - 0.5f) {
            mAimX = x - LAUNCHER_X;
            mAimY = y - LAUNCHER_Y;
        }
    }

    void fire() {
        // Ignored while a ball is flying or after the level has ended, so only one ball flies at a
        // time.
        if (mFlying || mFinished) {
            return;
        }
        // Scales the aim to SPEED: an aim of (3, −4) has length 5 and gives a velocity of (9.6,
        // −12.8).
        float length = (float) Math.hypot(mAimX, mAimY);
        mVelocityX = SPEED * mAimX / length;
        mVelocityY = SPEED * mAimY / length;
        mBallX = LAUNCHER_X;
        mBallY = LAUNCHER_Y;
        mBallColour = mCurrent;
        // The next ball moves into the launcher, and a new next colour is drawn from those on the
        // board.
        mCurrent = mNext;
        mNext = randomColour();
        mShots++;
        mFlying = true;
    }

    /** Moves the game on by the given seconds: the flying ball bounces off the walls and sticks. */
    void update(float seconds) {
        if (mFinished) {
            return;
        }
        // Time counts until the finish, whether or not a ball is flying.
        mSeconds += seconds;
        // Splits the frame into slices of at most STEP, so 0.05 s runs as 0.02, 0.02 and 0.01.
        // Once the ball sticks the loop stops, and the rest of the frame moves nothing.
        while (mFlying && seconds > 0) {
            float step = Math.min(seconds, STEP);
            seconds -= step;
            mBallX += mVelocityX * step;
            mBallY += mVelocityY * step;
            // Mirrors the ball off a side wall half a ball from the edge: x = 0.3 becomes 0.7, and
            // on the right x = 7.8 becomes 15 − 7.8 = 7.2.
            if (mBallX < 0.5f) {
                mBallX = 1f - mBallX;
                mVelocityX = -mVelocityX;
            } else if (mBallX > COLUMNS - 0.5f) {
                mBallX = 2 * COLUMNS - 1f - mBallX;
                mVelocityX = -mVelocityX;
            }
            // The ball stops at the ceiling or beside a ball; stick then picks its cell.
            if (mBallY <= 0.5f || touchesBall()) {
                stick();
            }
        }
    }

    private boolean touchesBall() {
        // Scans all eight columns; the eighth cell of odd rows is always 0 and never matches.
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                float dx = cellX(row, column) - mBallX;
                float dy = cellY(row) - mBallY;
                if (mBoard[row][column] != 0 && dx * dx + dy * dy < STICK_DISTANCE * STICK_DISTANCE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Puts the flying ball in the nearest free cell that hangs from the ceiling or a ball, removes
     * it with its group of three or more, drops what no longer hangs and checks for the level's end.
     */
    private void stick() {
        // Cleared first so that update's loop ends after this step.
        mFlying = false;
        int bestRow = 0;
        int bestColumn = 0;
        float best = Float.MAX_VALUE;
        // A candidate must be empty and either in the top row or touching a ball. The one nearest
        // the ball's centre wins, compared by squared distance.
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS - row % 2; column++) {
                float dx = cellX(row, column) - mBallX;
                float dy = cellY(row) - mBallY;
                if (mBoard[row][column] == 0 && (row == 0 || !neighbours(row, column, true).isEmpty())
                        && dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    bestRow = row;
                    bestColumn = column;
                }
            }
        }
        mBoard[bestRow][bestColumn] = (byte) mBallColour;

        // The group includes the new ball, so a pair or a single stays. Only a removal can cut
        // balls off, so dropping follows it.
        List<int[]> group = connected(bestRow, bestColumn, true);
        if (group.size() >= 3) {
            for (int[] cell : group) {
                mBoard[cell[0]][cell[1]] = 0;
            }
            dropLooseBalls();
        }

        // Checked after clearing and dropping, so a shot that empties the last row does not lose.
        boolean bottomReached = false;
        for (byte ball : mBoard[ROWS - 1]) {
            bottomReached |= ball != 0;
        }
        // An empty board wins; otherwise any ball left in the last row loses.
        if (count() == 0) {
            finish(true);
        } else if (bottomReached) {
            finish(false);
        } else {
            // New balls take colours that are still on the board.
            if (!hasColour(mCurrent)) {
                mCurrent = randomColour();
            }
            if (!hasColour(mNext)) {
                mNext = randomColour();
            }
        }
    }

    private void dropLooseBalls() {
        // Marks every ball reachable from the top row through occupied cells of any colour, then
        // clears everything unmarked. Top balls already marked by an earlier flood are skipped.
        boolean[][] hanging = new boolean[ROWS][COLUMNS];
        for (int column = 0; column < COLUMNS; column++) {
            if (mBoard[0][column] != 0 && !hanging[0][column]) {
                for (int[] cell : connected(0, column, false)) {
                    hanging[cell[0]][cell[1]] = true;
                }
            }
        }
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                if (!hanging[row][column]) {
                    mBoard[row][column] = 0;
                }
            }
        }
    }

    /** The balls joined to the given one, of its colour only or of any colour. */
    private List<int[]> connected(int row, int column, boolean sameColour) {
        // Breadth-first search from the given cell, which comes first in the result. neighbours
        // yields only occupied cells, so empty cells never join. With sameColour, each ball must
        // match the starting cell's colour.
        boolean[][] seen = new boolean[ROWS][COLUMNS];
        List<int[]> found = new ArrayList<>();
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[] { row, column });
        seen[row][column] = true;
        while (!queue.isEmpty()) {
            int[] cell = queue.poll();
            found.add(cell);
            for (int[] next : neighbours(cell[0], cell[1], true)) {
                if (!seen[next[0]][next[1]]
                        && (!sameColour || mBoard[next[0]][next[1]] == mBoard[row][column])) {
                    seen[next[0]][next[1]] = true;
                    queue.add(next);
                }
            }
        }
        return found;
    }

    private List<int[]> neighbours(int row, int column, boolean occupied) {
        List<int[]> cells = new ArrayList<>();
        // With occupied true it returns the occupied neighbours, and with false the empty ones;
        // cells off the grid are left out.
        for (int[] offset : row % 2 == 0 ? EVEN_ROW_NEIGHBOURS : ODD_ROW_NEIGHBOURS) {
            int r = row + offset[0];
            int c = column + offset[1];
            if (isCell(r, c) && (mBoard[r][c] != 0) == occupied) {
                cells.add(new int[] { r, c });
            }
        }
        return cells;
    }

    private void finish(boolean isWin) {
        mFinished = true;
        // mFinished is set first, so fire and update ignore any call made after the listener is
        // told.
        int score = ScoreCalculator.calculateScore(isWin, mBallsAtStart, mShots, mSeconds);
        mListener.onLevelComplete(score, dump(), isWin);
    }

    private void load(byte[][] level) {
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                // Copies only cells inside both the level and the grid. Short levels leave the
                // rest empty, and the eighth cell of odd rows is always cleared.
                boolean given = row < level.length && column < level[row].length && isCell(row, column);
                mBoard[row][column] = given ? level[row][column] : 0;
            }
        }
    }

    private int count() {
        int count = 0;
        for (byte[] row : mBoard) {
            for (byte ball : row) {
                if (ball != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    private boolean hasColour(int colour) {
        for (byte[] row : mBoard) {
            for (byte ball : row) {
                if (ball == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    private int randomColour() {
        List<Integer> colours = new ArrayList<>();
        for (int colour = 1; colour <= 9; colour++) {
            if (hasColour(colour)) {
                colours.add(colour);
            }
        }
        // Picks evenly among colours 1 to 9 still on the board, so a fresh ball can always match
        // one; an empty board gives 0.
        return colours.isEmpty() ? 0 : colours.get(mRandom.nextInt(colours.size()));
    }

    /** The board in the level file's form, down to its lowest ball. */
    String dump() {
        // Writes each row as digits, seven on odd rows. Rows collect in rows and move into text
        // only when a non-empty row follows them. Empty rows between balls therefore stay, which
        // keeps row positions for parse, while trailing empty rows drop off. An empty board gives
        // an empty string.
        StringBuilder text = new StringBuilder();
        StringBuilder rows = new StringBuilder();
        for (int row = 0; row < ROWS; row++) {
            boolean empty = true;
            for (int column = 0; column < COLUMNS - row % 2; column++) {
                rows.append((char) ('0' + mBoard[row][column]));
                empty &= mBoard[row][column] == 0;
            }
            rows.append('\n');
            if (!empty) {
                text.append(rows);
                rows.setLength(0);
            }
        }
        return text.toString();
    }
}
