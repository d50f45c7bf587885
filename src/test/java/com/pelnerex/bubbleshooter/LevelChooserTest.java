/*
 * Opens the level chooser for pack 1 and checks that its grid shows each level's number, palm and
 * shells. Taps are sent as real touch events, so only unlocked levels start a game.
 */
package com.pelnerex.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnerex.bubbleshooter.ui.activity.ChooseLevelActivity;
import com.pelnerex.bubbleshooter.ui.activity.GameActivity;

import org.junit.Test;

import java.time.Duration;

public class LevelChooserTest extends AppTestBase {

    private static int drawable(View item, int id) {
        return shadowOf(((ImageView) item.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends DOWN and UP to the root view at the centre of the view in window coordinates, so the
     * grid's own touch handling decides which item was clicked. The looper then idles for a second
     * so any click posted for later runs.
     */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsThePacksLevelsAndStartsOnlyUnlockedOnes() {
        // Level 1 has 2 stars and level 2 has 1, so the header reads 3 out of 90, that is 30
        // levels times 3.
        updateLevel(1, "_stars", 2);
        updateLevel(2, "_stars", 1);
        ChooseLevelActivity activity = start(ChooseLevelActivity.class,
                new Intent(context, ChooseLevelActivity.class).putExtra(ChooseLevelActivity.EXTRA_PACK_ID, 1L));
        GridView grid = activity.findViewById(R.id.gridview);
        // The adapter is filled later, so the test waits until it is set and at least two cells
        // are laid out.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 1);
        assertEquals(30, grid.getAdapter().getCount());
        assertEquals("Stars: 3/90", ((TextView) activity.findViewById(R.id.txv_stars_number)).getText().toString());

        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        assertEquals("1", ((TextView) first.findViewById(R.id.txv_number)).getText().toString());
        // Level 1 shows a light palm and a 2-shell image. Level 2 shows a dark palm and the empty
        // shell image, even though it holds 1 star.
        assertEquals(R.drawable.palm_light, drawable(first, R.id.iv_palm));
        assertEquals(R.drawable.score_shell_2, drawable(first, R.id.stars));
        assertEquals(R.drawable.palm_dark, drawable(second, R.id.iv_palm));
        assertEquals(R.drawable.score_shell_0, drawable(second, R.id.stars));

        // Tapping level 2 must start nothing. Tapping level 1 starts GameActivity with level id 1.
        tap(second);
        assertNull(nextStarted(activity));
        tap(first);
        Intent game = nextStarted(activity);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getLongExtra("EXTRA_LEVEL_ID", 0));
    }
}
