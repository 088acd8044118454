package com.welretor.error;

/**
 * A scanned code that is empty, so there is nothing to look up.
 */
public class UploadException extends Exception {

    /**
     * Carries only a message; no underlying cause is chained.
     */
    public UploadException(String message) {
        super(message);
    }
}
