package sg.edu.nus.nuscard.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import sg.edu.nus.nuscard.api.CryptoHelper;
import sg.edu.nus.nuscard.exception.CardStorageException;
import sg.edu.nus.nuscard.model.LoginData;
import sg.edu.nus.nuscard.security.Marker;

/**
 *  LoginStore - provides methods to store associated data such as the encrypted login token or
 *  user's id into shared preferences.
 */
public class LoginStore implements Marker {

    private static final String TAG = "sg.edu.nus.nuscard.b.b";
    private Context context;

    /**
     * Create an instance of LoginStore with the appropriate context.
     * @param context Application/Service context.
     */
    public LoginStore(Context context)
    {
        this.context = context;
    }

    /**
     * Returns the data saved for the most recent login.
     *  (Note: token, user id and signing key will be decrypted for use.)
     *
     * @return LoginData containing the info associated with the most recent login.
     */
    public LoginData getLoginInfo()
    {
        String jwtEnc;
        String userIdEnc;
        String domain;
        String signingKeyEnc;
        String jwtTkn = null;
        String userId = null;
        String signingKey = null;
        // "LOGIN_RREFS" is spelled this way in every method of this class. Changing it in one
        // place would read or write a different file.
        SharedPreferences prefs = context.getSharedPreferences("LOGIN_RREFS",
                Context.MODE_PRIVATE);
        jwtEnc = prefs.getString("LOGIN_TKN", null);
        userIdEnc = prefs.getString("LOGIN_USER", null);
        // The domain is stored and read as plain text. Token, user id and signing key go through
        // CryptoHelper.
        domain = prefs.getString("LOGIN_DOMAIN", null);
        signingKeyEnc = prefs.getString("LOGIN_SIGNING_KEY", null);
        // An absent value stays null in LoginData and is not decrypted.
        if(jwtEnc != null)
            jwtTkn = CryptoHelper.decrypt(context, jwtEnc.getBytes());
        if(userIdEnc != null)
            userId = CryptoHelper.decrypt(context, userIdEnc.getBytes());
        if(signingKeyEnc != null)
            signingKey = CryptoHelper.decrypt(context, signingKeyEnc.getBytes());

        LoginData login = new LoginData();
        login.setToken(jwtTkn);
        login.setUserId(userId);
        login.setDomain(domain);
        login.setSigningKey(signingKey);

        return login;
    }

    /**
     * Saves the login data to shared preferences
     * @param response JSONObject containing the associated login info.
     * @throws CardStorageException Parsing exceptions.
     */
    public void saveLoginInfo(JSONObject response) throws CardStorageException
    {
        try {
            // Keys are initialised only here. updateToken encrypts without calling initKeys.
            CryptoHelper.initKeys(context);
            // All four fields are read and encrypted before any write, so a missing field throws
            // and nothing is saved.
            String jwtToken = response.getString("token").trim();
            String userId = response.getString("userid").trim();
            String domain = response.getString("domain").trim();
            String signingKey = response.getString("signing_key").trim();
            // Encryption Logic
            SharedPreferences prefs = context.getSharedPreferences("LOGIN_RREFS",
                    Context.MODE_PRIVATE);
            String jwtTokenEnc = CryptoHelper.encrypt(context, jwtToken.getBytes());
            String userIdEnc = CryptoHelper.encrypt(context, userId.getBytes());
            String signingKeyEnc = CryptoHelper.encrypt(context, signingKey.getBytes());

            // Each value is written in its own edit.
            prefs.edit().putString("LOGIN_TKN", jwtTokenEnc).apply();
            prefs.edit().putString("LOGIN_USER", userIdEnc).apply();
            prefs.edit().putString("LOGIN_DOMAIN", domain).apply();
            prefs.edit().putString("LOGIN_SIGNING_KEY", signingKeyEnc).apply();

        } catch (JSONException e) {
            // JSON and key store errors become CardStorageException.
            Log.e(TAG, e.getMessage(), e);
            throw new CardStorageException(e.getMessage());
        } catch (Exception e) {
            throw new CardStorageException(e.getMessage());
        }
    }

    /**
     * Returns the login user Id
     * @return User Id of the last logged in user; 'null' if none is stored
     */
    public String getLoggedInUser()
    {
        SharedPreferences prefs = context.getSharedPreferences("LOGIN_RREFS",
                Context.MODE_PRIVATE);
        String userIdEnc = prefs.getString("LOGIN_USER", null);
        // Null when no user is stored.
        return (userIdEnc != null)?
                CryptoHelper.decrypt(context, userIdEnc.getBytes()): null;
    }

    /**
     * Updates the login token that is stored.
     * @param responseInfo JSONObject containing the new token.
     * @throws CardStorageException Parsing exceptions.
     */
    public void updateToken(JSONObject responseInfo) throws CardStorageException
    {
        try {
            // Replaces only LOGIN_TKN. User id, domain and signing key keep their stored values.
            String jwtToken = responseInfo.getString("token").trim();
            // Encryption Logic
            SharedPreferences prefs = context.getSharedPreferences("LOGIN_RREFS",
                    Context.MODE_PRIVATE);
            String jwtTokenEnc = CryptoHelper.encrypt(context, jwtToken.getBytes());

            prefs.edit().putString("LOGIN_TKN", jwtTokenEnc).apply();

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new CardStorageException(e.getMessage());
        } catch (Exception e) {
            throw new CardStorageException(e.getMessage());
        }
    }

    /**
     * Checks if there is a login token stored.
     * @return true if the token exists. Return false otherwise.
     */
    public boolean hasToken()
    {
        SharedPreferences prefs = context.getSharedPreferences("LOGIN_RREFS",
                Context.MODE_PRIVATE);
        String jwtEnc = prefs.getString("LOGIN_TKN", null);
        // Checks presence only, without decrypting, so a stored but unreadable token still counts.
        return jwtEnc != null;
    }

    /**
     * Removes the saved login token.
     */
    public void clearToken()
    {
        SharedPreferences prefs = context.getSharedPreferences("LOGIN_RREFS",
                Context.MODE_PRIVATE);
        // Removes only the token, so getLoggedInUser and getLoginInfo still return the user,
        // domain and signing key.
        prefs.edit().remove("LOGIN_TKN").apply();
    }
}
