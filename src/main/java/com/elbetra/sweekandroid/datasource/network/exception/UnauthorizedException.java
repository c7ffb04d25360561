package com.elbetra.sweekandroid.datasource.network.exception;

/**
 * Thrown when a request needs an access token and there is none.
 */
public class UnauthorizedException extends Exception {
}
