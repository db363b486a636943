/*
 * One error text travels with the event, and subscribers choose how to show it.
 */
package com.torvirel.bbs.jobs.web.events;

/**
 * Posted when a request to the server fails, whatever the request was.
 */
public class NetworkErrorEvent {
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
