package com.google.android.vending.licensing;

import android.content.SharedPreferences;

/**
 * Stand-in for the licensing library's obfuscated preferences: values are written through the
 * obfuscator and read back through it; a missing or unreadable value gives the default.
 */
public class PreferenceObfuscator {

    private final SharedPreferences mPreferences;
    private final AESObfuscator mObfuscator;
    private SharedPreferences.Editor mEditor;

    public PreferenceObfuscator(SharedPreferences preferences, AESObfuscator obfuscator) {
        mPreferences = preferences;
        mObfuscator = obfuscator;
    }

    public void putString(String key, String value) {
        if (mEditor == null) {
            mEditor = mPreferences.edit();
        }
        mEditor.putString(key, mObfuscator.obfuscate(value, key));
    }

    public String getString(String key, String defValue) {
        String stored = mPreferences.getString(key, null);
        String value = stored == null ? null : mObfuscator.unobfuscate(stored, key);
        return value == null ? defValue : value;
    }

    public void commit() {
        if (mEditor != null) {
            mEditor.commit();
            mEditor = null;
        }
    }
}
