package com.welretor.bean;

/**
 * How many logged requests ended with one HTTP status.
 */
public class RequestStatus {
    /**
     * Both values are set once in the constructor and never change.
     */
    private final int status;
    private final int count;

    public RequestStatus(int status, int count) {
        this.status = status;
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }
}
