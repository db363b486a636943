/*
 * Stores observations in Realm through the app's single shared Realm instance, with RealmHelper
 * doing lookups by field, listing and deletes. BBSObservation rows are upserted by id.
 * BBSPendingObservation rows are added without any lookup and removed one at a time by id.
 */
package com.torvirel.bbs.jobs.database;

import com.torvirel.bbs.BBSApp;
import com.torvirel.bbs.jobs.database.tables.BBSObservation;
import com.torvirel.bbs.jobs.database.tables.BBSPendingObservation;

import io.realm.Realm;
import io.realm.RealmResults;

import pax.bat.common.helper.RealmHelper;

public class DatabaseHelper {

  private Realm realm;
  private RealmHelper realmHelper;

  public DatabaseHelper() {
    realm = BBSApp.getDbInstance();
    realmHelper = new RealmHelper(realm);
  }

  /**
   * Looks the row up by its primary-key field "id" and returns null when no row matches, which
   * addObservation uses to choose between insert and update.
   */
  private BBSObservation getObservation(String id) {
    return realmHelper.get(BBSObservation.class, "id", id);
  }

  /**
   * Both branches open a transaction, and the single commit below closes it. The existing row is
   * already managed, so its setters write through inside that transaction.
   */
  public void addObservation(String id, String bbs, boolean isOffline) {

    if (getObservation(id) == null) {
      realm.beginTransaction();
      BBSObservation bbsObservation = realm.createObject(BBSObservation.class);
      bbsObservation.setId(id);
      bbsObservation.setBbs(bbs);
      bbsObservation.setPending(isOffline);
    } else {
      realm.beginTransaction();
      BBSObservation bbsObservation = getObservation(id);
      bbsObservation.setId(id);
      bbsObservation.setBbs(bbs);
      bbsObservation.setPending(isOffline);
      realm.copyToRealmOrUpdate(bbsObservation);
    }

    realm.commitTransaction();
  }

  /**
   * Unlike addObservation, it never checks for an existing row first.
   */
  public void addPendingObservation(String id, String bbs) {
    realm.beginTransaction();
    BBSPendingObservation bbsObservation = realm.createObject(BBSPendingObservation.class);
    bbsObservation.setId(id);
    bbsObservation.setBbs(bbs);
    realm.copyToRealm(bbsObservation);
    realm.commitTransaction();
  }

  public RealmResults<BBSObservation> getBbsObservations() {
    return realmHelper.getAll(BBSObservation.class);
  }

  public RealmResults<BBSPendingObservation> getPendingBbsObservations() {
    return realmHelper.getAll(BBSPendingObservation.class);
  }

  public void deletePendingObservation(String id) {
    realmHelper.delete(BBSPendingObservation.class, "id", id);
  }

  public void deleteAllObservations() {
    realmHelper.deleteAll(BBSObservation.class);
  }

  public void deleteAllPendingObservations() {
    realmHelper.deleteAll(BBSPendingObservation.class);
  }
}
