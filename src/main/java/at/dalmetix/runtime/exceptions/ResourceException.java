/*
 * Checked exception offering no-argument, message, cause and message-plus-cause constructors, each
 * forwarding directly to Exception.
 */
package at.dalmetix.runtime.exceptions;

public class ResourceException extends Exception {
    public ResourceException() {
        super();
    }

    public ResourceException(String detailMessage) {
        super(detailMessage);
    }

    public ResourceException(Throwable throwable) {
        super(throwable);
    }

    public ResourceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
