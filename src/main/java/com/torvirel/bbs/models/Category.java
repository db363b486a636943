/*
 * One category of an inspection. The JSON key is the lower-case listCriteria field, which
 * getCriteria exposes, so the field name must keep matching that key.
 */
package com.torvirel.bbs.models;

import java.io.Serializable;

/**
 * Serializable, because fragments put Category[] into a Bundle.
 */
public class Category implements Serializable {

    private String CategoryName;
    private Criteria[] listCriteria;

    public String getCategoryName() {
        return CategoryName;
    }

    public Criteria[] getCriteria() {
        return listCriteria;
    }
}
