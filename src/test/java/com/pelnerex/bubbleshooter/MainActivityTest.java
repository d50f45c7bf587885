/*
 * Tests for the main menu and the screen scaling it sets up. The tests cover the total score, the
 * Start and Leaderboard buttons, and the remove-ads purchase, including how that purchase is kept.
 * The first test finds the launcher activity through the package manager and saves a PNG of its
 * rendered window.
 */
package com.pelnerex.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.GamesClient;
import com.pelnerex.bubbleshooter.billing.IabHelper;
import com.pelnerex.bubbleshooter.billing.IapHelper;
import com.pelnerex.bubbleshooter.ui.activity.ChoosePackActivity;
import com.pelnerex.bubbleshooter.ui.activity.MainActivity;
import com.pelnerex.bubbleshooter.util.AppConfig;
import com.pelnerex.bubbleshooter.util.ScreenUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

public class MainActivityTest extends AppTestBase {

    /** The README's start: the launcher activity of the manifest, with a screenshot of it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherShowsTheTotalScoreAndStartOpensThePacks() throws Exception {
        // Scores in pack 1 (level 1) and pack 2 (level 31) add up to the 1000 shown.
        updateLevel(1, "_score", 350);
        updateLevel(31, "_score", 650);
        // The activity comes from the manifest's launch intent, so the test checks whichever
        // activity the launcher opens.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        assertEquals("1000", ((TextView) activity.findViewById(R.id.txv_user_ranke)).getText().toString());

        // NATIVE graphics mode lets the decor view draw real pixels into an ARGB bitmap. The
        // bitmap is written at full PNG quality to target/main_menu.png.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main_menu.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        click(activity, "Start");
        assertEquals(ChoosePackActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /** A portrait screen smaller than the 480x800 layout it is matched to scales it down. */
    @Test
    @Config(qualifiers = "w400dp-h700dp-mdpi")
    public void aSmallerScreenScalesItsMatchedLayoutDown() {
        startMain();
        // A 400 by 700 dp mdpi screen is matched to the 480 by 800 layout. It scales by 400/480,
        // about 0.833, across and by 700/800, or 0.875, down.
        assertEquals(ScreenUtil.ScreenType.RES_480_800, ScreenUtil.getScreenType());
        assertEquals(400f / 480, ScreenUtil.getScaleWidth(), 1e-6f);
        assertEquals(700f / 800, ScreenUtil.getScaleHeight(), 1e-6f);
    }

    @Test
    public void leaderboardSignsInAndOpensTheLeaderboards() {
        MainActivity main = startMain();
        // The main activity starts signed out. Pressing Leaderboard signs in and starts the
        // leaderboards view action.
        assertFalse(main.isSignedIn());
        click(main, "Leaderboard");
        assertTrue(main.isSignedIn());
        assertEquals(GamesClient.ACTION_VIEW_LEADERBOARDS, nextStarted(main).getAction());
    }

    @Test
    public void removeAdsFailsUnpaidAndAGrantedPurchaseIsKeptAndRestored() {
        MainActivity main = startMain();
        // Starting the main activity has already written a value under this key in the bi.dat
        // preferences. That value is neither missing nor the string false, yet no premium purchase
        // is reported.
        String stored = context.getSharedPreferences("bi.dat", 0).getString("svyDKgJCYCLcwhqEgBeq", null);
        assertFalse(stored == null || stored.equals("false"));
        assertFalse(IapHelper.isPremiumPurchased(context));

        View button = main.findViewById(R.id.btn_remove_ads);
        // The unpaid click fails, and both the button and the ads setting stay as they were.
        button.performClick();
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(AppConfig.isRemoveAds());

        IabHelper.grantPurchases(true);
        button.performClick();
        // A granted purchase hides the button and turns ads off.
        assertEquals("Purchase succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, button.getVisibility());
        assertTrue(AppConfig.isRemoveAds());

        // The bi.dat preferences are cleared before a fresh main activity starts. The purchase
        // must still be found, so the button stays hidden.
        context.getSharedPreferences("bi.dat", 0).edit().clear().commit();
        assertEquals(View.GONE, startMain().findViewById(R.id.btn_remove_ads).getVisibility());
        assertTrue(IapHelper.isPremiumPurchased(context));
    }
}
