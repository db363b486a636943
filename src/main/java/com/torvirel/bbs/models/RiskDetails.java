/*
 * Serializable details of one risk: its id, a comment and an image string for the risk and for its
 * correction, an open flag and an expected completion string. RisksAdapter shows the risk comment
 * and the expected date.
 */
package com.torvirel.bbs.models;

import java.io.Serializable;

public class RiskDetails implements Serializable{

    private int RiskID;
    /**
     * RisksAdapter shows this as a row's title; a null value is passed straight to the TextView.
     */
    private String riskComment;
    private String correctionComment;
    private String riskImg;
    private String correctionImg;
    /**
     * The boolean follows the bean pattern, so its accessors are isOpen and setOpen rather than a
     * get/set pair.
     */
    private boolean isOpen;
    /**
     * RisksAdapter shows at most the first 10 characters, and nothing when it is null.
     */
    private String completionExpected;

    public int getRiskID() {
        return RiskID;
    }

    public void setRiskID(int riskID) {
        RiskID = riskID;
    }

    public String getRiskComment() {
        return riskComment;
    }

    public void setRiskComment(String riskComment) {
        this.riskComment = riskComment;
    }

    public String getCorrectionComment() {
        return correctionComment;
    }

    public void setCorrectionComment(String correctionComment) {
        this.correctionComment = correctionComment;
    }

    public String getRiskImg() {
        return riskImg;
    }

    public void setRiskImg(String riskImg) {
        this.riskImg = riskImg;
    }

    public String getCorrectionImg() {
        return correctionImg;
    }

    public void setCorrectionImg(String correctionImg) {
        this.correctionImg = correctionImg;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getCompletionExpected() {
        return completionExpected;
    }

    public void setCompletionExpected(String completionExpected) {
        this.completionExpected = completionExpected;
    }
}
