/*
 * Product identifiers and licensing key for in-app billing. SKU_PACK takes a pack number through
 * String.format.
 */
package com.pelnerex.bubbleshooter.billing;

public interface IapConstants {
	String SKU_ALL_PACKS = "com.pelnerex.bubbleshooter.allscene";
	String SKU_NO_ADS = "com.pelnerex.bubbleshooter.removeads";
	String SKU_PACK = "com.pelnerex.bubbleshooter.scene%d";
	String PUBLIC_KEY = "YOUR_BASE64_LICENSE_PUBLIC_KEY";
}
