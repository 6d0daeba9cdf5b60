/*
 * Signs a message and returns the signature as a string; may throw CardAccountException.
 */
package sg.edu.nus.nuscard.api;

import sg.edu.nus.nuscard.exception.CardAccountException;

public interface Signer {
    String sign(String message) throws CardAccountException;
}
