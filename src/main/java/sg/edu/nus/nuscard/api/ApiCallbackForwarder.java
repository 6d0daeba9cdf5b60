/*
 * Adapts the API client's four-way result callback to a dining-code callback: successes go to
 * onSuccess, alternate successes to onUpdate, and both failures and expiries to onFailure.
 */
package sg.edu.nus.nuscard.api;

import org.json.JSONObject;

class ApiCallbackForwarder implements ApiClient.ApiResultCallback {
    final DiningCodes.DiningCodeCallback delegate;

    @Override
    public void onSuccess(JSONObject data) {
        delegate.onSuccess(data);
    }

    @Override
    public void onFailure(String code, String message) {
        // The dining callback takes the message first and the code second, so the arguments are
        // swapped here and in onExpired.
        delegate.onFailure(message, code);
    }

    @Override
    public void onExpired(String code, String message) {
        delegate.onFailure(message, code);
    }

    @Override
    public void onAlternateSuccess(JSONObject data) {
        delegate.onUpdate(data);
    }

    ApiCallbackForwarder(DiningCodes.DiningCodeCallback delegate) {
        this.delegate = delegate;
    }
}
