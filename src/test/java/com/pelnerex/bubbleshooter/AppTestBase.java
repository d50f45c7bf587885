/*
 * Base for Robolectric tests that run the app as a device would. Before each test it takes the
 * application context, gives every media source playable info and runs the main looper until the
 * first-start database flag is set. After each test it resets billing. Helpers start activities
 * through their full lifecycle, click views by their text, and read or write pack and level rows
 * through the content provider.
 */
package com.pelnerex.bubbleshooter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelnerex.bubbleshooter.billing.IabHelper;
import com.pelnerex.bubbleshooter.billing.IapHelper;
import com.pelnerex.bubbleshooter.database.BubbleShooterContentProvider;
import com.pelnerex.bubbleshooter.database.table.LevelsTable;
import com.pelnerex.bubbleshooter.database.table.PacksTable;
import com.pelnerex.bubbleshooter.model.Level;
import com.pelnerex.bubbleshooter.model.Pack;
import com.pelnerex.bubbleshooter.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts each test as a phone starts the app: BubbleShooterApplication is created first and its
 * first-start import is awaited. The device's part: media files are playable.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context;

    @Before
    public void startApp() {
        context = RuntimeEnvironment.getApplication();
        // Every media source reports a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Waiting for the import flag means every test sees the imported rows.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(BubbleShooterApplication.KEY_IS_DATABASE_INITIALIZED, false));
    }

    @After
    public void resetBilling() {
        // Undoes billing setup and purchases, so each test starts from the same billing state.
        IapHelper.shutdown();
        IabHelper.grantPurchases(false);
    }

    /** Runs the main looper until the condition holds; background threads go on meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        // Fails after ten seconds. Each pass runs the main looper's pending tasks, then sleeps 5
        // ms so background threads can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return controller(cls, intent).get();
    }

    /** The main menu, once its billing setup has restored the purchases. */
    protected MainActivity startMain() {
        MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
        // Idles once more so that callbacks posted after initialization run before the test looks
        // at the menu.
        waitFor(IapHelper::isInitialized);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    protected static Intent nextStarted(Activity activity) {
        // Takes the next intent the activity started, or null if there is none; each call uses one
        // up.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the view that shows the text, as the player does. */
    protected static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match; with no match, get throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    protected Level level(long id) {
        Cursor cursor = context.getContentResolver().query(BubbleShooterContentProvider.CONTENT_URI_LEVELS,
                LevelsTable.PROJECTION, "_id = ?", new String[] { String.valueOf(id) }, null);
        // The id must exist; moveToFirst positions the cursor on its only row.
        cursor.moveToFirst();
        return Level.buildFromCursor(cursor);
    }

    protected Pack pack(long id) {
        Cursor cursor = context.getContentResolver().query(BubbleShooterContentProvider.CONTENT_URI_PACKS,
                PacksTable.PROJECTION, "_id = ?", new String[] { String.valueOf(id) }, null);
        cursor.moveToFirst();
        return Pack.buildFromCursor(cursor);
    }

    protected void updateLevel(long id, String column, Object value) {
        ContentValues values = new ContentValues();
        // The value goes in as text. SQLite's integer affinity on these columns stores numeric
        // text as a number.
        values.put(column, String.valueOf(value));
        context.getContentResolver().update(BubbleShooterContentProvider.CONTENT_URI_LEVELS, values, "_id = ?",
                new String[] { String.valueOf(id) });
    }
}
