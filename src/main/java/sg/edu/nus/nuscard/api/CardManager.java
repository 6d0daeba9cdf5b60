/*
 * Handles the stored card and what is built from it. fetchCardInfo asks the server for the card
 * using the stored login, storeCard writes a reply into NusCardStore, and generateCardQr reads
 * that card back to build a signed QR bitmap. saveScanDetails and saveCardInfo append ScanResult
 * records to ScanResultStore, tagging each with a fresh request id and the current card number.
 * Every method opens its own store object, so state is shared only through the stores, and
 * generateCardQr reports "No card data found." until a card has been stored.
 */
package sg.edu.nus.nuscard.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import sg.edu.nus.nuscard.exception.CardAccountException;
import sg.edu.nus.nuscard.exception.CardStorageException;
import sg.edu.nus.nuscard.model.CardSummary;
import sg.edu.nus.nuscard.model.LoginData;
import sg.edu.nus.nuscard.model.NUSCardData;
import sg.edu.nus.nuscard.model.ScanDetails;
import sg.edu.nus.nuscard.model.ScanResult;
import sg.edu.nus.nuscard.security.Marker;
import sg.edu.nus.nuscard.storage.LoginStore;
import sg.edu.nus.nuscard.storage.NusCardStore;
import sg.edu.nus.nuscard.storage.ScanResultStore;

public class CardManager implements Marker {

    private static final String TAG = "sg.edu.nus.nuscard.g.r";

    /**
     * Joins the millisecond clock and a random number from 0 to 999 as decimal text; for example,
     * 1700000000123 and 42 give "170000000012342". The random part is not padded, so lengths vary.
     */
    public static String generateRequestId() {
        return "" + System.currentTimeMillis() + (new SecureRandom()).nextInt(1000);
    }

