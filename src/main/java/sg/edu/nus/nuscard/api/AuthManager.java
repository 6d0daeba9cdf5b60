/*
 * Static entry points for signing in and keeping the session. Most network methods build a JSON
 * body keyed by the device id from QrCodeHelper, post it through ApiClient to a fixed endpoint,
 * and hand the reply to a small adapter that forwards to an AuthCallback. Replies are not stored
 * here: callers pass them back to saveSession or updateSession, which write through LoginStore.
 * Each read method opens a fresh LoginStore, so state is shared only through that store. A JSON
 * build error is logged and reported through callback.onError instead of being thrown.
 */
package sg.edu.nus.nuscard.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import sg.edu.nus.nuscard.MyApplication;
import sg.edu.nus.nuscard.R;
import sg.edu.nus.nuscard.exception.CardAccountException;
import sg.edu.nus.nuscard.exception.CardStorageException;
import sg.edu.nus.nuscard.model.LoginData;
import sg.edu.nus.nuscard.security.Marker;
import sg.edu.nus.nuscard.storage.LoginStore;

public class AuthManager implements Marker {

    /**
     * Package-visible so that TokenResponseListener logs under the same tag.
     */
    static final String TAG = "sg.edu.nus.nuscard.g.p";

    /**
     * Removes both the login held by LoginStore and the card held by NusCardStore; the two steps
     * do not depend on each other.
     */
    public static void clearSession(Activity context) {
        clearSessionData(context);
        CardManager.clearCardData(context);
    }

    /**
     * Result sink for every auth request: onSuccess gets the reply body, and onError gets only a
     * readable message because the adapters drop the server code.
     */
    public interface AuthCallback {
        void onSuccess(JSONObject responseObject);
        void onError(String message);
    }

