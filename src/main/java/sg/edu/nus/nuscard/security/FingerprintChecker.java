/*
 * Detects whether the set of enrolled fingerprints differs from a stored baseline. When the store
 * returns null, hasFingerprintChanged saves the current enrolled ids as a sorted, dash-joined
 * string through FingerprintStore and reports no change. Otherwise it rebuilds that string and
 * compares it with the stored one. Enrolled ids are read by reflection from FingerprintManager.
 */
package sg.edu.nus.nuscard.security;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sg.edu.nus.nuscard.storage.FingerprintStore;

public class FingerprintChecker {
    private static final String logTag = "d";

    /**
     * Sorting makes the result independent of enrollment order: ids 7 and 3 give "3-7". A null or
     * empty list returns null. The list passed in is sorted in place.
     */
    private static String joinFingerIds(List<String> fingerIds) {
        String joined = null;

        if (fingerIds != null && fingerIds.size() > 0) {
            Collections.sort(fingerIds);

            joined = TextUtils.join("-", fingerIds);

            Log.e(logTag, joined);
        }

        return joined;
    }

    public static boolean hasFingerprintChanged(Context mContext) {
        boolean changed = false;

        try {
            String stored = loadStoredFingerprint(mContext);
            Log.e(logTag, "storedFingerStr = " + stored);
            if (stored != null) {
                List enrolled = loadEnrolledFingerIds(mContext);

                // If the enrolled ids can't be read, or none are enrolled, latest is null and
                // equalsIgnoreCase returns false, so an existing baseline reports a change.
                String latest = joinFingerIds(enrolled);
                Log.e(logTag, "latestFingerStr = " + latest);

                // Compare current fingerprint vs stored value
                if (!stored.trim().equalsIgnoreCase(latest)) {
                    changed = true;
                }
            } else {
                saveEnrolledFingerprints(mContext);
            }
        } catch (Exception e) {
            // Any exception here, for example from the store, leaves the result false.
            Log.e(logTag, e.getMessage(), e);
        }

        return changed;
    }

    public static void clearStoredFingerprint(Context mContext) {
        FingerprintStore store = new FingerprintStore(mContext);
        store.clearFingerprintInfo();
    }

    /**
     * Returns an empty list when the manager reports no fingerprints, and null when the system
     * service or any reflective step fails. saveEnrolledFingerprints treats null as nothing to
     * save.
     */
    private static List loadEnrolledFingerIds(Context mContext) {
        List fingerIds = null;

        try {
            fingerIds = new ArrayList();

            FingerprintManager fingerprintManager = (FingerprintManager) mContext
                    .getSystemService(Context.FINGERPRINT_SERVICE);

            Method getEnrolled = FingerprintManager.class
                    .getDeclaredMethod("getEnrolledFingerprints");

            Object enrolled = getEnrolled.invoke(fingerprintManager);

            if (enrolled != null) {
                Class<?> fingerPrintClass = Class.forName("android.hardware.fingerprint.Fingerprint");
                // From API 29 the id is read with getBiometricId, inherited from BiometricAuthenticator.Identifier.
                Method getFingerId = fingerPrintClass.getMethod(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ? "getBiometricId" : "getFingerId");

                for (int i = 0; i < ((List) enrolled).size(); i++) {
                    Object fingerprint = ((List) enrolled).get(i);

                    if (fingerprint != null) {
                        // Concatenating with "" turns the returned id into its string form.
                        String fingerId = getFingerId.invoke(fingerprint) + "";
                        fingerIds.add(fingerId);

                        Log.e(logTag, "FingerId: " + fingerId);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
            fingerIds = null;
        }

        return fingerIds;
    }

    private static String loadStoredFingerprint(Context mContext) {
        String stored = "";

        FingerprintStore store = new FingerprintStore(mContext);
        stored = store.getFingerprintInfo();

        return stored;
    }

    private static void saveEnrolledFingerprints(Context mContext) {
        List fingerIds = loadEnrolledFingerIds(mContext);

        // If the ids are readable but the list is empty, joinFingerIds returns null and null is
        // what gets saved.
        if (fingerIds != null) {
            String joined = joinFingerIds(fingerIds);

            FingerprintStore store = new FingerprintStore(mContext);
            store.saveFingerprintInfo(joined);
        }
    }

}
