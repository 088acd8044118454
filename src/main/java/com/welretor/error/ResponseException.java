package com.welretor.error;

/**
 * A scanned code that the app refuses, e.g. one failing the format check.
 */
public class ResponseException extends Exception {

    /**
     * Carries only a message; no underlying cause is chained.
     */
    public ResponseException(String message) {
        super(message);
    }
}
