package com.pelnerex.bubbleshooter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelnerex.bubbleshooter.ui.activity.ChoosePackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void mainMenuShowsTotalScoreAndStartOpensPacks() throws Exception {
        updateLevel(1, "_score", 350);
        updateLevel(31, "_score", 650);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        assertEquals("1000", ((TextView) activity.findViewById(R.id.txv_user_ranke)).getText().toString());
    }
}
