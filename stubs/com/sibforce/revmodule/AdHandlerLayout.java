package com.sibforce.revmodule;

import android.graphics.Color;
import android.widget.LinearLayout;

/**
 * Stand-in for the RevModule banner ad view: it loads no ad and shows a plain empty grey banner
 * in the container it is made for.
 */
public class AdHandlerLayout extends LinearLayout {

    public AdHandlerLayout(LinearLayout container, String moduleId, String backgroundColor, String textColor) {
        super(container.getContext());
        setBackgroundColor(Color.GRAY);
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void destroy() {
    }
}
