package sg.edu.nus.nuscard.api;

import org.json.JSONObject;

/**
 * Adapts ApiClient's response callback to VcardSubmitter.ScanCallback: a successful JSON body
 * passes through unchanged, and both failure kinds become onError with the message only, dropping
 * the code.
 */
class StatusCallbackAdapter implements ApiClient.ApiResponseCallback {

    final VcardSubmitter.ScanCallback callback;

    StatusCallbackAdapter(VcardSubmitter.ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(String code, String message) {
        callback.onError(message);
    }

    @Override
    public void onSuccess(JSONObject responseObject) {
        callback.onSuccess(responseObject);
    }

    @Override
    public void onError(String code, String message) {
        callback.onError(message);
    }
}
