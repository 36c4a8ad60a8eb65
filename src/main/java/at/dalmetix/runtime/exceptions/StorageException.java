package at.dalmetix.runtime.exceptions;

/**
 * Checked exception for a value that could not be stored, optionally wrapping the cause.
 */
public class StorageException extends Exception {
    public StorageException() {
        super();
    }

    public StorageException(String detailMessage) {
        super(detailMessage);
    }

    public StorageException(Throwable throwable) {
        super(throwable);
    }

    public StorageException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
