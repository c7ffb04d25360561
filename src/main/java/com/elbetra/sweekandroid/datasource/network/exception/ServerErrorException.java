package com.elbetra.sweekandroid.datasource.network.exception;

/**
 * Carries a request code as a String next to the message.
 */
public class ServerErrorException extends Exception {

    private final String code;

    /**
     * Creates a new exception object with the given message.
     *
     * @param code    a String which holds the request code.
     * @param message a String which holds the message.
     */
    public ServerErrorException(final String code, final String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