    /**
     * Sends the credentials with the device id, and the reply reaches callback through
     * LoginCallbackAdapter; persisting it is left to the caller, for example through saveSession.
     */
    public static void login(Context context, String userId, String password, String domain, final AuthCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("deviceid", QrCodeHelper.getAndroidId(context));
            body.put("userid", userId);
            body.put("passwd", password);
            body.put("domain", domain);

            ApiClient.postJson(context, body, "https://cards.example/vcards-api/vcards/login", new LoginCallbackAdapter(callback));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            callback.onError(e.getMessage());
        }
    }

    /**
     * Exchanges an authorization code at the token endpoint, using form parameters built by
     * OAuthTokenRequest, on the application-wide Volley queue under the tag "postRequest". Parse
     * errors reach callback.onError, but network errors go only to ErrorLogListener, so callback
     * receives no call in that case.
     */
    public static void fetchOAuthToken(Context context, String code, final AuthCallback callback) {
        OAuthTokenRequest stringRequest = new OAuthTokenRequest(
                Request.Method.POST, "https://auth.example/adfs/oauth2/token",
                new TokenResponseListener(callback),
                new ErrorLogListener(),
                code
        );
        MyApplication.getInstance().addToRequestQueue(stringRequest, "postRequest");
    }

    /**
     * Storage failures are rethrown as CardAccountException with the same message; any other
     * exception is logged and rethrown unchanged.
     */
    public static void saveSession(Context context, JSONObject responseObject) throws CardAccountException {
        try {
            new LoginStore(context).saveLoginInfo(responseObject);
        } catch (CardStorageException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new CardAccountException(e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Needs a stored token. Without one it throws a plain Exception before anything is sent, and
     * the message joins the session-expired and log-in-again strings with a space. The reply goes
     * through RefreshTokenCallback, which clears the stored session when the server reports an
     * error.
     */
    public static void refreshToken(Context context, AuthCallback callback) throws Exception {
        JSONObject body = new JSONObject();
        LoginStore store = new LoginStore(context);
        LoginData session = store.getLoginInfo();
        try {
            String token = session.getToken();
            if (token == null) {
                String msg = context.getString(R.string.msg_session_expired);
                String subMsg = context.getString(R.string.msg_login_with_userid_passwd);
                String fullMsg = msg + " " + subMsg;
                throw new Exception(fullMsg);
            }
            String userId = session.getUserId();
            String domain = session.getDomain();
            body.put("deviceid", QrCodeHelper.getAndroidId(context));
            body.put("userid", userId);
            body.put("domain", domain);
            body.put("token", token);

            ApiClient.postJson(context, body, "https://cards.example/vcards-api/vcards/refresh-token",
                    new RefreshTokenCallback(callback, context));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            callback.onError(e.getMessage());
        }
    }

    public static boolean isLoggedIn(Context context) {
        return hasSession(context);
    }

    public static LoginData getSession(Context context) throws CardAccountException {
        try {
            LoginStore store = new LoginStore(context);
            return store.getLoginInfo();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            throw new CardAccountException(e.getMessage());
        }
    }

    public static void getUssoToken(Context context, String etoken, final AuthCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("deviceid", QrCodeHelper.getAndroidId(context));
            body.put("etoken", etoken);

            ApiClient.postJson(context, body, "https://cards.example/vcards-api/vcards/get-usso-token",
                    new UssoTokenCallback(callback));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            callback.onError(e.getMessage());
        }
    }

    /**
     * Uses the same error mapping as saveSession, but writes through LoginStore.updateToken
     * instead of saveLoginInfo.
     */
    public static void updateSession(Context context, JSONObject responseObject) throws CardAccountException {
        try {
            LoginStore store = new LoginStore(context);
            store.updateToken(responseObject);
        } catch (CardStorageException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new CardAccountException(e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            throw e;
        }
    }

    /**
     * CardAccountException from getSession propagates, and the result is whatever token the stored
     * session holds, which refreshToken treats as possibly null.
     */
    public static String getToken(Context context) throws CardAccountException {
        LoginData session = AuthManager.getSession(context);
        return session.getToken();
    }

    /**
     * Unlike refreshToken, this does not read the stored session; the caller supplies the token to
     * trade.
     */
    public static void getAccessToken(Context context, String token, final AuthCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("deviceid", QrCodeHelper.getAndroidId(context));
            body.put("token", token);

            ApiClient.postJson(context, body, "https://cards.example/vcards-api/vcards/get-access-token",
                    new AccessTokenCallback(callback));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            callback.onError(e.getMessage());
        }
    }

    public static String getUserId(Context context) throws CardAccountException {
        LoginData session = AuthManager.getSession(context);
        return session.getUserId();
    }

    /**
     * Any exception from opening or reading the store is logged and wrapped in
     * CardAccountException with the same message.
     */
    public static String getDomain(Context context) throws CardAccountException {
        try {
            LoginStore store = new LoginStore(context);
            return store.getLoginInfo().getDomain();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            throw new CardAccountException(e.getMessage());
        }
    }

    /**
     * Reads the exp claim, in seconds, from the token's JWT payload, scales it to milliseconds and
     * compares it with the clock. For example, exp 2000 becomes 2000000, and the token counts as
     * expired once the current time passes that. Any failure, such as a missing exp claim or an
     * unreadable token, is logged and rethrown.
     */
    public static boolean isTokenExpired(Context context) throws UnsupportedEncodingException, CardAccountException {
        try {
            String token = AuthManager.getToken(context);
            long exp = QrCodeHelper.decodeJwtPayload(token).get("exp").getAsLong() * 1000;//to ms
            return (new Date().getTime() > exp);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            throw e;
        }
    }

    /**
     * A session exists when LoginStore reports a token; isLoggedIn only wraps this.
     */
    public static boolean hasSession(Context context) {
        LoginStore store = new LoginStore(context);
        return store.hasToken();
    }

    public static void clearSessionData(Context context) {
        new LoginStore(context).clearToken();
    }


}
