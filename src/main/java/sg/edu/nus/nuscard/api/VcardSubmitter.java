package sg.edu.nus.nuscard.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import sg.edu.nus.nuscard.model.CardSummary;
import sg.edu.nus.nuscard.model.LoginData;
import sg.edu.nus.nuscard.security.Marker;
import sg.edu.nus.nuscard.storage.LoginStore;

/**
 * Posts scan payloads to the card-processing endpoint, using the login details held in LoginStore.
 */
public class VcardSubmitter implements Marker {
    private static final String logTag = "sg.edu.nus.nuscard.g.u";

    /**
     * Sends raw scan data with device id, user id, domain and token. A JSON error is logged and
     * reported through callback.onError. Any other exception goes to the caller.
     */
    public static void submitScan(final Context context, String scanData, final ScanCallback callback) {
        Context context2 = context;
        ScanCallback scanCallback = callback;
        LoginStore memoryInstance = new LoginStore(context2);
        LoginData info = memoryInstance.getLoginInfo();
        JSONObject param = new JSONObject();
        try {
            String token = info.getToken();
            String uuid2 = info.getUserId();
            String domain = info.getDomain();
            String androidId = QrCodeHelper.getAndroidId(context);
            param.put("deviceid", androidId);
            param.put("userid", uuid2);
            param.put("domain", domain);
            param.put("token", token);
            param.put("scan_data", scanData);
            String str = "scan_ts";
            // scan_ts is epoch milliseconds as a decimal string, e.g. "1700000000000".
            StringBuilder sb5 = (sb5 = new StringBuilder());
            String str4 = sb5.append("").append(System.currentTimeMillis()).toString();
            param.put(str, str4);
            Log.e(logTag, str4);
            // Responses go through StatusCallbackAdapter here, while submitEvent uses
            // ResultCallbackAdapter for the same endpoint.
            ApiClient.postJson(context2, param, "https://cards.example/vcards-api/vcards/process-code", new StatusCallbackAdapter(scanCallback));
        } catch (JSONException e) {
            String str2 = logTag;
            JSONException jSONException = e;
            String message2 = jSONException.getMessage();
            Log.e(str2, message2, jSONException);
            scanCallback.onError(e.getMessage());
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Builds the same payload as submitScan, but scan_data and eventid come from the card summary.
     * With a null summary both keys are left out and the rest is still posted.
     */
    public static void submitEvent(final Context context, CardSummary cardSummary, final ScanCallback callback) {
        Context context2 = context;
        CardSummary cardSummary2 = cardSummary;
        ScanCallback scanCallback = callback;
        LoginStore memoryInstance = new LoginStore(context2);
        LoginData info = memoryInstance.getLoginInfo();
        JSONObject param = new JSONObject();
        try {
            String token = info.getToken();
            String uuid2 = info.getUserId();
            String domain = info.getDomain();
            String androidId = QrCodeHelper.getAndroidId(context);
            param.put("deviceid", androidId);
            param.put("userid", uuid2);
            param.put("domain", domain);
            param.put("token", token);
            String str2 = "scan_ts";
            StringBuilder sb5 = (sb5 = new StringBuilder());
            String str4 = sb5.append("").append(System.currentTimeMillis()).toString();
            param.put(str2, str4);
            if (cardSummary2 != null) {
                // scan_data takes the summary's token and eventid takes its user id, exactly as
                // mapped here.
                String eventid2 = cardSummary2.getToken();
                param.put("scan_data", eventid2);
                String uuid3 = cardSummary2.getUserId();
                param.put("eventid", uuid3);
            }
            ApiClient.postJson(context2, param, "https://cards.example/vcards-api/vcards/process-code", new ResultCallbackAdapter(scanCallback));
        } catch (JSONException e) {
            String str = logTag;
            JSONException jSONException = e;
            String message2 = jSONException.getMessage();
            Log.e(str, message2, jSONException);
            scanCallback.onError(e.getMessage());
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Receives the submit outcome. onError gets the JSON exception message when the payload cannot
     * be built.
     */
    public interface ScanCallback {
        void onError(String str);

        void onSuccess(JSONObject jSONObject);
    }
}
