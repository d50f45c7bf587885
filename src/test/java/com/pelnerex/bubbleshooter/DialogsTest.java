/*
 * Robolectric tests for the three dialog activities: the game result dialog, the not-enough dialog
 * and the info dialog. Each is opened through the base class's start helper with a hand-built
 * intent. The tests then read the dialog's views, click its buttons and check the result code and
 * intent it hands back. Purchases fail until IabHelper.grantPurchases(true) is called, so each
 * purchase path is tried unpaid first and then paid.
 */
package com.pelnerex.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.GamesClient;
import com.pelnerex.bubbleshooter.billing.IabHelper;
import com.pelnerex.bubbleshooter.model.NotEnoughDialogType;
import com.pelnerex.bubbleshooter.model.ResultDialogResponseType;
import com.pelnerex.bubbleshooter.ui.activity.GameActivity;
import com.pelnerex.bubbleshooter.ui.activity.GameResultDialogActivity;
import com.pelnerex.bubbleshooter.ui.activity.InfoDialogActivity;
import com.pelnerex.bubbleshooter.ui.activity.NotEnoughDialogActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class DialogsTest extends AppTestBase {

    /**
     * Only the win flag and the level score vary. The stored best of 200, the total of 1000, level
     * 3 and pack 1 (put as a long) are the same for every call, so the expected numbers below
     * follow from these.
     */
    private static Intent result(boolean isWin, int score) {
        return new Intent().putExtra("RESULT_IS_WIN", isWin).putExtra("RESULT_LEVEL_SCORE", score)
                .putExtra("RESULT_BEST_LEVEL_SCORE", 200).putExtra("RESULT_TOTAL_SCORE", 1000)
                .putExtra("RESULT_CURRENT_LEVEL", 3).putExtra("RESULT_CURRENT_PACK", 1L);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void aWonResultShowsItsShellsAndScoresAndBackSendsTheScoreToTheLeaderboard() {
        // A score of 700 beats the stored best of 200, so the best shown becomes 700. The total
        // shown, 1500, matches 1000 plus the 500 by which 700 exceeds the old best.
        GameResultDialogActivity dialog = start(GameResultDialogActivity.class, result(true, 700));
        assertEquals(R.drawable.result_you_win,
                shadowOf(dialog.findViewById(R.id.iv_result).getBackground()).getCreatedFromResId());
        // For 700 points the second shell must show and the third must be gone.
        assertEquals(View.VISIBLE, visibility(dialog, R.id.iv_shell_2));
        assertEquals(View.GONE, visibility(dialog, R.id.iv_shell_3));
        assertEquals("700", text(dialog, R.id.txv_level_result));
        assertEquals("700", text(dialog, R.id.txv_best_level_result));
        assertEquals("1500", text(dialog, R.id.txv_total_result));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.btn_next));

        // Back on a win is expected to sign in and post the level score. The leaderboard intent
        // for the app's leaderboard id must carry 700 as a long.
        dialog.findViewById(R.id.btn_back).performClick();
        assertTrue(dialog.isSignedIn());
        String leaderboard = dialog.getString(R.string.leadbord_id);
        assertEquals(700L, new GamesClient().getLeaderboardIntent(leaderboard).getSerializableExtra(GamesClient.EXTRA_SCORE));
        assertTrue(dialog.isFinishing());
        // The dialog closes with RESULT_OK and names the pressed button as BACK, which is what the
        // game activity reads to decide its next step.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(ResultDialogResponseType.BACK,
                shadowOf(dialog).getResultIntent().getSerializableExtra("RESULT_DIALOG_RESPONSE_TYPE"));
    }

    @Test
    public void aLostResultShowsNoShellsNorNextAndReplayAnswers() {
        // With a loss of 150 under a best of 200, the best stays 200 and the total stays 1000. The
        // first shell is hidden and Next is hidden but keeps its space.
        GameResultDialogActivity dialog = start(GameResultDialogActivity.class, result(false, 150));
        assertEquals(R.drawable.result_you_lose,
                shadowOf(dialog.findViewById(R.id.iv_result).getBackground()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, visibility(dialog, R.id.iv_shell_1));
        assertEquals(View.INVISIBLE, visibility(dialog, R.id.btn_next));
        assertEquals("200", text(dialog, R.id.txv_best_level_result));
        assertEquals("1000", text(dialog, R.id.txv_total_result));

        dialog.findViewById(R.id.btn_replay).performClick();
        // Unlike Back on a win, Replay must not sign in.
        assertFalse(dialog.isSignedIn());
        assertEquals(ResultDialogResponseType.REPLAY,
                shadowOf(dialog).getResultIntent().getSerializableExtra("RESULT_DIALOG_RESPONSE_TYPE"));
    }

    /**
     * The main activity is started before the dialog. The level number extra is fixed at 30 and is
     * only used when the dialog starts a game.
     */
    private NotEnoughDialogActivity notEnough(NotEnoughDialogType type, long pack) {
        startMain();
        return start(NotEnoughDialogActivity.class, new Intent().putExtra("NOT_ENOUGH_DIALOG_TYPE", type)
                .putExtra("NOT_ENOUGH_DIALOG_PACK_NUMBER", pack).putExtra("NOT_ENOUGH_DIALOG_LEVEL_NUMBER", 30L));
    }

    @Test
    public void notEnoughAtAPacksStartBuysThatPackOnlyWhenPaidAndBackCloses() {
        NotEnoughDialogActivity dialog = notEnough(NotEnoughDialogType.START_PACK, 2);
        // At a pack's start there is no level to replay, so Replay is hidden.
        assertEquals(View.INVISIBLE, visibility(dialog, R.id.btn_replay));
        // The first click is unpaid and must fail without unlocking pack 2.
        dialog.findViewById(R.id.btn_unlock).performClick();
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
        assertFalse(pack(2).unlocked);

        IabHelper.grantPurchases(true);
        dialog.findViewById(R.id.btn_unlock).performClick();
        assertEquals("Purchase succeeded", ShadowToast.getTextOfLatestToast());
        // A paid unlock opens pack 2 and only its first level, 31. Level 32 stays locked.
        assertTrue(pack(2).unlocked);
        assertTrue(level(31).unlocked);
        assertFalse(level(32).unlocked);

        dialog.findViewById(R.id.btn_back).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void notEnoughAtAPacksEndBuysTheNextPackAndReplaysTheLevel() {
        // Purchases are granted before the dialog opens, so the first unlock click succeeds. At
        // the end of pack 1 that click unlocks pack 2, the next pack.
        IabHelper.grantPurchases(true);
        NotEnoughDialogActivity dialog = notEnough(NotEnoughDialogType.END_PACK, 1);
        dialog.findViewById(R.id.btn_unlock).performClick();
        assertTrue(pack(2).unlocked);

        // Replay starts GameActivity with the level number passed in, 30, and closes the dialog.
        dialog.findViewById(R.id.btn_replay).performClick();
        Intent game = nextStarted(dialog);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(30, game.getLongExtra("EXTRA_LEVEL_ID", 0));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void infoShowsItsTextAndBackCloses() {
        InfoDialogActivity dialog = start(InfoDialogActivity.class, new Intent());
        ArrayList<View> shown = new ArrayList<>();
        // The whole window is searched, so the test holds wherever the layout puts the text.
        // Exactly one view must show the info string.
        dialog.getWindow().getDecorView().findViewsWithText(shown, dialog.getString(R.string.text_info),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        dialog.findViewById(R.id.btn_back).performClick();
        assertTrue(dialog.isFinishing());
    }
}
