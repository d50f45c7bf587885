/*
 * Shows the pack selection screen with the same per-resume ad setup as level selection, and sells
 * an unlock of all packs. A button starts the purchase, the result comes back through
 * onActivityResult into the purchase helper, and a successful purchase unlocks all packs through
 * the content resolver.
 */
package com.pelnerex.bubbleshooter.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelnerex.bubbleshooter.R;
import com.pelnerex.bubbleshooter.billing.IapHelper;
import com.pelnerex.bubbleshooter.util.AppConfig;
import com.pelnerex.bubbleshooter.util.AppUtil;
import com.sibforce.revmodule.AdHandlerLayout;

public class ChoosePackActivity extends BaseFragmentActivity implements IapHelper.OnPurchaseFinishedListener {

    private LinearLayout layout;
    private AdHandlerLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pack);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This check runs on every resume, so the unlock button is hidden on the next resume after
        // all packs become unlocked.
        if (AppUtil.isAllPacksUnlocked(getContentResolver())) {
            findViewById(R.id.btn_unlock).setVisibility(View.GONE);
        }

        layout = (LinearLayout) findViewById(R.id.ads_container);

        if (AppConfig.isRemoveAds()) {
            layout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) findViewById(android.R.id.list).getLayoutParams();
            listParams.bottomMargin = 0;
        } else {
            String moduleId = getString(R.string.advModuleId);
            adLayout = new AdHandlerLayout(layout, moduleId, "00000000", "000000");
            layout.addView(adLayout);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        layout.removeAllViews();
        if (adLayout != null) {
            adLayout.destroy();
        }
    }

    public void backClick(View view) {
        mClickMediaPlayer.start();
        finish();
    }

    public void infoClick(View view) {
        mClickMediaPlayer.start();

        Intent intent = new Intent(this, InfoDialogActivity.class);
        startActivity(intent);
    }

    public void buyPackClick(View view) {
        mClickMediaPlayer.start();
        // This activity serves both as the launching activity and as the listener that receives
        // onPurchaseFinished.
        IapHelper.launchPurchaseFlow("com.pelnerex.bubbleshooter.allscene", this, this);
    }

    @Override
    public void onPurchaseFinished(String sku, boolean status) {
        // Only a successful purchase unlocks packs, and a toast reports either outcome.
        if (status) {
            AppUtil.unlockAllPacks(getContentResolver());
        }

        Toast.makeText(this, status ? "Purchase succeeded" : "Purchase failed", Toast.LENGTH_LONG)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase helper sees the result first, and the default handling runs only when the
        // helper reports that it did not handle the request.
        if (!IapHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
