/*
 * A Volley error listener that only logs the failure under the tag "Error"; it never notifies a
 * caller.
 */
package sg.edu.nus.nuscard.api;

import android.util.Log;

class ErrorLogListener implements com.android.volley.Response.ErrorListener {

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        Log.e("Error", error.getMessage(), error);
    }
}
