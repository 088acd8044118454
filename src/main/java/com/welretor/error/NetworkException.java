package com.welretor.error;

/**
 * A base-data download that failed on the network or the object store.
 */
public class NetworkException extends Exception {

    /**
     * Carries only a message; no underlying cause is chained.
     */
    public NetworkException(String message) {
        super(message);
    }
}
