/*
 * Checked exception with the four usual Throwable constructors, each passing its message and cause
 * unchanged to Exception.
 */
package at.dalmetix.runtime.exceptions;

public class AppLoadException extends Exception {

    /**
     * A fixed version id keeps serialized instances compatible.
     */
    private static final long serialVersionUID = 8215778972797904232L;

    public AppLoadException() {
        super();
    }

    public AppLoadException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AppLoadException(String detailMessage) {
        super(detailMessage);
    }

    public AppLoadException(Throwable throwable) {
        super(throwable);
    }
}
