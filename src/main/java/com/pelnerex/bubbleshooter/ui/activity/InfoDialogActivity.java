/*
 * Shows the info layout in a title-less window with a transparent background, so the previous
 * screen shows around it. The back button starts the inherited click player and closes the
 * activity.
 */
package com.pelnerex.bubbleshooter.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pelnerex.bubbleshooter.R;

/**
 * Shows the game's info text over the previous screen; its back button closes it.
 */
public class InfoDialogActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mClickMediaPlayer.start();
        finish();
    }
}
