/*
 * A department's id and name as the server sends them, read-only.
 */
package com.torvirel.bbs.models;

public class Department {

    private int DeptId;
    private String DeptName;

    public int getDeptId() {
        return DeptId;
    }

    public String getDeptName() {
        return DeptName;
    }
}
