/*
 * Drives in-app billing through one static IabHelper and keeps a single premium flag in private
 * preferences encrypted with AES. initialize must succeed first. Until then restorePurchases,
 * launchPurchaseFlow, handleActivityResult and flagEndAsync show any saved setup error and return
 * false or do nothing. Both purchases and restores end in setPremiumPurchasedStatus, and
 * isPremiumPurchased reads that flag back, defaulting to false. shutdown disposes the helper and
 * clears the state, so a later initialize starts over.
 */
package com.pelnerex.bubbleshooter.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.pelnerex.bubbleshooter.BubbleShooterApplication;
import com.pelnerex.bubbleshooter.billing.model.IabResult;
import com.pelnerex.bubbleshooter.billing.model.Inventory;
import com.pelnerex.bubbleshooter.billing.model.Purchase;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.PreferenceObfuscator;

import java.util.concurrent.CountDownLatch;

public final class IapHelper implements IapConstants {

	/**
	 * Request code attached to purchase launches. The activity result that carries it is passed
	 * back through handleActivityResult.
	 */
	public static final int PURCHASE_REQUEST_ID = Integer.MAX_VALUE - 1;
	private static final byte[] AES_OBFUSCATOR_SALT = new byte[] { 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0 };
	private static final String BILLING_INFO_PREFERENCE_NAME = "bi.dat";
	/**
	 * Preference key under which the premium flag is stored as the string "true" or "false".
	 */
	private static final String PREMIUM_PURCHASED_KEY = "svyDKgJCYCLcwhqEgBeq";
	/**
	 * Developer payload sent with each purchase and compared, ignoring case, when a new or
	 * restored purchase is checked.
	 */
	private static final String PURCHASE_PAYLOAD = "K-F2(%~j|W9;=zBRqh/O";
	/**
	 * Set only by a successful setup callback and cleared by shutdown. isInitialized() also
	 * requires helper to be non-null.
	 */
	private static boolean isInitialized = false;
	/**
	 * Text of the last setup failure, shown by handleBillingError and kept until a later failure
	 * overwrites it.
	 */
	private static String mErrorMessage;
	private static IabHelper helper;

	public static boolean isPremiumPurchased(Context context) {
		String ret = getPreferenceObfuscator(context).getString(
				PREMIUM_PURCHASED_KEY, Boolean.FALSE.toString());
		// Boolean.valueOf ignores case, and any value other than "true" gives false.
		return Boolean.valueOf(ret);
	}

	public interface OnPurchaseFinishedListener {
		public void onPurchaseFinished(String sku, boolean isSuccess);
	}

	public static boolean isInitialized() {
		return helper != null && isInitialized;
	}

	public interface OnIapHelperSetupCompletedListener {
		public void onIapHelperSetupCompletedListener();
	}

