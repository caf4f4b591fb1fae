package bnn.note;

/**
 * Wraps the checked key store exceptions thrown while creating the fingerprint key, so callers
 * catch a single type.
 */
public class KeyInitException extends Exception {
    public KeyInitException(Exception exception) {
        super(exception);
    }
}
