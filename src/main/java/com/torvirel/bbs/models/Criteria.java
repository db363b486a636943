/*
 * Serializable record of one criterion with its name, numeric id, status text and attached
 * RiskDetails; every field has a plain getter and setter, and nothing is validated.
 */
package com.torvirel.bbs.models;

import java.io.Serializable;

public class Criteria implements Serializable{

    private String CriteriaName;
    private int CriteriaID;
    private  String CriteriaStatus;
    /**
     * RiskDetails also implements Serializable, so a Criteria can be serialized with its risk
     * attached; this field may be null.
     */
    private RiskDetails riskDetails;

    public String getCriteriaName() {
        return CriteriaName;
    }

    public void setCriteriaName(String criteriaName) {
        CriteriaName = criteriaName;
    }

    public int getCriteriaID() {
        return CriteriaID;
    }

    public void setCriteriaID(int criteriaID) {
        CriteriaID = criteriaID;
    }

    public String getCriteriaStatus() {
        return CriteriaStatus;
    }

    public void setCriteriaStatus(String criteriaStatus) {
        CriteriaStatus = criteriaStatus;
    }

    public RiskDetails getRiskDetails() {
        return riskDetails;
    }

    public void setRiskDetails(RiskDetails riskDetails) {
        this.riskDetails = riskDetails;
    }
}
