package sg.edu.nus.nuscard.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import sg.edu.nus.nuscard.model.ScanEntry;
import sg.edu.nus.nuscard.model.UserScanRecord;
import sg.edu.nus.nuscard.security.Marker;

/**
 * ScanCardStore - Provides methods to store associated data such as the user's scan card
 *  information, which allows a new log to be added, a existing log to be removed or to get all
 *  associated logs
 */
public class ScanCardStore implements Marker {
    private static final String TAG = "sg.edu.nus.nuscard.b.g";
    private Context context;
    /**
     * Used as the preference key, so each user's log is a separate JSON entry in "SCANCARD_KEY".
     */
    private String userKey;

    /**
     * Retrieve an instance of ScanCardStore associated with the user.
     * @param context The application/service context.
     * @param userKey The associated userId to get the associated user's scan card log.
     */
    public ScanCardStore(Context context, String userKey)
    {
        this.context = context;
        this.userKey = userKey;
    }

    /**
     * Compares two scan card items to see if they are the same.
     * @param scanA User inputted scan entry.
     * @param scanB Scan entry to be compared with.
     * @return True, if they are functionally similar.
     */
    private boolean matchScanCards(ScanEntry scanA, ScanEntry scanB)
    {
        boolean isMatched = false;
        String[] items = scanA.getItems();
        String[] itemsComp = scanB.getItems();
        // Timestamps are compared to the second, so 10:15:30.100 and 10:15:30.900 match. Both
        // sides use the same format and locale.
        SimpleDateFormat matchDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss aaa");
        String compDate = matchDateFormat.format(scanA.getTimestamp());
        String dateAct = matchDateFormat.format(scanB.getTimestamp());
        // A match needs the same second and the same id list.
        if((compDate.equals(dateAct)) && (matchIds(items, itemsComp)))
        {
            isMatched = true;
            Log.e(TAG, "ScanCard matched");
        }else
        {
            Log.e(TAG, "ScanCards not match");
        }
        return isMatched;
    }

    /**
     * Compares two scan IDs to see if they are equal.
     * @param idsA User inputted scan ID.
     * @param idsB scan ID to be compared with.
     * @return True if the scan card items are the same.
     */
    private boolean matchIds(String[] idsA, String[] idsB)
    {
        boolean isMatched = false;
        Log.e(TAG, idsA.length + "");
        Log.e(TAG, idsB.length + "");
        // Lists must have the same length and the same order. Reordered ids do not match.
        if(idsA.length == idsB.length)
        {
            String strCompIds = TextUtils.join(";", idsA);
            String strActIds = TextUtils.join(";", idsB);
            Log.e(TAG, strCompIds);
            Log.e(TAG, strActIds);
            if(strCompIds.equals(strActIds))
            {
                Log.e(TAG, "matched");
                isMatched = true;
            }else
            {
                Log.e(TAG, "not matched");
            }
        }
        return isMatched;
    }

    /**
     * Gets the saved scan card entries.
     * @return List of scan entries.
     */
    public List<ScanEntry> getScanCards()
    {
        final SharedPreferences prefs = context.getSharedPreferences("SCANCARD_KEY",
                Context.MODE_PRIVATE);
        String json;
        Type itemType;
        UserScanRecord dbModel;
        itemType = new ScanCardListType(this).getType();
        Gson gson = new Gson();
        json = prefs.getString(userKey, "");
        dbModel = gson.fromJson(json, itemType);
        // Null when nothing is stored for the key or the stored record has no entries.
        return dbModel == null ? null : dbModel.getEntries();
    }

    /**
     * Save a scan card entry.
     * @param scanInfo Scan card entry to save.
     */
    public void addScanCard(ScanEntry scanInfo){
        final SharedPreferences prefs = context.getSharedPreferences("SCANCARD_KEY",
                Context.MODE_PRIVATE);
        String json;
        Type itemType;
        UserScanRecord dbModel;
        itemType = new ScanCardAddType(this).getType();
        Gson gson = new Gson();
        json = prefs.getString(userKey, "");
        dbModel = gson.fromJson(json, itemType);
        List<ScanEntry> entries = dbModel.getEntries();
        // The first add for a user starts a new list.
        if(entries == null)
            entries = new ArrayList<>();

        // Appended without a duplicate check, so the same scan can be stored twice.
        entries.add(scanInfo);
        dbModel.setEntries(entries);

        json = new Gson().toJson(dbModel, itemType);
        // The whole record is rewritten on every add.
        prefs.edit().putString(userKey, json).apply();
    }

    /**
     * Removes the scan card entry, if matched within the list of stored entries.
     * @param scanInfo Scan card entry to match.
     * @return The removed entry, or null if none matched.
     */
    public ScanEntry removeMatchingScanCard(ScanEntry scanInfo)
    {
        final SharedPreferences prefs = context.getSharedPreferences("SCANCARD_KEY",
                Context.MODE_PRIVATE);
        String json;
        Type itemType;
        UserScanRecord dbModel;
        itemType = new ScanCardRemoveType(this).getType();
        Gson gson = new Gson();
        json = prefs.getString(userKey, "");
        dbModel = gson.fromJson(json, itemType);
        List<ScanEntry> entries = dbModel == null ? null : dbModel.getEntries();
        if(entries != null)
        {
            // Only the first match is removed.
            for(ScanEntry info: entries)
            {
                if(matchScanCards(scanInfo, info))
                {
                    ScanEntry removedScanCard = info;
                    Log.e(TAG, "ScanCard found");
                    // The method returns right after removing, so the for-each loop never
                    // continues over the modified list.
                    entries.remove(info);
                    dbModel.setEntries(entries);

                    json = new Gson().toJson(dbModel, itemType);
                    prefs.edit().putString(userKey, json).apply();
                    return removedScanCard;
                }
            }
        }
        return null;
    }

    /**
     * Removes all card entries saved related to the user.
     */
    public void clearScanCards(){
        SharedPreferences prefs = context.getSharedPreferences("SCANCARD_KEY",
                Context.MODE_PRIVATE);
        // commit() writes synchronously, unlike apply() elsewhere. Only this user's entry is
        // removed.
        prefs.edit().remove(userKey).commit();
    }
}
