package com.pelnerex.bubbleshooter.ui.activity;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.games.GamesClient;

/**
 * Stand-in for the Google Play games sign-in base activity: no sign-in service is reached. A
 * sign-in the user begins succeeds at once; nothing signs in by itself on start.
 */
public abstract class BaseGameActivity extends FragmentActivity {

    private final GamesClient mGamesClient = new GamesClient();

    public GamesClient getGamesClient() {
        return mGamesClient;
    }

    public boolean isSignedIn() {
        return mGamesClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        mGamesClient.connect();
        onSignInSucceeded();
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();
}
