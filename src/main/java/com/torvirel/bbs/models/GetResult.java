/*
 * Holds one fetched batch of BBS records with a modified-date string; the array is stored and
 * returned as given, so it may be null or empty.
 */
package com.torvirel.bbs.models;

public class GetResult{

    private BBS[] listObservation;
    private  String ModifiedDate;

    public BBS[] getListObservation () {
        return listObservation;
    }

    public void setListObservation (BBS[] listObservation) {
        this.listObservation = listObservation;
    }

    public String getModifiedDate () {
        return ModifiedDate;
    }

    public void setModifiedDate (String ModifiedDate) {
        this.ModifiedDate = ModifiedDate;
    }

}
