/*
 * Supports the dining screen. It picks one of twenty coloured shapes that stays fixed for a
 * 12-hour window, supplies a sliding animation and a countdown helper, and posts scanned dining
 * codes with the stored login. The shape comes from bucketing the clock into 43200-second periods,
 * hashing the period number with scramble or scrambleAlt, and mapping the hash modulo 20 to a
 * drawable. sendDiningCode reads LoginStore on each call and reports through DiningCodeCallback
 * via ApiCallbackForwarder.
 */
package sg.edu.nus.nuscard.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.core.content.ContextCompat;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import sg.edu.nus.nuscard.R;
import sg.edu.nus.nuscard.model.LoginData;
import sg.edu.nus.nuscard.security.Marker;
import sg.edu.nus.nuscard.storage.LoginStore;

public class DiningCodes implements Marker {

    private static final String TAG = "sg.edu.nus.nuscard.g.g";

    // Integer hash used to pick the shape for the current 12-hour period
    public static int scramble(int x) {
        // Each step mixes in a shifted copy of the value, and int overflow wraps silently as part
        // of the mixing. The right shifts keep the sign, so the result can be negative, and
        // callers apply Math.abs after % 20.
        int v1 = x - (x << 6);
        int v2 = v1 ^ (v1 >> 17);
        int v3 = v2 - (v2 << 9);
        int v4 = v3 ^ (v3 << 4);
        int v5 = v4 - (v4 << 3);
        int v6 = v5 ^ (v5 << 10);
        return v6 ^ (v6 >> 15);
    }

    /**
     * Counts down one minute from scanTime; for example, a scan 15000 ms ago gives 45000. Once a
     * minute has passed, the result goes negative instead of stopping at zero.
     */
    public static long remainingMillis(Date scanTime) {
        long now = new Date().getTime();
        long scanTimeMillis = scanTime.getTime();
        return 60000L - (now - scanTimeMillis);
    }

    /**
     * Turns the clock into a period index: seconds, minus a fixed offset, divided by 43200 and
     * truncated. For example, 86400 seconds past the offset gives period 2. Math.abs after % keeps
     * the index within 0..19, because the remainder's magnitude is below 20.
     */
    public static Drawable getDiningDrawable(Context context) {
        long now = System.currentTimeMillis();
        now /= 1000;
        now -= 1519844400;
        now /= 43200;
        int n = (int) now;
        int variation = Math.abs(scramble(n) % 20);
        return getShapeDrawable(context, variation);
    }

    /**
     * Orders the shapes as circle, diamond, square and triangle, each in blue, green, orange,
     * purple and red, so index = 5 * shape + colour; for example, 13 is the purple square. Any
     * value outside 0..19 falls back to the blue circle.
     */
    private static Drawable getShapeDrawable(Context context, int variation) {
        int resId;
        switch (variation) {
            case 0:
                resId = R.drawable.shape_circle_blue;
                break;
            case 1:
                resId = R.drawable.shape_circle_green;
                break;
            case 2:
                resId = R.drawable.shape_circle_orange;
                break;
            case 3:
                resId = R.drawable.shape_circle_purple;
                break;
            case 4:
                resId = R.drawable.shape_circle_red;
                break;
            case 5:
                resId = R.drawable.shape_diamond_blue;
                break;
            case 6:
                resId = R.drawable.shape_diamond_green;
                break;
            case 7:
                resId = R.drawable.shape_diamond_orange;
                break;
            case 8:
                resId = R.drawable.shape_diamond_purple;
                break;
            case 9:
                resId = R.drawable.shape_diamond_red;
                break;
            case 10:
                resId = R.drawable.shape_square_blue;
                break;
            case 11:
                resId = R.drawable.shape_square_green;
                break;
            case 12:
                resId = R.drawable.shape_square_orange;
                break;
            case 13:
                resId = R.drawable.shape_square_purple;
                break;
            case 14:
                resId = R.drawable.shape_square_red;
                break;
            case 15:
                resId = R.drawable.shape_triangle_blue;
                break;
            case 16:
                resId = R.drawable.shape_triangle_green;
                break;
            case 17:
                resId = R.drawable.shape_triangle_orange;
                break;
            case 18:
                resId = R.drawable.shape_triangle_purple;
                break;
            case 19:
                resId = R.drawable.shape_triangle_red;
                break;
            default:
                resId = R.drawable.shape_circle_blue;
        }
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Slides the view from 250 px left to 250 px right of its position over three seconds, then
     * reverses, without end. Because fillAfter is set, the view keeps its last offset when the
     * animation stops.
     */
    public static Animation createSlideAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, -250f, Animation.ABSOLUTE, 250f,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animation.setDuration(3000);
        animation.setFillAfter(true);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    /**
     * Sends the code with the login, the portion as a string and the client time in milliseconds
     * as scan_ts. Unlike the AuthManager calls, it goes through postJsonWithAuth. A JSON build
     * error is reported as onFailure with an empty code.
     */
    public static void sendDiningCode(Context context, String diningCode, int portion, final DiningCodeCallback callback) {
        LoginStore store = new LoginStore(context);
        LoginData session = store.getLoginInfo();
        JSONObject body = new JSONObject();
        try {
            String token = session.getToken();
            String userId = session.getUserId();
            String domain = session.getDomain();
            body.put("deviceid", QrCodeHelper.getAndroidId(context));
            body.put("userid", userId);
            body.put("domain", domain);
            body.put("token", token);
            body.put("scan_data", diningCode);
            String timestamp = "" + System.currentTimeMillis();
            body.put("scan_ts", timestamp);
            body.put("portion", "" + portion);

            Log.e(TAG, timestamp);

            ApiClient.postJsonWithAuth(context, body, "https://cards.example/vcards-api/vcards/process-dining-code",
                    new ApiCallbackForwarder(callback));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            callback.onFailure(e.getMessage(), "");
        }
    }

    /**
     * A second hash in the same style. Because ~(x << 15) equals -(x << 15) - 1, those add steps
     * subtract the shifted value and one more. getDiningDrawableAlt uses it in place of scramble,
     * which gives a different shape sequence for the same periods.
     */
    public static int scrambleAlt(int x) {
        int v1 = x + ~(x << 15);
        int v2 = v1 ^ (v1 >> 10);
        int v3 = v2 + (v2 << 3);
        int v4 = v3 ^ (v3 >> 6);
        int v5 = v4 + ~(v4 << 11);
        return v5 ^ (v5 >> 16);
    }

    public static Drawable getDiningDrawableAlt(Context context) {
        long now = System.currentTimeMillis();
        now /= 1000;
        now -= 1519844400;
        now /= 43200;
        int n = (int) now;
        int variation = Math.abs(scrambleAlt(n) % 20);
        return getShapeDrawable(context, variation);
    }

    /**
     * onFailure takes the message first and the code second, the reverse of
     * ApiClient.ApiResponseCallback.
     */
    public interface DiningCodeCallback {
        void onSuccess(JSONObject responseObject);

        void onFailure(String errMsg, String code);

        void onUpdate(JSONObject responseObject);
    }

}