    /**
     * Passes the reply to NusCardStore.saveNusCard; its crypto, keystore and JSON exceptions reach
     * the caller unchanged.
     */
    public static void storeCard(Context context, JSONObject responseObject) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableEntryException, CertificateException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        NusCardStore store = new NusCardStore(context);
        store.saveNusCard(responseObject);
    }

    /**
     * Maps the scan onto ScanResult: the reference becomes the name and the serial number becomes
     * the card number. The barcode is left empty, the type is fixed to DINING_SYSTEM, and the full
     * details object is kept too.
     */
    public static void saveScanDetails(Context context, ScanDetails details) {
        ScanResult result = new ScanResult();
        result.setName(details.getReference());
        result.setCardNo(details.getSerialNumber());
        result.setBarcode("");

        result.setDetails(details);
        result.setCardType("DINING_SYSTEM");
        result.setScanDate(new Date(System.currentTimeMillis()));
        result.setScanId(generateRequestId());
        // The record's user id comes from getCardNumber, which yields null if reading the card
        // store throws CardStorageException.
        result.setUserId(getCardNumber(context));
        ScanResultStore scanStore = new ScanResultStore(context);
        scanStore.addResult(result);
    }

    /**
     * Reuses ScanResult to hold a card summary under other field names: card id as name, domain as
     * card number, holder name as barcode and token as card type. No details object is set.
     */
    public static void saveCardInfo(Context context, CardSummary summary) {
        ScanResult result = new ScanResult();
        result.setName(summary.getCardId());
        result.setCardNo(summary.getDomain());
        result.setBarcode(summary.getHolderName());

        result.setCardType(summary.getToken());
        result.setScanDate(new Date(System.currentTimeMillis()));
        result.setScanId(generateRequestId());
        result.setUserId(getCardNumber(context));
        ScanResultStore scanStore = new ScanResultStore(context);
        scanStore.addResult(result);
    }

    /**
     * Posts the stored login's user id, domain and token with card_type NUSCARD, and the reply
     * reaches callback through CardResponseAdapter. Storing the card is left to the caller, for
     * example through storeCard.
     */
    public static void fetchCardInfo(Context context, final CardDataListener callback) {
        LoginStore loginStore = new LoginStore(context);
        LoginData session = loginStore.getLoginInfo();
        JSONObject body = new JSONObject();
        try {
            String token = session.getToken();
            String userId = session.getUserId();
            String domain = session.getDomain();
            body.put("deviceid", QrCodeHelper.getAndroidId(context));
            body.put("userid", userId);
            body.put("card_type", "NUSCARD");
            body.put("domain", domain);
            body.put("token", token);

            ApiClient.postJson(context, body, "https://cards.example/vcards-api/vcards/get-card",
                    new CardResponseAdapter(callback));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            callback.onError(e.getMessage());
        }
    }

    /**
     * Builds the payload as UPPERCASE_ID;epochSeconds;signature, then four device-id characters
     * with no separator, then ;domain. For id abc1, time 1000, signature s, device tail 9f2e and
     * domain D, the payload is "ABC1;1000;s9f2e;D".
     */
    public static void generateCardQr(Context context, final QrCallback callback) throws CardAccountException {
        NusCardStore cardStore = new NusCardStore(context);
        NUSCardData nusCardData;
        try {
            nusCardData = cardStore.getNusCard();
        } catch (CardStorageException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new CardAccountException(e.getMessage());
        }
        // Remains the reported message when no card is stored or encodeQr returns null; a caught
        // exception replaces it with its own message.
        String errorMessage = "No card data found.";
        if (nusCardData != null) {
            try {
                String cardId = nusCardData.getUserId();
                // Whole seconds, so the payload text changes at most once per second.
                long timeStamp = System.currentTimeMillis() / 1000;
                cardId = cardId.toUpperCase();
                String qrData = cardId + ";" + timeStamp;

                // The signature covers only id;timestamp, because the device suffix and domain are
                // appended after signing.
                Signer signer = createSigner(context);
                String sig = signer.sign(qrData);
                qrData += ";" + sig;

                String androidId = QrCodeHelper.getAndroidId(context);

                // last four characters of the device id, zero-padded on the left
                if (androidId.length() >= 4) {
                    androidId = androidId.substring(androidId.length() - 4);
                } else {
                    // A shorter id is left-padded to four characters; for example, "7b" takes
                    // prefix.substring(2), which is "00", and becomes "007b", while an empty id
                    // becomes "0000".
                    String prefix = "0000";
                    androidId = prefix.substring(androidId.length()) + androidId;
                }
                qrData += androidId;
                qrData += ";" + nusCardData.getDomain();
                Bitmap bitmap = QrCodeHelper.encodeQr(qrData);
                // Only a non-null bitmap counts as success; returning here skips the onQrError
                // call at the end.
                if (bitmap != null) {
                    callback.onQrReady(bitmap);
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                errorMessage = e.getMessage();
            }
        }
        callback.onQrError(errorMessage);
    }

    /**
     * Storage errors are logged and treated as no card, so this returns false instead of throwing.
     */
    public static boolean hasCardData(Context context) {
        NusCardStore cardStore = new NusCardStore(context);
        NUSCardData nusCard = null;
        try {
            nusCard = cardStore.getNusCard();
        } catch (CardStorageException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return (nusCard != null);
    }

    public static NUSCardData getCardData(Context context) throws CardAccountException {
        NusCardStore cardStore = new NusCardStore(context);
        try {
            return cardStore.getNusCard();
        } catch (CardStorageException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new CardAccountException(e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            throw new CardAccountException(e.getMessage());
        }
    }

    /**
     * Returns null when the store throws CardStorageException; other exceptions are not caught
     * here.
     */
    public static String getCardNumber(Context context) {
        NusCardStore cardStore = new NusCardStore(context);
        String cardNumber = null;
        try {
            cardNumber = cardStore.getNusCard().getUserId();
        } catch (CardStorageException e) {

        }
        return cardNumber;
    }

    public static void clearCardData(Context context) {
        new NusCardStore(context).clearNusCard();
    }

    /**
     * The single place that chooses the Signer for QR signatures; HashSigner keys it with the
     * session's signing key.
     */
    private static Signer createSigner(Context context) {
        return new HashSigner(context);
    }

    /**
     * CardResponseAdapter routes ApiClient's onFailure messages to onError and its onError
     * messages to onCardError.
     */
    public interface CardDataListener {
        void onSuccess(JSONObject object);

        void onError(String exceptionMessage);

        void onCardError(String exceptionMessage);
    }

    /**
     * Receives from generateCardQr either the finished bitmap or a failure message.
     */
    public interface QrCallback {
        void onQrReady(Bitmap bitmap);

        void onQrError(String exceptionMessage);
    }
}
