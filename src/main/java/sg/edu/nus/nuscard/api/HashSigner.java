/*
 * Signs a message by appending the current session's signing key, hashing the result with SHA-256
 * and keeping the first ten hex characters. The key is read through AuthManager.getSession on
 * every call, so signing throws CardAccountException when no session can be loaded.
 */
package sg.edu.nus.nuscard.api;

import android.content.Context;

import java.security.MessageDigest;

import sg.edu.nus.nuscard.exception.CardAccountException;
import sg.edu.nus.nuscard.security.Marker;

public class HashSigner implements Signer, Marker {

    private Context context;

    public HashSigner(Context context) {
        this.context = context;
    }

    private String getSigningKey() throws CardAccountException {
        return AuthManager.getSession(context).getSigningKey();
    }

    private String signWithSuffix(String message) throws CardAccountException {
        String signingKey = getSigningKey();
        String combined = message + signingKey;
        String hash = sha256Hex(combined);
        // Ten hex characters are the first five bytes of the digest.
        return hash.substring(0, 10);
    }

    private String sha256Hex(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(input.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xff makes the byte unsigned, and single-digit values get a leading
                // 0 so every byte is two characters; for example, 0x0a becomes "0a".
                String hex = Integer.toHexString(0xff & digest[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String sign(String message) throws CardAccountException {
        return signWithSuffix(message);
    }
}
