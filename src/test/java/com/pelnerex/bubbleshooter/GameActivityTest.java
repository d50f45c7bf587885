package com.pelnerex.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.pelnerex.bubbleshooter.ui.activity.GameActivity;
import com.pelnerex.bubbleshooter.ui.activity.GameResultDialogActivity;

import org.junit.Test;

public class GameActivityTest extends AppTestBase {

    private Intent playStraightUp(long levelId) {
        GameActivity activity = start(GameActivity.class,
                new Intent(context, GameActivity.class).putExtra("EXTRA_LEVEL_ID", levelId));
        View game = activity.findViewById(R.id.game);
        float x = game.getWidth() / 2f;
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameResultDialogActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    @Test
    public void levelOneIsWonWithOneShot() {
        Intent result = playStraightUp(1);
        assertTrue(result.getBooleanExtra("RESULT_IS_WIN", false));
        assertTrue(result.getIntExtra("RESULT_LEVEL_SCORE", 0) > 400);
    }

    @Test
    public void ballStuckAtTheBottomLineLoses() {
        Intent result = playStraightUp(30);
        assertFalse(result.getBooleanExtra("RESULT_IS_WIN", true));
    }
}
