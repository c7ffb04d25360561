package com.elbetra.sweekandroid.datasource.network.exception;

/**
 * Server error subtype; code and message pass unchanged to ServerErrorException.
 */
public class DeveloperErrorException extends ServerErrorException {
    /**
     * Creates a new exception object with the given message.
     *
     * @param code    a String which holds the request code.
     * @param message a String which holds the message.
     */
    public DeveloperErrorException(final String code, final String message) {
        super(code, message);
    }
}
