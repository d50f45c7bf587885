/*
 * Tests for the pack chooser, reached the way a user reaches it: Start on the main menu, then the
 * intent that click queued. The pack list shows level ranges, stars and locks. Clicking a pack
 * opens its levels when it is unlocked, or the not-enough dialog when it is locked. The unlock-all
 * button goes through the purchase flow, which fails until purchases are granted.
 */
package com.pelnerex.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnerex.bubbleshooter.model.NotEnoughDialogType;
import com.pelnerex.bubbleshooter.ui.activity.ChooseLevelActivity;
import com.pelnerex.bubbleshooter.ui.activity.ChoosePackActivity;
import com.pelnerex.bubbleshooter.ui.activity.InfoDialogActivity;
import com.pelnerex.bubbleshooter.ui.activity.MainActivity;
import com.pelnerex.bubbleshooter.billing.IabHelper;
import com.pelnerex.bubbleshooter.util.AppUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PackChooserTest extends AppTestBase {

    /**
     * Set by openPacks and shared with the tests. The controller is kept so a test can pause and
     * resume the activity.
     */
    private ActivityController<ChoosePackActivity> packs;
    private ListView list;

    private ChoosePackActivity openPacks() {
        MainActivity main = startMain();
        click(main, "Start");
        packs = controller(ChoosePackActivity.class, nextStarted(main));
        list = packs.get().findViewById(R.id.listview);
        // The list is filled later, so the test waits until all nine packs are in the adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
        return packs.get();
    }

    private String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheNinePacksAndOpensLevelsOrTheNotEnoughDialog() {
        // Levels 1 and 2 of pack 1 hold 3 and 2 stars, 5 in all.
        updateLevel(1, "_stars", 3);
        updateLevel(2, "_stars", 2);
        ChoosePackActivity activity = openPacks();
        // The star count can arrive after the rows exist, so the test polls a freshly made row
        // until it reads 5/.
        waitFor(() -> text(list.getAdapter().getView(0, null, list), R.id.txv_stars).equals("5/"));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1-30", text(first, R.id.txv_level));
        assertEquals("90", text(first, R.id.txv_max_stars));
        // Pack 1 is open, so its lock is hidden. Pack 2 shows a lock and hides its stars.
        assertEquals(View.GONE, first.findViewById(R.id.iv_lock_left).getVisibility());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("31-60", text(second, R.id.txv_level));
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_lock_right).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.txv_stars).getVisibility());
        // The ninth row covers 241-270, which is 30 levels per pack.
        assertEquals("241-270", text(list.getAdapter().getView(8, null, list), R.id.txv_level));
        // The pack chooser puts one ad view in its container.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ads_container)).getChildCount());

        list.performItemClick(first, 0, 1);
        Intent levels = nextStarted(activity);
        assertEquals(ChooseLevelActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals(1, levels.getLongExtra(ChooseLevelActivity.EXTRA_PACK_ID, 0));
        // Clicking the locked second pack opens the not-enough dialog of type START_PACK for pack
        // 2.
        list.performItemClick(second, 1, 2);
        Intent notEnough = nextStarted(activity);
        assertEquals(NotEnoughDialogType.START_PACK, notEnough.getSerializableExtra("NOT_ENOUGH_DIALOG_TYPE"));
        assertEquals(2, notEnough.getLongExtra("NOT_ENOUGH_DIALOG_PACK_NUMBER", 0));

        activity.findViewById(R.id.btn_info).performClick();
        assertEquals(InfoDialogActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Info opens the info dialog and Back closes the chooser.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockAllFailsUnpaidAndAGrantedPurchaseUnlocksEveryPack() {
        ChoosePackActivity activity = openPacks();
        View unlock = activity.findViewById(R.id.btn_unlock);
        unlock.performClick();
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtil.isAllPacksUnlocked(context.getContentResolver()));

        IabHelper.grantPurchases(true);
        unlock.performClick();
        assertEquals("Purchase succeeded", ShadowToast.getTextOfLatestToast());
        assertTrue(AppUtil.isAllPacksUnlocked(context.getContentResolver()));
        // Every pack is now unlocked, and level 121 is open with it. Level 121 is the first level
        // of pack 5 at 30 levels per pack.
        assertTrue(level(121).unlocked);
        // The store's purchase screen comes and goes.
        packs.pause().resume();
        // After pause and resume the unlock button is hidden.
        assertEquals(View.GONE, unlock.getVisibility());
    }
}
