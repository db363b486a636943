/*
 * Read-only envelope. Data is an untyped Object, so each caller converts it into its own model.
 */
package com.torvirel.bbs.models;

/**
 * The server's envelope. Status 200 means success; Data is read again per request.
 */
public class BaseResponse {

    private int Status;
    private String Message;
    private Object Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public Object getData() {
        return Data;
    }
}
