package com.pelnerex.bubbleshooter;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
