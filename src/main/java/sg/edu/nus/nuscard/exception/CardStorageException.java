/*
 * Checked exception that carries only a message, with no underlying cause attached.
 */
package sg.edu.nus.nuscard.exception;

public class CardStorageException extends Exception {

    public CardStorageException(String message) {
        super(message);
    }
}
