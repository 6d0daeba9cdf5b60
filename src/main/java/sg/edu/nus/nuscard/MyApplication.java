package sg.edu.nus.nuscard;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue that every API call goes through.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * The system property "nuscard.server" (e.g. http://127.0.0.1:8080), when set, replaces the
     * scheme and host of every request's URL; unset, requests go out unchanged.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            final String server = System.getProperty("nuscard.server");
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(
                    url -> server == null ? url : url.replaceFirst("^https?://[^/]+", server)));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
