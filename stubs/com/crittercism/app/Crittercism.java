package com.crittercism.app;

import android.content.Context;

/**
 * Stand-in for the Crittercism crash-report SDK: it reports nothing and reaches no server.
 */
public class Crittercism {

    public static void init(Context context, String appId) {
    }
}
