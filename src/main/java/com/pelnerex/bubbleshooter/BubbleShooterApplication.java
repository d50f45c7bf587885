/*
 * Sets up app configuration at process start, then either shows a dev-mode toast or starts crash
 * reporting. It launches the content initializer unless a stored preference flag says content is
 * already initialized. On termination it interrupts any running initializer and, while the flag is
 * still unset, deletes pack and level rows.
 */
package com.pelnerex.bubbleshooter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.pelnerex.bubbleshooter.content.ContentInitializer;
import com.pelnerex.bubbleshooter.database.BubbleShooterContentProvider;
import com.pelnerex.bubbleshooter.util.AppConfig;
import com.crittercism.app.Crittercism;

public class BubbleShooterApplication extends Application {

	private static BubbleShooterApplication mInstance;
	private ContentInitializer mContentInitializer;

	public static final String KEY_IS_DATABASE_INITIALIZED = "KEY_IS_DATABASE_INITIALIZED";

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before getContext() is called, since that method dereferences this
		// field.
		mInstance = this;

		// Runs before isDevMode() so the mode check reads initialized configuration.
		AppConfig.init(this);

		if (AppConfig.isDevMode()) {
			Toast.makeText(this, "App running in DEV_MODE", Toast.LENGTH_LONG)
					.show();
		} else {
			Crittercism.init(getApplicationContext(),
					"YOUR_CRITTERCISM_APP_ID");
		}

		if (!isContentInitialized()) {
			// onCreate runs on the main thread, so this Handler is bound to the main looper.
			mContentInitializer = new ContentInitializer(this, new Handler());
			mContentInitializer.start();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (mContentInitializer != null) {
			mContentInitializer.interrupt();
		}
		// Drop partially imported content so the next start imports it again
		if (!isContentInitialized()) {
			getContentResolver().delete(
					BubbleShooterContentProvider.CONTENT_URI_PACKS, null, null);
			getContentResolver().delete(
					BubbleShooterContentProvider.CONTENT_URI_LEVELS, null, null);
		}
	}

	public static Context getContext() {
		return mInstance.getApplicationContext();
	}

	private boolean isContentInitialized() {
		// A missing key reads as false, so a fresh install starts the initializer.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				KEY_IS_DATABASE_INITIALIZED, false);
	}

}
