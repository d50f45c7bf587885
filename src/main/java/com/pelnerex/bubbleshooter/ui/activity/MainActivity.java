/*
 * Main menu screen. On creation it starts in-app billing setup and sums every stored level score
 * through the content provider to show as the player's total. It also hides the remove-ads button
 * once that purchase is recorded. Button handlers open the pack chooser, the games leaderboard
 * (signing in first when needed) or the remove-ads purchase flow. Purchase results arrive through
 * onPurchaseFinished, and activity results are offered to IapHelper before the base class. The
 * isFromSignIn flag ties the leaderboard click to the later sign-in callback.
 */
package com.pelnerex.bubbleshooter.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnerex.bubbleshooter.R;
import com.pelnerex.bubbleshooter.billing.IapHelper;
import com.pelnerex.bubbleshooter.database.BubbleShooterContentProvider;
import com.pelnerex.bubbleshooter.database.table.LevelsTable;
import com.pelnerex.bubbleshooter.database.table.PacksTable;
import com.pelnerex.bubbleshooter.model.Level;
import com.pelnerex.bubbleshooter.model.Pack;
import com.pelnerex.bubbleshooter.util.AppConfig;
import com.pelnerex.bubbleshooter.util.ScreenUtil;

/**
 * Main menu activity that leads the user to the game (pack chooser) or to the leaderboard.
 */
public class MainActivity extends BaseActivity implements IapHelper.OnPurchaseFinishedListener {

    /**
     * Set only by the leaderboard button and cleared on every onStart, so a sign-in that completes
     * without that click is not forwarded by onSignInSucceeded.
     */
    private boolean isFromSignIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Retrieve the WindowManager
        ScreenUtil.init(this.getWindowManager());

        // Load the content from the activity_main.xml file.
        setContentView(R.layout.activity_main);

        // Billing setup is posted to a Handler and runs after onCreate returns, while the score
        // query in loadUserRank runs synchronously on the main thread.
        initializeIAB();
        loadUserRank();
        // The flag persisted by onPurchaseFinished keeps the button hidden on later launches.
        if(AppConfig.isRemoveAds())
        {
            findViewById(R.id.btn_remove_ads).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        isFromSignIn = false;
    }

    public void handleStartClick(final View v) {

        mClickMediaPlayer.start();

        final Intent startActivityIntent = new Intent(MainActivity.this, ChoosePackActivity.class);
        startActivity(startActivityIntent);

    }

    public void handleLeaderboardClick(final View v) {

        // Start the appropriate leaderboard
        mClickMediaPlayer.start();

        // Set before the signed-in check, so when sign-in is needed its success callback is
        // forwarded to the base activity.
        isFromSignIn = true;

        // The result of this request comes back through onActivityResult, where IapHelper gets the
        // first chance at it.
        if (isSignedIn())
            startActivityForResult(this.getGamesClient().getLeaderboardIntent(getString(R.string.leadbord_id)), 1001);

        else// else login
            beginUserInitiatedSignIn();
    }

    public void handleDisableAdClick(final View v)
    {
        mClickMediaPlayer.start();
        IapHelper.launchPurchaseFlow("com.pelnerex.bubbleshooter.removeads", this, this);
    }

    /**
     *
     * @return total user score ( sum of all level scores )
     */
    private int getTotalScore()
    {
        // Queries all packs, then for each pack queries its levels filtered by _pack_id and adds
        // every level's score. For example, two packs whose levels score 100 and 250, and 40, give
        // 390. With no pack rows it returns 0. Each levels cursor is closed before the next pack
        // is read.
        int totalScore = 0;

        // -- get packs

        final ContentResolver contentResolver = this.getContentResolver();

        final Cursor packsCursor = contentResolver.query(BubbleShooterContentProvider.CONTENT_URI_PACKS, PacksTable.PROJECTION, null, null, null);

        // Move to the first row in the Cursor (returns false if the Cursor is empty)
        if (packsCursor.moveToFirst()) {

            // Create a loop to retrieve all packs scores
            do {

                final Pack pack = Pack.buildFromCursor(packsCursor);

                // -- get levels

                final Cursor levelsCursor = contentResolver.query(BubbleShooterContentProvider.CONTENT_URI_LEVELS, LevelsTable.PROJECTION, "_pack_id = ?",
                        new String[] { String.valueOf(pack.id) }, null);

                levelsCursor.moveToFirst();

                // -- add score of level to total user score.

                do {

                    final Level level = Level.buildFromCursor(levelsCursor);

                    totalScore += level.score;

                } while (levelsCursor.moveToNext());
                levelsCursor.close();

            } while (packsCursor.moveToNext());
            packsCursor.close();

        } else {
            packsCursor.close();

            return 0;
        }

        return totalScore;
    }



    public void initializeIAB() {
        Handler handler = new Handler();
        // Posting defers IapHelper setup until after onCreate has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Initialize In-App Billing.
                IapHelper.initialize(getApplicationContext(), new IapHelper.OnIapHelperSetupCompletedListener() {
                    // Restoring is chained to the setup-complete callback, so it never runs before
                    // IapHelper reports that initialization is done.
                    @Override
                    public void onIapHelperSetupCompletedListener() {
                        //During initialization restore the previously bought packs localy.
                        IapHelper.restorePurchases(MainActivity.this);
                    }
                });
            }
        });
    }

    @Override
    public void onPurchaseFinished(String skuName, boolean purchased) {

        // Only a successful purchase writes the flag and hides the button; a failure just shows
        // the toast below.
        if (purchased)
        {
            AppConfig.setRemoveAds(purchased);
            findViewById(R.id.btn_remove_ads).setVisibility(View.GONE);
        }


        String message = purchased ? "Purchase succeeded" : "Purchase failed";
        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IapHelper returns true when it consumed the result; otherwise the base class receives
        // it.
        if (!IapHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadUserRank()
    {
        // Called only from onCreate, so the shown number is the total at the time the activity was
        // created.
        int totalScore = getTotalScore();

        final TextView txvUserRank = (TextView)findViewById(R.id.txv_user_ranke);

        txvUserRank.setText(String.valueOf(totalScore));
    }

    /**
     * Only forward the sign-in success when the sign-in was started from the leaderboard button.
     */
    @Override
    public void onSignInSucceeded() {
        if(isFromSignIn)
            super.onSignInSucceeded();
    }

}
