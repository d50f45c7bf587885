/*
 * Classifies the screen as one of four reference resolutions and stores, in static fields, the
 * chosen type and the factors by which the real width and height differ from it. init must run
 * first; the getters only return what the last init left behind.
 */
package com.pelnerex.bubbleshooter.util;

import android.view.WindowManager;

public class ScreenUtil {

	public enum ScreenType{
		RES_320_480,
		RES_480_800,
		RES_600_1024,
		RES_768_1024
	}

	private static ScreenType mScreenType;
	//-1 when the screen matches a standard resolution exactly
	private static float mScaleWidth, mScaleHeight;
	
	//returns false when no screen type could be determined
	public static boolean init( WindowManager windowManager ){
		final int width = windowManager.getDefaultDisplay().getWidth();
		final int height = windowManager.getDefaultDisplay().getHeight();
		// The scales are reset on every call but mScreenType is not, so a later init on an
		// unmatched landscape screen keeps the previous type while reporting -1 scales.
		mScaleWidth = mScaleHeight = -1.0f;

        if( width == 320 && height == 480 )
		    mScreenType = ScreenType.RES_320_480;
        else
        if( width == 480 && height == 800 )
            mScreenType = ScreenType.RES_480_800;
        else
        if( width == 600 && height == 1024 )
            mScreenType = ScreenType.RES_600_1024;
        else
        if( width == 768 && height == 1024 )
            mScreenType = ScreenType.RES_768_1024;
		else {
            // Only portrait screens are approximated; a landscape size with no exact match leaves
            // the type unset on a first call.
            if( width < height ) {

                int closestWidth = 0, closestHeight = 0;

                //pick the standard resolution with the closest aspect ratio
                if( (width >= 600) ){
                    final int widthCount = 2;
                    final float ratios[] = new float[widthCount];
                    // Example: 720x1280 gives a ratio of 1.778. That is 0.071 away from the 1.707
                    // of 600x1024 and 0.444 away from the 1.333 of 768x1024, so RES_600_1024 is
                    // chosen, with scales of 1.2 and 1.25.
                    final float overallRatio = 1.0f * height / width;
                    ratios[0] = 1024.0f/600.0f;
                    ratios[1] = 1024.0f/768.0f;
                    float minRatio = Float.MAX_VALUE;
                    int closestWidthIndex = -1;
                    for( int i = 0; i < widthCount; ++i )
                        if( minRatio > Math.abs(ratios[i] - overallRatio) ){
                            minRatio = Math.abs(ratios[i] - overallRatio);
                            closestWidthIndex = i;
                        }
                    if( closestWidthIndex == -1 ) throw new RuntimeException("WTF!!!!");
                    switch( closestWidthIndex ){
                        case 0:
                            mScreenType = ScreenType.RES_600_1024;
                            closestWidth = 600;
                            closestHeight = 1024;
                            break;
                        case 1:
                            mScreenType = ScreenType.RES_768_1024;
                            closestWidth = 768;
                            closestHeight = 1024;
                            break;
                    }
                }else
                if (width >= 320 ){
                    mScreenType = ScreenType.RES_480_800;
                    closestWidth = 480;
                    closestHeight = 800;
                } else {
                    mScreenType = ScreenType.RES_320_480;
                    closestWidth = 320;
                    closestHeight = 480;
                }


                // count scale
                mScaleWidth = 1.0f * width / closestWidth;
                mScaleHeight = 1.0f * height / closestHeight;
            }
        }

		return (mScreenType != null);
	}

	public static ScreenType getScreenType(){
		return mScreenType;
	}

	public static float getScaleWidth(){
		return mScaleWidth;
	}

	public static float getScaleHeight(){
		return mScaleHeight;
	}

}
