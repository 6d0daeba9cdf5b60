/*
 * Keeps every account's scan results as one JSON array under SCANRESULT_KEY in the private
 * APP_PREFS preferences, and lets callers read, add, remove or clear them. Each method reloads and
 * parses the whole array with Gson, changes it in memory and writes it all back with apply(), so
 * nothing is cached between calls. Results are tied to an account by comparing ScanResult.userId
 * with the card number that CardManager.getCardNumber returns for the stored context.
 */
package sg.edu.nus.nuscard.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sg.edu.nus.nuscard.api.CardManager;
import sg.edu.nus.nuscard.model.ScanResult;
import sg.edu.nus.nuscard.security.Marker;

public class ScanResultStore implements Marker {

    private Context context;

    public ScanResultStore(Context context){
        this.context = context;

    }

    /**
     * Returns only results whose userId equals the current card number; results with a null userId
     * are skipped, and an empty or missing store gives an empty list rather than null.
     */
    public List<ScanResult> loadCurrentUserResults() {
        List<ScanResult> result = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("APP_PREFS",Context.MODE_PRIVATE);
        final Type rawType = new LoadScanResultsType(this).getType();
        String raw = prefs.getString("SCANRESULT_KEY","");
        // Gson returns null for the empty default string, hence the null check below.
        List<ScanResult> list = new Gson().fromJson(raw, rawType);
        String userId = CardManager.getCardNumber(context);
        if(list != null) {
            for (ScanResult s : list) {
                String scanUserId = s.getUserId();
                if (scanUserId != null && scanUserId.equals(userId)) {
                    result.add(s);
                }
            }
        }

        return result;

    }

    /**
     * Removes the first result with a matching scanId, saves the shortened array and returns the
     * removed result, or null if none matches or nothing is stored. It returns right after
     * list.remove, so the for-each loop never steps over the changed list.
     */
    public ScanResult removeResultById(String resultId){
        SharedPreferences prefs = context.getSharedPreferences("APP_PREFS",Context.MODE_PRIVATE);
        final Type rawType = new FindScanResultType(this).getType();
        String raw = prefs.getString("SCANRESULT_KEY","");
        List<ScanResult> list = new Gson().fromJson(raw, rawType);
        if(list != null) {
            for (ScanResult result : list) {
                String id = result.getScanId();
                if (id.equals(resultId)) {
                    list.remove(result);
                    raw = new Gson().toJson(list, rawType);
                    prefs.edit().putString("SCANRESULT_KEY", raw).apply();
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Appends without looking for an existing scanId, so adding the same result twice stores two
     * entries.
     */
    public void addResult(ScanResult result){
        SharedPreferences prefs = context.getSharedPreferences("APP_PREFS",Context.MODE_PRIVATE);

        final Type rawType = new SaveScanResultsType(this).getType();
        String raw = prefs.getString("SCANRESULT_KEY","");
        List<ScanResult> list = new Gson().fromJson(raw, rawType);
        // The first save starts from an empty list, since Gson parses the empty default to null.
        if(list == null){
            list = new ArrayList<ScanResult>();
        }

        list.add(result);
        raw = new Gson().toJson(list, rawType);
        prefs.edit().putString("SCANRESULT_KEY",raw).apply();
    }

    /**
     * Drops the current user's results and keeps every other account's; if nothing was stored,
     * nothing is written back.
     */
    public void clearCurrentUserResults(){
        SharedPreferences prefs = context.getSharedPreferences("APP_PREFS",Context.MODE_PRIVATE);
        final Type rawType = new ClearScanResultsType(this).getType();
        String raw = prefs.getString("SCANRESULT_KEY","");
        List<ScanResult> list = new Gson().fromJson(raw, rawType);
        String userId = CardManager.getCardNumber(context);
        if(list != null) {

            // The explicit iterator allows removal while looping, which a for-each loop over the
            // list would not.
            Iterator<ScanResult> i = list.iterator();
            while(i.hasNext()){
                ScanResult s = i.next();
                String scanUserId = s.getUserId();
                if(scanUserId != null && scanUserId.equals(userId)){
                    i.remove();
                }
            }
            // The filtered array is written back even when no entry matched, leaving the stored
            // data unchanged in that case.
            raw = new Gson().toJson(list, rawType);
            prefs.edit().putString("SCANRESULT_KEY",raw).apply();
        }
    }


}
