/*
 * Same shape as AddObservationEvent but a separate type, so subscribers such as
 * MainActivity.pendingObservationResponse see only pending-upload results. There, status 200
 * deletes the uploaded row.
 */
package com.torvirel.bbs.jobs.web.events;

public class AddPendingObservationEvent {
    private int statusCode;
    private String statusMsg;
    private String bbsId;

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

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }
}
