package sg.edu.nus.nuscard.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sg.edu.nus.nuscard.api.DateUtil;
import sg.edu.nus.nuscard.model.ScanEntry;
import sg.edu.nus.nuscard.model.UserScanRecord;
import sg.edu.nus.nuscard.security.Marker;

/**
 * Keeps one JSON UserScanRecord per scan list in the SCANCARD_KEY preferences, keyed by list id.
 */
public class UserStore implements Marker {
    private static final String TAG = "sg.edu.nus.nuscard.b.j";
    private Context context;

    public UserStore(Context context){
        this.context = context;
    }

    /**
     * Treats every key in SCANCARD_KEY as a list id whose value is a UserScanRecord. Card numbers
     * match ignoring case, and the matching ids are sorted before they are returned.
     */
    public List<String> findListIdsByCardNumber(String cardNumber){
        List<String> result = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("SCANCARD_KEY",Context.MODE_PRIVATE);
        Map<String,?> all = prefs.getAll();
        Set<String> keys = all.keySet();
        for(String key : keys){
            Log.e(TAG,key);
            final Type rawType = new LoadUserDataType(this).getType();
            String raw = prefs.getString(key,"");
            UserScanRecord record = new Gson().fromJson(raw, rawType);
            if(record.getDomain().equalsIgnoreCase(cardNumber)){
                Log.e(TAG,"userid : "+key);
                result.add(key);
            }
        }
        DateUtil.sortDateSuffixList(result);
        return result;
    }

    /**
     * Overwrites any record already stored for this list id, so earlier entries are lost. apply()
     * writes in the background.
     */
    public void saveList(String listId,String cardNumber){
        SharedPreferences prefs = context.getSharedPreferences("SCANCARD_KEY",Context.MODE_PRIVATE);

        UserScanRecord record = new UserScanRecord();
        record.setUserId(listId);
        record.setDomain(cardNumber);
        record.setEntries(new ArrayList<ScanEntry>());

        final Type rawType = new SaveUserDataType(this).getType();
        String raw = new Gson().toJson(record, rawType);
        prefs.edit().putString(listId,raw).apply();
    }
}
