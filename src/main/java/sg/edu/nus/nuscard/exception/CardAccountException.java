/*
 * Checked exception that carries only a message; ScanListFragment catches it from
 * AuthManager.getSession.
 */
package sg.edu.nus.nuscard.exception;

public class CardAccountException extends Exception {

    public CardAccountException(String message) {
        super(message);
    }
}
