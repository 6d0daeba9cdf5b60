/*
 * A Volley string request that posts an authorization-code grant as form parameters, made of the
 * code given to the constructor plus a fixed client id and redirect URI.
 */
package sg.edu.nus.nuscard.api;

import java.util.HashMap;
import java.util.Map;

class OAuthTokenRequest extends com.android.volley.toolbox.StringRequest {

    final String code;

    OAuthTokenRequest(int method, String url, com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener, String code) {
        super(method, url, listener, errorListener);
        this.code = code;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "authorization_code");
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("code", code);
        params.put("redirect_uri", "sg.edu.nus.nuscard://oauth2redirect");
        return params;
    }
}
