package com.welretor.bean;

/**
 * An error body of the server, {"message": "..."}.
 */
public class ServerResponse {
    /**
     * The only field of the error body mapped here.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
