/*
 * Serializable model of one inspection: who observed whom, the department, start and end date and
 * time, the machine stage, and how many risks were found and how many corrected.
 * ObservationsAdapter reads the start date and the two counts to draw a row and to decide whether
 * it is open or closed.
 */
package com.torvirel.bbs.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Observation implements Serializable {

    @SerializedName("InspectionID")
    @Expose
    private String InspectionID;
    private int ObserverId;
    private String Observee;

    public String getObservee() {
        return Observee;
    }

    public void setObservee(String observee) {
        Observee = observee;
    }

    public int getObserverId() {
        return ObserverId;
    }

    public void setObserverId(int observerId) {
        ObserverId = observerId;
    }

    public int getObserveeId() {
        return ObserveeId;
    }

    public void setObserveeId(int observeeId) {
        ObserveeId = observeeId;
    }

    private int ObserveeId;
    /**
     * ObservationsAdapter marks the row Open whenever risks and corrected differ, and Closed when
     * they are equal, including when both are zero.
     */
    private int risks;
    private int corrected;
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    private String machineStage;
    private String Department;
    private int DepartmentId;

    public int getRisks() {
        return risks;
    }

    public void setRisks(int risks) {
        this.risks = risks;
    }

    public int getCorrected() {
        return corrected;
    }

    public void setCorrected(int corrected) {
        this.corrected = corrected;
    }

    /**
     * The id accessors read and write InspectionID, so this id and the inspection id are the same
     * value.
     */
    public String getId () {
        return InspectionID;
    }

    public void setId (String id) {
        this.InspectionID = id;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getMachineStage() {
        return machineStage;
    }

    public void setMachineStage(String machineStage) {
        this.machineStage = machineStage;
    }

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        Department = department;
    }

    public int getDepartmentId() {
        return DepartmentId;
    }

    public void setDepartmentId(int departmentId) {
        DepartmentId = departmentId;
    }
}
