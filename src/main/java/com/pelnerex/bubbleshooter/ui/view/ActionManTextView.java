package com.pelnerex.bubbleshooter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view that shows a level's number in level_view.
 */
public class ActionManTextView extends TextView {

    public ActionManTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
