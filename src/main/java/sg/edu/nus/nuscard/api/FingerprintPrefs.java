/*
 * Reads and clears the fingerprint-login switch kept in the default shared preferences, under a
 * key taken from a string resource.
 */
package sg.edu.nus.nuscard.api;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import sg.edu.nus.nuscard.R;
import sg.edu.nus.nuscard.security.Marker;

public class FingerprintPrefs implements Marker {
    public static boolean isFingerprintEnabled(Context context) {
        // An unset preference counts as disabled.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_enable_fingerprint_key), false);
    }

    private static void setFingerprintEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // commit writes synchronously, so a following isFingerprintEnabled call already sees
        // false.
        edit.putBoolean(context.getString(R.string.pref_enable_fingerprint_key), enabled).commit();
    }

    public static void disableFingerprint(Context context) {
        setFingerprintEnabled(context, false);
    }
}
