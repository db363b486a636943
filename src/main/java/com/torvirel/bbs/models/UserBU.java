/*
 * Describes one business unit by name, id and description, with the categories and departments
 * that belong to it.
 */
package com.torvirel.bbs.models;

public class UserBU {

    private String Description;
    private String BUName;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * The getter and setter are named for category but work on listCategory; both arrays here are
     * stored and returned as given, not copied.
     */
    public Category[] getCategory() {
        return listCategory;
    }

    public void setCategory(Category[] listCategory) {
        this.listCategory = listCategory;
    }

    private Category[] listCategory;

    public Department[] getListDepartments() {
        return listDepartments;
    }

    public void setListDepartments(Department[] listDepartments) {
        this.listDepartments = listDepartments;
    }

    private Department[] listDepartments;

    public String getBUName() {
        return BUName;
    }

    public void setBUName(String BUName) {
        this.BUName = BUName;
    }

    public int getBUId() {
        return BUId;
    }

    public void setBUId(int BUId) {
        this.BUId = BUId;
    }

    private int BUId;
}
