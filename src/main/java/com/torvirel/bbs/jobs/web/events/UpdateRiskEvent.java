/*
 * Unlike the other events it has no status code, so the response text alone carries the result.
 */
package com.torvirel.bbs.jobs.web.events;

/**
 * Holds the server's message for an UpdateRisk request; "success" means the risk was updated.
 */
public class UpdateRiskEvent {
    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
