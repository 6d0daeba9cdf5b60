/*
 * Sends JSON POST requests through the application's shared Volley queue. Each method first adds
 * the device IP address and app version to the caller's body object, which changes that object in
 * place. It then wraps the body in a request that carries Basic authorization headers. postJson
 * reports through ApiResponseCallback via ApiSuccessHandler and ApiErrorHandler, while
 * postJsonWithAuth reports through ApiResultCallback via its own listener pair.
 */
package sg.edu.nus.nuscard.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

import sg.edu.nus.nuscard.MyApplication;
import sg.edu.nus.nuscard.security.AppVersion;
import sg.edu.nus.nuscard.security.DeviceInfo;
import sg.edu.nus.nuscard.security.Marker;

public class ApiClient implements Marker {

    /**
     * Log tag shared by the request handlers in this package.
     */
    static final String TAG = "sg.edu.nus.nuscard.g.E";

    public interface ApiResultCallback {
        void onSuccess(JSONObject data);
        void onFailure(String code, String message);
        void onExpired(String code, String message);
        void onAlternateSuccess(JSONObject data);
    }

    public interface ApiResponseCallback {
        void onSuccess(JSONObject body);
        void onFailure(String code, String message);
        void onError(String code, String message);
    }

    public static void postJson(Context context, JSONObject jsonRequestBody, String url, ApiResponseCallback callback) {
        Log.e(TAG, "invoking Volley: URL = " + url);
        // A failed put is only logged; the request is still sent, possibly without these fields.
        try {
            jsonRequestBody.put("ipaddr", DeviceInfo.getIpAddress());
            jsonRequestBody.put("version", AppVersion.getVersion(context));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        JsonPostRequest jsonPostRequest = new JsonPostRequest(Request.Method.POST, url, jsonRequestBody, new ApiSuccessHandler(callback), new ApiErrorHandler(callback));
        // The "postRequest" tag groups this request with those queued by postJsonWithAuth.
        MyApplication.getInstance().addToRequestQueue(jsonPostRequest, "postRequest");
    }

    public static void postJsonWithAuth(Context context, JSONObject jsonRequestBody, String url, ApiResultCallback callback) {
        try {
            jsonRequestBody.put("ipaddr", DeviceInfo.getIpAddress());
            jsonRequestBody.put("version", AppVersion.getVersion(context));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        BasicAuthJsonRequest request = new BasicAuthJsonRequest(Request.Method.POST, url, jsonRequestBody, new JsonResponseListener(callback), new ResponseErrorListener(callback));
        MyApplication.getInstance().addToRequestQueue(request, "postRequest");
    }
}
