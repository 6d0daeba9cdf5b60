package sg.edu.nus.nuscard.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import sg.edu.nus.nuscard.api.CryptoHelper;
import sg.edu.nus.nuscard.exception.CardStorageException;
import sg.edu.nus.nuscard.model.NUSCardData;
import sg.edu.nus.nuscard.security.Marker;

/**
 * NusCardStore - Provides methods to store associated data such as the demographics info of the
 * user.
 */
public class NusCardStore implements Marker {

    private static final String TAG = "sg.edu.nus.nuscard.b.c";
    private Context context;

    /**
     * Construct an instance of NusCardStore with the appropriate context.
     * @param context The context of the application/service.
     */
    public NusCardStore(Context context)
    {
        this.context = context;
    }

    /**
     * Retrieves the NUS Card Demographic data.
     * @return NUSCardData demographics data model.
     * @throws CardStorageException Any deserialization / exceptions.
     */
    public NUSCardData getNusCard() throws CardStorageException
    {
        NUSCardData nusCardData = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences("APP_PREFS",
                    Context.MODE_PRIVATE);
            // Stored encrypted under "NUSCARD_KEY" in "APP_PREFS".
            String nusCardInfo = prefs.getString("NUSCARD_KEY", null);
            String decryptedJson = null;
            // A missing or empty value makes the method return null rather than throw.
            if ((nusCardInfo != null) && !nusCardInfo.isEmpty())
            {
                decryptedJson = CryptoHelper.decrypt(context, nusCardInfo.getBytes());
            }
            if (decryptedJson!= null){
                nusCardData = parseNusCard(new JSONObject(decryptedJson));
            }
        }catch(JSONException e){
            Log.e(TAG, e.getMessage(), e);
            throw new CardStorageException(e.getMessage());
        }
        catch(Exception e){
            // Every other failure, decryption included, is wrapped in CardStorageException with
            // the original message.
            Log.e(TAG, e.getMessage(), e);
            throw new CardStorageException(e.getMessage());
        }
        return nusCardData;
    }

    /**
     * Parse the Nus Card detail response.
     * @param cardJson JSON Object containing the nus card details received.
     * @return NUSCardData object, which the demographics object as key value pairs.
     * @throws CardStorageException JSONException thrown.
     */
    public NUSCardData parseNusCard(JSONObject cardJson) throws CardStorageException {
        NUSCardData nusCardData;
        try{
            //Set Card Information
            nusCardData = new NUSCardData();
            // User Id
            if(cardJson.has("userid")) {
                // Each field is optional. An absent key leaves the field unset, and only a present
                // but unreadable value throws.
                nusCardData.setUserId(cardJson.getString("userid"));
            }
            // Domain
            if(cardJson.has("domain")) {
                nusCardData.setDomain(cardJson.getString("domain"));
            }
            // Card Id
            if(cardJson.has("cardid")) {
                nusCardData.setCardId(cardJson.getString("cardid"));
            }
            // Name
            if(cardJson.has("name")) {
                nusCardData.setName(cardJson.getString("name"));
            }
            if(cardJson.has("nuscard_image")) {
                nusCardData.setPhoto(cardJson.getString("nuscard_image"));
            }

        }catch(JSONException e){
            Log.e(TAG, e.getMessage(), e);
            throw new CardStorageException(e.getMessage());
        }
        return nusCardData;
    }

    /**
     * Removes the NUS Card Model in shared preferences.
     */
    public void clearNusCard()
    {
        SharedPreferences prefs = context.getSharedPreferences("APP_PREFS",
                Context.MODE_PRIVATE);
        prefs.edit().remove("NUSCARD_KEY").apply();
    }

    /**
     * Saves the NUSCard JSON object in shared preferences for persistence.
     * @param nuscardItem JSON object to save.
     * @throws IOException SDK method exceptions thrown.
     * @throws InvalidAlgorithmParameterException SDK method exceptions thrown.
     * @throws InvalidKeyException SDK method exceptions thrown.
     * @throws KeyStoreException SDK method exceptions thrown.
     * @throws NoSuchAlgorithmException SDK method exceptions thrown.
     * @throws UnrecoverableEntryException SDK method exceptions thrown.
     * @throws CertificateException SDK method exceptions thrown.
     * @throws BadPaddingException SDK method exceptions thrown.
     * @throws IllegalBlockSizeException SDK method exceptions thrown.
     * @throws NoSuchPaddingException SDK method exceptions thrown.
     * @throws JSONException Any JSONException thrown.
     */
    public void saveNusCard(JSONObject nuscardItem) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String domain = null;

        // The "domain" value chooses the masking rule below.
        if(nuscardItem.has("domain")){
            domain = nuscardItem.getString("domain");
        }

        String cardId = null;
        if(nuscardItem.has("cardid")){
            cardId = nuscardItem.getString("cardid");
        }
        String maskedCardID = "";

        // Masks only when both domain and cardid are present. The domain is trimmed and compared
        // ignoring case. For example, NUSSTF "A1234567" gives "**4567" and NUSSTU "A0123456X"
        // gives "****3456X". Shorter ids and other domains are stored unmasked.
        if((domain!= null)&&(cardId!= null)){
            if(domain.trim().equalsIgnoreCase("NUSSTF")){
                if(cardId!= null) {
                    if (cardId.length()>= 4) {
                        maskedCardID = "**" + cardId.substring(cardId.length() - 4);//stf
                        // put() also changes the JSONObject the caller passed in.
                        nuscardItem.put("cardid", maskedCardID);
                    }
                }
            }
            else if(domain.trim().equalsIgnoreCase("NUSSTU")){
                if(cardId!= null){
                    if(cardId.length()>= 5) {
                        maskedCardID = "****" + cardId.substring(cardId.length() - 5);//stu
                        nuscardItem.put("cardid", maskedCardID);
                    }
                }
            }
        }

        // The whole object, masked id included, is encrypted and replaces any card saved before.
        // getNusCard therefore never returns the full id for masked domains.
        SharedPreferences prefs = context.getSharedPreferences("APP_PREFS",
                Context.MODE_PRIVATE);
        // Encryption Logic
        String nusCardEnc = CryptoHelper.encrypt(context, nuscardItem.toString().getBytes());
        prefs.edit().putString("NUSCARD_KEY", nusCardEnc).apply();

    }
}
