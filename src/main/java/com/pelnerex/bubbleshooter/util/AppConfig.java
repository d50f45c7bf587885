/*
 * Keeps one process-wide instance that reads and writes a private "config" SharedPreferences file
 * and records the app's home directory path. init must run before any static getter or setter,
 * because they all go through getInstance, which throws until then. getHomeDir instead returns
 * null before init, because the path is set only in the constructor.
 */
package com.pelnerex.bubbleshooter.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class AppConfig {

    private static final String REMOVE_ADS = "REMOVE_ADS";
    private static final String FIRST_APP_RUNING = "FIRST_APP_RUNNING";
    private static final String SHOW_LEADBOARD_LOGIN = "SHOW_LEADBOARD_LOGIN";
    /**
     * Set only by init; calling init again replaces it and also recomputes homeDirPath.
     */
    protected static AppConfig mConf;

    protected final SharedPreferences mPref;
    protected static String homeDirPath;

    public static void init(Context context){
        mConf = new AppConfig(context);
    }

    protected AppConfig(Context context){
        mPref = context.getSharedPreferences( "config", Context.MODE_PRIVATE );
        // Uses the app-specific external files directory when FileUtil reports the SD card in use,
        // and internal storage otherwise; either way the path ends with a separator, so callers
        // can append file names directly.
        if( FileUtil.isSdCardUsed() )
            homeDirPath = context.getExternalFilesDir( null ).getAbsolutePath() + File.separator;
        else
            homeDirPath = context.getFilesDir().getAbsoluteFile() + File.separator;
    }

    public static boolean isDevMode(){
        return getInstance().mPref.getBoolean( "IS_DEV", false );
    }

    public static boolean isRemoveAds(){
        return getInstance().mPref.getBoolean( REMOVE_ADS, false );
    }

    public static boolean isFirstAppRunning(){
        // Defaults to true, so a fresh install reports its first run until setNotFirstAppRunning
        // stores false.
        return getInstance().mPref.getBoolean( FIRST_APP_RUNING, true );
    }

    public static void setNotFirstAppRunning(){
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        getInstance().mPref.edit().putBoolean( FIRST_APP_RUNING, false ).commit();
    }

    public static void setRemoveAds( final boolean removeAds ){
        getInstance().mPref.edit().putBoolean( REMOVE_ADS, removeAds ).commit();
    }

    public static boolean isShowLeadboardLogin() {
        return getInstance().mPref.getBoolean( SHOW_LEADBOARD_LOGIN, false );
    }

    public static void setShowLeadboardLogin() {
        getInstance().mPref.edit().putBoolean( SHOW_LEADBOARD_LOGIN, true ).commit();
    }

    public static AppConfig getInstance(){
        if( mConf == null )
            throw new RuntimeException( "AppConfig  is not initialized" );
        return mConf;
    }

    public static String getHomeDir(){
        return homeDirPath;
    }
}
