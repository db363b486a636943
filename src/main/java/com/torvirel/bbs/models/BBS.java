/*
 * The unit the app stores, uploads and lists. MainActivity rebuilds one from a pending row's JSON
 * with Gson, and the capitalised field names follow the JSON keys used in the tests' payloads.
 */
package com.torvirel.bbs.models;

/**
 * One observation with its inspection: the categories and their criteria.
 */
public class BBS {

    private Observation Observation;
    private Category[] ListCategory;

    public Observation getObservation() {
        return Observation;
    }

    public void setObservation(Observation observation) {
        Observation = observation;
    }

    public Category[] getListCategory() {
        return ListCategory;
    }

    public void setListCategory(Category[] listCategory) {
        ListCategory = listCategory;
    }
}
