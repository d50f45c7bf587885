/*
 * Shows the level selection screen for a pack. Unless ads are turned off, it builds an ad view
 * into the ad container on each resume and tears it down on each pause.
 */
package com.pelnerex.bubbleshooter.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnerex.bubbleshooter.R;
import com.pelnerex.bubbleshooter.util.AppConfig;
import com.sibforce.revmodule.AdHandlerLayout;

public class ChooseLevelActivity extends BaseFragmentActivity {

    /**
     * Key under which start puts the pack id into the launching intent.
     */
    public static final String EXTRA_PACK_ID = "EXTRA_PACK_ID";
    private LinearLayout layout;
    private AdHandlerLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_level);
    }

    @Override
    protected void onResume(){

        super.onResume();

        layout = (LinearLayout)findViewById(R.id.ads_container);
        if (AppConfig.isRemoveAds()){
            layout.setVisibility(View.GONE);
            // With ads off, the container is hidden and the list's bottom margin is set to zero,
            // so the list no longer keeps space below it.
            RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams)findViewById(android.R.id.list).getLayoutParams();
            listParams.bottomMargin = 0;
        }else{
            String moduleId = getString(R.string.advModuleId);
            adLayout = new AdHandlerLayout(layout, moduleId, "00000000", "000000");
            layout.addView(adLayout);
        }

    }

    @Override
    protected void onPause(){
        super.onPause();

        // Removing the views and destroying the ad here pairs with the fresh ad view added in
        // onResume, so ad views do not pile up across resumes.
        layout.removeAllViews();
        if (adLayout != null){
            adLayout.destroy();
        }
    }

    public static void start(Context context, long packId) {
        Intent intent = new Intent(context, ChooseLevelActivity.class);
        intent.putExtra(EXTRA_PACK_ID, packId);
        context.startActivity(intent);
    }

    public void backClick(View view) {
        mClickMediaPlayer.start();
        finish();
    }
}
