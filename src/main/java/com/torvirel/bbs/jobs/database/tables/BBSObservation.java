/*
 * Realm model for one observation. id is the primary key, bbs holds the observation as a string,
 * and isPending records the isOffline flag given to DatabaseHelper.addObservation.
 */
package com.torvirel.bbs.jobs.database.tables;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class BBSObservation extends RealmObject {
  @PrimaryKey private String id;
  private String bbs;
  private boolean isPending;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getBbs() {
    return bbs;
  }

  public void setBbs(String bbs) {
    this.bbs = bbs;
  }

  public boolean isPending() {
    return isPending;
  }

  public void setPending(boolean pending) {
    isPending = pending;
  }
}
