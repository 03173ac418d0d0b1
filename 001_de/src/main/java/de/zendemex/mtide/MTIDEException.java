/*
 * A checked exception whose four constructors pass message and cause straight through to
 * Exception.
 */
package de.zendemex.mtide;

public class MTIDEException extends Exception {

    private static final long serialVersionUID = 1L;

    public MTIDEException() {
        super();
    }

    public MTIDEException(String message, Throwable cause) {
        super(message, cause);

    }

    public MTIDEException(String message) {
        super(message);

    }

    public MTIDEException(Throwable cause) {
        super(cause);

    }

}
