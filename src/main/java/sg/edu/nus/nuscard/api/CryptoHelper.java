/*
 * Keeps a random AES key on disk only in RSA-wrapped form and uses it to encrypt and decrypt
 * strings. initKeys creates an RSA key pair in the Android keystore and generates a 16-byte AES
 * key. It wraps that key with the public key and saves the Base64 result in private shared
 * preferences. Each encrypt or decrypt call reads the saved value, unwraps it with the keystore
 * private key and runs AES in CBC mode with PKCS5 padding. initKeys must therefore have run before
 * either call, and running it again stores a new AES key, so earlier ciphertext no longer
 * decrypts.
 */
package sg.edu.nus.nuscard.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.MGF1ParameterSpec;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import sg.edu.nus.nuscard.security.Marker;

public class CryptoHelper implements Marker {
    /**
     * Rebuilds the AES key on every call rather than caching it, so each encrypt or decrypt costs
     * one keystore RSA decryption.
     */
    private static Key getAesKey(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SharedPreferences prefs = context.getSharedPreferences("NCARD_SHARED_PREFENCE", Context.MODE_PRIVATE);
        // The preference must hold the value written by initKeys; with nothing stored there is no
        // key to decode.
        byte[] keyIn = Base64.decode(prefs.getString("NCARD_ENCRYPTED_KEY", null), Base64.DEFAULT);
        byte[] keyDec = rsaDecrypt(keyIn);
        return new SecretKeySpec(keyDec, "AES");
    }

    /**
     * Expects Base64 text as bytes, the form that encrypt returns, and yields the plaintext as
     * UTF-8. Any checked failure, such as a wrong key or bad padding, escapes unchecked through
     * sneakyThrow, so callers get it even though none is declared.
     */
    public static String decrypt(Context context, byte[] encrypted) {
        try {
            byte[] bytes = Base64.decode(encrypted, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV comes from a constant 16-character string, which matches the 16-byte AES
            // block size. encrypt uses the same bytes, and the two must stay identical for round
            // trips to work.
            IvParameterSpec ivParameter = new IvParameterSpec("UUUUAAAAVVVVNNNN".getBytes("UTF-8"));
            cipher.init(Cipher.DECRYPT_MODE, getAesKey(context), ivParameter);
            bytes = cipher.doFinal(bytes);
            return new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public static String encrypt(Context context, byte[] plainText) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParameter = new IvParameterSpec("UUUUAAAAVVVVNNNN".getBytes("UTF-8"));
        cipher.init(Cipher.ENCRYPT_MODE, getAesKey(context), ivParameter);
        // DEFAULT Base64 flags may insert line breaks; Base64.decode in decrypt accepts them.
        return Base64.encodeToString(cipher.doFinal(plainText), Base64.DEFAULT);
    }

    /**
     * Generates the RSA pair inside the keystore under NCARD_ALIAS, valid from now for 30 years.
     * rsaEncrypt and rsaDecrypt find it by that same alias.
     */
    private static void createKeyPair(Context context) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 30);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context).setAlias("NCARD_ALIAS").setSubject(new X500Principal("CN=NCARD_ALIAS")).setSerialNumber(BigInteger.TEN).setStartDate(start.getTime()).setEndDate(end.getTime()).build();
        
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        keyPairGenerator.initialize(spec);
        keyPairGenerator.generateKeyPair();
    }

    /**
     * Wraps the secret with the public key from the alias's certificate. From API 28 the
     * certificate is read directly; older versions read it through the private-key entry.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private static byte[] rsaEncrypt(byte[] secret) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Cipher inputCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        // These OAEP parameters, a SHA-256 digest with SHA-1 for MGF1, are repeated in rsaDecrypt
        // and must match there, or unwrapping fails.
        OAEPParameterSpec oaepParams = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
        Certificate certificate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? keyStore.getCertificate("NCARD_ALIAS") : ((KeyStore.PrivateKeyEntry) keyStore.getEntry("NCARD_ALIAS", null)).getCertificate();
        inputCipher.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey(), oaepParams);
        return inputCipher.doFinal(secret);
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static byte[] rsaDecrypt(byte[] encrypted) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Before API 28 a missing entry raises an explicit exception instead of a null
        // dereference; every failure is rethrown unchecked.
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Cipher inputCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            OAEPParameterSpec oaepParams = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
            PrivateKey privateKey;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                privateKey = (PrivateKey) keyStore.getKey("NCARD_ALIAS", null);
            } else {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("NCARD_ALIAS", null);
                if (privateKeyEntry == null) {
                    throw new Exception("privateKeyEntry is null!");
                }
                privateKey = privateKeyEntry.getPrivateKey();
            }
            inputCipher.init(Cipher.DECRYPT_MODE, privateKey, oaepParams);
            return inputCipher.doFinal(encrypted);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public static void initKeys(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SharedPreferences prefs = context.getSharedPreferences("NCARD_SHARED_PREFENCE", Context.MODE_PRIVATE);
        createKeyPair(context);
        // 16 random bytes give a 128-bit AES key.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        String strKeyRsaEnc = Base64.encodeToString(rsaEncrypt(key), Base64.DEFAULT);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("NCARD_ENCRYPTED_KEY", strKeyRsaEnc);
        // commit writes synchronously, so the wrapped key is stored before initKeys returns.
        editor.commit();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