	public static void initialize(final Context context,
			final OnIapHelperSetupCompletedListener listener) {
		// A call made after a successful setup skips setup and calls the listener at once, on the
		// caller's thread.
		if (isInitialized()) {
			listener.onIapHelperSetupCompletedListener();
		} else {
			helper = new IabHelper(context, PUBLIC_KEY);
			// The Handler is bound to the calling thread, so the success callback is posted back
			// there. That thread needs a Looper.
			final Handler handler = new Handler();
			helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					// On failure the listener is never called, and the message is saved for
					// handleBillingError.
					if (result == null || !result.isSuccess()) {
						if (result == null) {
							mErrorMessage = "Reponse is null";
						} else {
							mErrorMessage = result.getMessage();
						}
						return;
					}

					isInitialized = true;

					handler.post(new Runnable() {
						public void run() {
							listener.onIapHelperSetupCompletedListener();
						}
					});
				}
			});
		}
	}

	public static void shutdown() {
		if (helper != null) {
			helper.dispose();
		}

		helper = null;
		isInitialized = false;
	}

	public static boolean restorePurchases(final Context context) {
		if (isInitialized()) {
			// Blocks the calling thread until queryInventoryAsync reports back. The one-element
			// arrays carry the callback's result and inventory out to this thread.
			final CountDownLatch signal = new CountDownLatch(1);
			final IabResult[] aresult = { null };
			final Inventory[] ainventory = { null };
			helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result,
						Inventory inv) {
					aresult[0] = result;
					ainventory[0] = inv;

					signal.countDown();
				}
			});
			try {
				signal.await();
			} catch (InterruptedException e) {
				// An interrupted wait reports failure without touching the stored flag.
				return false;
			}
			IabResult result = aresult[0];
			Inventory inventory = ainventory[0];

			if (result == null || result.isFailure() || inventory == null) {
				return false;
			}

			// Only a successful query reaches this line, so a failed query never changes the
			// premium flag.
			restorePremiumPurchase(context, inventory);

			return true;
		} else {
			handleBillingError();
			return false;
		}
	}

	public static void launchPurchaseFlow(final String sku,
			final Activity activity, final OnPurchaseFinishedListener listener) {
		try {
			// The wrapper stores the outcome first and then posts the caller's callback to the UI
			// thread. Any purchase outcome, success or not, overwrites the flag.
			launchPurchaseFlow(activity, sku,
					new OnPurchaseFinishedListener() {
						public void onPurchaseFinished(final String sku,
								final boolean isSuccess) {
							setPremiumPurchasedStatus(activity, isSuccess);
							activity.runOnUiThread(new Runnable() {
								public void run() {
									listener.onPurchaseFinished(sku, isSuccess);
								}
							});
						}
					});
		} catch (IllegalStateException e) {
			// ignored
		}
	}

	public static boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (isInitialized()) {
			return helper.handleActivityResult(requestCode, resultCode, data);
		} else {
			handleBillingError();
			return false;
		}
	}

	public static void flagEndAsync() {
		if (isInitialized()) {
			helper.flagEndAsync();
		}
	}

	private static void launchPurchaseFlow(Activity activity,
			final String skuName, final OnPurchaseFinishedListener listener) {
		if (isInitialized()) {
			helper.launchPurchaseFlow(activity, skuName,
					PURCHASE_REQUEST_ID,
					new IabHelper.OnIabPurchaseFinishedListener() {
						public void onIabPurchaseFinished(IabResult result,
								Purchase purchase) {
							// A purchase counts only when the result succeeded, a Purchase came
							// back and its payload matches PURCHASE_PAYLOAD.
							boolean isSuccess = result != null
									&& purchase != null && result.isSuccess()
									&& validatePayload(purchase
											.getDeveloperPayload());
							listener.onPurchaseFinished(skuName, isSuccess);
						}

						// For items already owned, the helper's verdict is passed through with no
						// payload check.
						public void onAlreadyPurchaseFinished(String sku,
								boolean isSuccess) {
							listener.onPurchaseFinished(sku, isSuccess);
						}
					}, PURCHASE_PAYLOAD);
		} else {
			handleBillingError();
		}
	}

	private static void handleBillingError() {
		if (mErrorMessage != null) {
			Toast.makeText(BubbleShooterApplication.getContext(), mErrorMessage,
					Toast.LENGTH_LONG).show();
		}
	}

	private static boolean validatePayload(String payload) {
		// The match ignores case, and a null payload gives false.
		return PURCHASE_PAYLOAD.equalsIgnoreCase(payload);
	}

	private static void restorePremiumPurchase(Context context,
			Inventory inventory) {
		// Only the no-ads SKU decides the restored flag. A missing purchase or a payload that does
		// not match stores false.
		Purchase p = inventory.getPurchase(SKU_NO_ADS);
		boolean hasPurchase = false;

		if (p != null) {
			hasPurchase = validatePayload(p.getDeveloperPayload());
		}
		setPremiumPurchasedStatus(context, hasPurchase);
	}

	private static void setPremiumPurchasedStatus(Context context,
			boolean isPurchased) {
		PreferenceObfuscator po = getPreferenceObfuscator(context);
		// Stored as the string form of the boolean, which isPremiumPurchased parses back.
		po.putString(PREMIUM_PURCHASED_KEY, isPurchased + "");
		po.commit();
	}

	private static PreferenceObfuscator getPreferenceObfuscator(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				BILLING_INFO_PREFERENCE_NAME, Context.MODE_PRIVATE);

		// The encoder's identity combines the device's ANDROID_ID with PUBLIC_KEY, so the stored
		// flag decodes only on the same device with the same key.
		final String deviceId = String.format(
				"%s-%s",
				Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID), PUBLIC_KEY);

		AESObfuscator obfuscator = new AESObfuscator(AES_OBFUSCATOR_SALT,
				context.getPackageName(), deviceId);

		return new PreferenceObfuscator(sp, obfuscator);
	}
}
