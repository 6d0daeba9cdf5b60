package sg.edu.nus.nuscard.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import sg.edu.nus.nuscard.security.Marker;

/**
 * Keeps a single fingerprint key in "APP_PREFS". NusCardStore uses the same file, so key names
 * must stay distinct.
 */
public class FingerprintStore implements Marker {

    private static final String TAG = "a";
    private Context context;

    /**
     * Construct a fingerprint store object.
     * @param context The activity context to be used.
     */
    public FingerprintStore(Context context)
    {
        this.context = context;
    }

    /**
     * Returns the biometric fingerprint key stored in shared preferences.
     * @return String data of the biometric fingerprint key stored. Return 'null'
     * if nothing is stored;
     */
    public String getFingerprintInfo()
    {
        SharedPreferences prefs = context.getSharedPreferences("APP_PREFS",
                Context.MODE_PRIVATE);
        // Null when nothing was ever saved or after clearFingerprintInfo.
        return prefs.getString("FINGERPRINT_INFO_KEY", null);
    }

    /**
     * Saves the biometric fingerprint key to shared preferences.
     * @param fpKey The fingerprint key to store.
     */
    public void saveFingerprintInfo(String fpKey)
    {
        try {
            SharedPreferences prefs = context.getSharedPreferences("APP_PREFS",
                    Context.MODE_PRIVATE);
            // apply() writes in the background. Exceptions here are logged only, so callers cannot
            // tell that a save failed.
            prefs.edit().putString("FINGERPRINT_INFO_KEY", fpKey).apply();
        }catch(Exception ex){
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Deletes the fingerprint key from shared preferences.
     */
    public void clearFingerprintInfo()
    {
        SharedPreferences prefs = context.getSharedPreferences("APP_PREFS",
                Context.MODE_PRIVATE);
        // Removes only the fingerprint key. The rest of "APP_PREFS", including the card, is kept.
        prefs.edit().remove("FINGERPRINT_INFO_KEY").apply();
    }
}
