/*
 * Dialog-style screen shown when a pack is locked, configured by intent extras giving its type and
 * its pack and level ids. Back closes it, and unlock starts an IapHelper purchase for the pack
 * derived from the type. Replay is wired only for the end-of-pack type and restarts the given
 * level in GameActivity. A successful purchase unlocks packId through AppUtil, and any activity
 * result is offered to IapHelper and then closes the dialog.
 */
package com.pelnerex.bubbleshooter.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.pelnerex.bubbleshooter.R;
import com.pelnerex.bubbleshooter.billing.IapHelper;
import com.pelnerex.bubbleshooter.model.NotEnoughDialogType;
import com.pelnerex.bubbleshooter.util.AppUtil;

public class NotEnoughDialogActivity extends BaseActivity implements View.OnClickListener, IapHelper.OnPurchaseFinishedListener {

    private NotEnoughDialogType type;
    private Long packId;
    private Long levelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, which is why this comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_not_enough_dialog);

        // A transparent window background leaves only the layout's drawn area visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_unlock).setOnClickListener(this);

        // The type extra is required, because switching on a null enum throws
        // NullPointerException; missing id extras default to 0.
        type = (NotEnoughDialogType) this.getIntent().getSerializableExtra("NOT_ENOUGH_DIALOG_TYPE");
        packId = this.getIntent().getLongExtra("NOT_ENOUGH_DIALOG_PACK_NUMBER", 0);
        levelId = this.getIntent().getLongExtra("NOT_ENOUGH_DIALOG_LEVEL_NUMBER", 0);

        switch (type) {
            case START_PACK:
                // INVISIBLE keeps the button's layout space, and the button gets no click listener
                // for this type.
                findViewById(R.id.btn_replay).setVisibility(View.INVISIBLE);
                break;
            case END_PACK:
                findViewById(R.id.btn_replay).setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        mClickMediaPlayer.start();

        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_unlock:
                String purchaseName = null;
                switch (type) {
                    case START_PACK:
                        purchaseName = String.format("com.pelnerex.bubbleshooter.scene%d", packId);
                        break;
                    case END_PACK:
                        // The next pack is the one to unlock.
                        purchaseName = String.format("com.pelnerex.bubbleshooter.scene%d", ++packId);
                        break;
                    default:
                        break;
                }
                IapHelper.launchPurchaseFlow(purchaseName, this, this);
                break;

            case R.id.btn_replay:

                GameActivity.start(NotEnoughDialogActivity.this, levelId);

                finish();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IapHelper.flagEndAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!IapHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // The dialog closes after any result, whether or not the purchase succeeded.
        finish();
    }

    @Override
    public void onPurchaseFinished(String skuName, boolean purchased) {

        if(purchased) {

            AppUtil.unlockPack(getContentResolver(), packId);

        }

        String message = purchased ? "Purchase succeeded" : "Purchase failed";
        Toast.makeText(NotEnoughDialogActivity.this, message, Toast.LENGTH_LONG).show();
    }
}
