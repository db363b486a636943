/*
 * Bus event for a fetch of observations: statusCode and statusMsg describe the result, and
 * observations holds each fetched BBS, an Observation with its categories and criteria.
 */
package com.torvirel.bbs.jobs.web.events;

import com.torvirel.bbs.models.BBS;

public class GetObservationsEvent {
    private int statusCode;
    private String statusMsg;
    private BBS[] observations;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public BBS[] getObservations() {
        return observations;
    }

    public void setObservations(BBS[] observations) {
        this.observations = observations;
    }
}
