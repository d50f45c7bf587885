/*
 * Reads display metrics from the default display and logs them through Logger at error level,
 * together with the intrinsic and minimum sizes of two drawables. detectDensity, getDisplayHeight
 * and getDisplayWidth each fetch fresh metrics through getDisplayMetrics. printDebugInfo combines
 * their results into one block of log lines framed by dashed separators.
 */
package com.pelnerex.bubbleshooter.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pelnerex.bubbleshooter.R;

public class DebugUtil {

	/**
	 * @return a description of the screen density
	 */
	public static String detectDensity(Context context) {

		String densityStr = null;

		DisplayMetrics dm = getDisplayMetrics(context);

		// densityDpi is tested for equality against the four classic buckets (120, 160, 240, 320).
		// Any other value, such as a 480 dpi screen, falls to the last branch and gives "Density
		// is neither HIGH, MEDIUM OR LOW.  Density is 480".
		int density = dm.densityDpi;
		if (density == DisplayMetrics.DENSITY_XHIGH) {
			densityStr = "DENSITY_XHIGH... Density is "
					+ String.valueOf(density);
		} else if (density == DisplayMetrics.DENSITY_HIGH) {
			densityStr = "DENSITY_HIGH... Density is " + String.valueOf(density);
		} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
			densityStr = "DENSITY_MEDIUM... Density is "
					+ String.valueOf(density);
		} else if (density == DisplayMetrics.DENSITY_LOW) {
			densityStr = "DENSITY_LOW... Density is " + String.valueOf(density);
		} else {
			densityStr = "Density is neither HIGH, MEDIUM OR LOW.  Density is "
					+ String.valueOf(density);
		}
		return densityStr;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// A new DisplayMetrics object is filled on every call, so the values reflect the display
		// at that moment, for example after a rotation.
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics;
	}

	public static int getDisplayHeight(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);
		return dm.heightPixels;
	}

	public static int getDisplayWidth(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);
		return dm.widthPixels;
	}

	public static void printDebugInfo(Context context) {
		Logger.e(DebugUtil.class, "--------- UI Debug information --------- ");
		Logger.e(DebugUtil.class, detectDensity(context));
		Logger.e(DebugUtil.class, "height: " + getDisplayHeight(context));
		Logger.e(DebugUtil.class, "width: " + getDisplayWidth(context));
		// Each of these lines loads the drawable from resources again rather than reusing one
		// instance.
		Logger.e(DebugUtil.class, "start instinct height: " + context.getResources().getDrawable(R.drawable.but_start).getIntrinsicHeight());
        Logger.e(DebugUtil.class, "start instinct width: " + context.getResources().getDrawable(R.drawable.but_start).getIntrinsicWidth());
        Logger.e(DebugUtil.class, "start minimum height: " + context.getResources().getDrawable(R.drawable.but_start).getMinimumHeight());
        Logger.e(DebugUtil.class, "start minimum width: " + context.getResources().getDrawable(R.drawable.but_start).getMinimumWidth());
        Logger.e(DebugUtil.class, "logo instinct height: " + context.getResources().getDrawable(R.drawable.logo).getIntrinsicHeight());
        Logger.e(DebugUtil.class, "logo instinct width: " + context.getResources().getDrawable(R.drawable.logo).getIntrinsicWidth());
        Logger.e(DebugUtil.class, "logo minimum height: " + context.getResources().getDrawable(R.drawable.logo).getMinimumHeight());
        Logger.e(DebugUtil.class, "logo minimum width: " + context.getResources().getDrawable(R.drawable.logo).getMinimumWidth());
		Logger.e(DebugUtil.class, "-------------------------");
	}
}
