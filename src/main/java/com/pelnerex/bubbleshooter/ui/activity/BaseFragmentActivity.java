/*
 * Fragment-based counterpart of the activity base: the volume keys control the music stream, and
 * each start opens a Flurry session and a click sound player that stop closes again.
 */
package com.pelnerex.bubbleshooter.ui.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelnerex.bubbleshooter.R;
import com.flurry.android.FlurryAgent;

public class BaseFragmentActivity extends FragmentActivity {

    protected MediaPlayer mClickMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, getString(R.string.flurry));
        mClickMediaPlayer = MediaPlayer.create(this, R.raw.click);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

        // MediaPlayer.create returns null when the sound cannot be prepared, so release is
        // guarded.
        if (mClickMediaPlayer != null) {
            mClickMediaPlayer.release();
        }
    }
}
