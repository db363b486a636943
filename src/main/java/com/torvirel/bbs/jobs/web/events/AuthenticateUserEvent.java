/*
 * Carries the result of a login request to event-bus subscribers. AuthenticationActivity treats a
 * null AuthData as a failed login and shows the status message instead.
 */
package com.torvirel.bbs.jobs.web.events;

import com.torvirel.bbs.models.AuthData;

public class AuthenticateUserEvent {
    private String statusMessage;
    private AuthData authData;

    public AuthData getAuthData() {
        return authData;
    }

    public void setAuthData(AuthData authData) {
        this.authData = authData;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
