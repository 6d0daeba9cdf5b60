/*
 * Builds and posts JSON scan requests for the logged-in user. Both methods read the token, user id
 * and domain from LoginStore, add the device id from QrCodeHelper and the current time in
 * milliseconds as a string, and pass the body to ApiClient.postJson with the same endpoint. They
 * differ in the payload and in the adapter that wraps the ScanCallback. A JSONException while
 * building the body is logged and passed to callback.onError, and no request is sent.
 */
package sg.edu.nus.nuscard.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import sg.edu.nus.nuscard.model.CardSummary;
import sg.edu.nus.nuscard.model.LoginData;
import sg.edu.nus.nuscard.security.Marker;
import sg.edu.nus.nuscard.storage.LoginStore;

public class VcardSubmitter implements Marker {
    private static final String TAG = "sg.edu.nus.nuscard.g.u";

    public static void submitScan(final Context context, String scanData, final ScanCallback callback) {
        LoginStore loginStore = new LoginStore(context);
        LoginData info = loginStore.getLoginInfo();
        JSONObject param = new JSONObject();
        try {
            String token = info.getToken();
            String userId = info.getUserId();
            String domain = info.getDomain();
            String androidId = QrCodeHelper.getAndroidId(context);
            param.put("deviceid", androidId);
            param.put("userid", userId);
            param.put("domain", domain);
            param.put("token", token);
            param.put("scan_data", scanData);
            // This timestamp is also written to the error log before the request is posted.
            String scanTime = "" + System.currentTimeMillis();
            param.put("scan_ts", scanTime);
            Log.e(TAG, scanTime);
            ApiClient.postJson(context, param, "https://cards.example/vcards-api/vcards/process-code", new StatusCallbackAdapter(callback));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            callback.onError(e.getMessage());
        }
    }

    public static void submitEvent(final Context context, CardSummary cardSummary, final ScanCallback callback) {
        LoginStore loginStore = new LoginStore(context);
        LoginData info = loginStore.getLoginInfo();
        JSONObject param = new JSONObject();
        try {
            String token = info.getToken();
            String userId = info.getUserId();
            String domain = info.getDomain();
            String androidId = QrCodeHelper.getAndroidId(context);
            param.put("deviceid", androidId);
            param.put("userid", userId);
            param.put("domain", domain);
            param.put("token", token);
            param.put("scan_ts", "" + System.currentTimeMillis());
            // With a null summary the request carries no scan_data or eventid. Otherwise the
            // summary's token becomes scan_data and its user id is sent as eventid.
            if (cardSummary != null) {
                param.put("scan_data", cardSummary.getToken());
                param.put("eventid", cardSummary.getUserId());
            }
            ApiClient.postJson(context, param, "https://cards.example/vcards-api/vcards/process-code", new ResultCallbackAdapter(callback));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            callback.onError(e.getMessage());
        }
    }

    /**
     * Result contract for both submit methods: onError receives a message string and onSuccess
     * receives the response JSON.
     */
    public interface ScanCallback {
        void onError(String message);

        void onSuccess(JSONObject response);
    }
}
