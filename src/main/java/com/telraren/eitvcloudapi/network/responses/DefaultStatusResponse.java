package com.telraren.eitvcloudapi.network.responses;

/** Reply carrying a status flag and a message. */
public class DefaultStatusResponse {
    public boolean status;
    public String message;

    /**
     * Reads the body's status flag, not the HTTP code.
     */
    public boolean isSuccessful() {
        return status;
    }
}
