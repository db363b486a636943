/*
 * A Realm row holding one unsent observation: id is its primary key, and bbs holds the observation
 * as JSON, which MainActivity parses back into a BBS with Gson.
 */
package com.torvirel.bbs.jobs.database.tables;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An observation kept offline until it is uploaded.
 */
public class BBSPendingObservation extends RealmObject {
  @PrimaryKey private String id;
  private String bbs;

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
}
